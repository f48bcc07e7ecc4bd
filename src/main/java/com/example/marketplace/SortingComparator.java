package com.example.marketplace;

import java.util.Comparator;

public final class SortingComparator implements Comparator {
    public final int selector;
    public final Object owner;

    public SortingComparator(Object obj, int i) {
        this.selector = i;
        this.owner = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.selector) {
            case 0:
                return ((DispatcherOrdersActivity) this.owner).compareOrders((DispatcherOrder) obj, (DispatcherOrder) obj2);
            case 1:
                return ((BalanceActivity) this.owner).compareByCustomerName((Order) obj, (Order) obj2);
            case 2:
                return ((BiddingActivity) this.owner).compareBidsByName((Bid) obj, (Bid) obj2);
            case 3:
                return ((ChatListActivity) this.owner).compareInboxes((ChatInbox) obj, (ChatInbox) obj2);
            case 4:
                return ((HomepageActivity) this.owner).compareProductNames((Product) obj, (Product) obj2);
            case 5:
                return HomepageDispatcherActivity.compareProductsByName((HomepageDispatcherActivity) this.owner, (Product) obj, (Product) obj2);
            case 6:
                return ((ProfileDispatcherActivity) this.owner).compareProducts((Product) obj, (Product) obj2);
            case 7:
                return ((StallDescriptionActivity) this.owner).compareProducts((Product) obj, (Product) obj2);
            case 8:
                return StallsActivity.compareStalls((StallsActivity) this.owner, (StallModel) obj, (StallModel) obj2);
            default:
                return ((UpcomingActivity) this.owner).compareProductsByAlphabet((Product) obj, (Product) obj2);
        }
    }
}
