/*
 * Sorts orders and bids, with kind choosing the rule. Kinds 1 and 2 put orders newest first: for
 * timestamps 100 and 200, Long.compare(200, 100) is positive, so the order stamped 100 goes after.
 * Kind 3 sorts bids by rising start time. Kind 0 uses a static helper for orders, and kind 4 and
 * every other value use one for bids.
 */
package com.example.marketplace;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                return HomepageCollectorActivity.compareByTimestamp((Order) a, (Order) b);
            case 1:
                return Long.compare(((Order) b).timestamp, ((Order) a).timestamp);
            case 2:
                return Long.compare(((Order) b).timestamp, ((Order) a).timestamp);
            case 3:
                return Long.compare(((Bid) a).getStartTime(), ((Bid) b).getStartTime());
            case 4:
                return HomepageDispatcherActivity.compareBidsByEndTime((Bid) a, (Bid) b);
            default:
                return HomepageDispatcherActivity.compareBidsByEndTime((Bid) a, (Bid) b);
        }
    }
}
