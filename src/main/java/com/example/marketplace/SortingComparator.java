/*
 * A single Comparator that forwards each comparison to a sorting method of the screen held in
 * owner, chosen by selector. Each case casts owner and both arguments to the types that method
 * expects. So owner, selector and element type must agree, or compare throws ClassCastException.
 * Cases 5 and 8 call static methods that take the owner as their first argument.
 */
package com.example.marketplace;

import java.util.Comparator;

/**
 * Because Comparator is used without a type argument, a sort on a list of any element type
 * compiles, and mismatches show up only when compare runs.
 */
public final class SortingComparator implements Comparator {
    public final int selector;
    public final Object owner;

    public SortingComparator(Object owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.selector) {
            case 0:
                return ((DispatcherOrdersActivity) this.owner).compareOrders((DispatcherOrder) a, (DispatcherOrder) b);
            case 1:
                return ((BalanceActivity) this.owner).compareByCustomerName((Order) a, (Order) b);
            case 2:
                return ((BiddingActivity) this.owner).compareBidsByName((Bid) a, (Bid) b);
            case 3:
                return ((ChatListActivity) this.owner).compareInboxes((ChatInbox) a, (ChatInbox) b);
            case 4:
                return ((HomepageActivity) this.owner).compareProductNames((Product) a, (Product) b);
            case 5:
                return HomepageDispatcherActivity.compareProductsByName((HomepageDispatcherActivity) this.owner, (Product) a, (Product) b);
            case 6:
                return ((ProfileDispatcherActivity) this.owner).compareProducts((Product) a, (Product) b);
            case 7:
                return ((StallDescriptionActivity) this.owner).compareProducts((Product) a, (Product) b);
            case 8:
                return StallsActivity.compareStalls((StallsActivity) this.owner, (StallModel) a, (StallModel) b);
            default:
                // Any selector outside 0 to 8, negative ones included, lands here, so owner must
                // then be an UpcomingActivity.
                return ((UpcomingActivity) this.owner).compareProductsByAlphabet((Product) a, (Product) b);
        }
    }
}
