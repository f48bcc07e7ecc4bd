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
                return DispatcherOrdersActivity$2.compareOrders((DispatcherOrdersActivity$2) this.owner, (DispatcherOrder) obj, (DispatcherOrder) obj2);
            case 1:
                return BalanceActivity.compareOrdersByCustomer((BalanceActivity) this.owner, (Order) obj, (Order) obj2);
            case 2:
                return BiddingActivity.compareBidsByName((BiddingActivity) this.owner, (Bid) obj, (Bid) obj2);
            case 3:
                return ChatListActivity.invokeApplyFiltersCompare((ChatListActivity) this.owner, (ChatInbox) obj, (ChatInbox) obj2);
            case 4:
                return HomepageActivity.compareProductsByName((HomepageActivity) this.owner, (Product) obj, (Product) obj2);
            case 5:
                return HomepageDispatcherActivity.compareProductsByName((HomepageDispatcherActivity) this.owner, (Product) obj, (Product) obj2);
            case 6:
                return ProfileDispatcherActivity.compareProducts((ProfileDispatcherActivity) this.owner, (Product) obj, (Product) obj2);
            case 7:
                return StallDescriptionActivity.compareProducts((StallDescriptionActivity) this.owner, (Product) obj, (Product) obj2);
            case 8:
                return StallsActivity.compareStalls((StallsActivity) this.owner, (StallModel) obj, (StallModel) obj2);
            default:
                return UpcomingActivity.compareProductNames((UpcomingActivity) this.owner, (Product) obj, (Product) obj2);
        }
    }
}
