package com.example.marketplace;

import java.util.Comparator;

/**
 * Raw Comparator: kinds 0 to 2 compare Order values, and kind 3 and above compare Bid values. A
 * list of the other type fails the cast during sorting.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                return HomepageCollectorActivity$2.compareByTimestamp((Order) a, (Order) b);
            case 1:
                return OrderHistoryCollectorActivity$1.compareByTimestampDescending((Order) a, (Order) b);
            case 2:
                return ProfileUser$1.compareByTimestampDesc((Order) a, (Order) b);
            case 3:
                return UpcomingActivity$2.compareByStartTime((Bid) a, (Bid) b);
            case 4:
                return HomepageActivity.compareBidsByEndTime((Bid) a, (Bid) b);
            default:
                return HomepageDispatcherActivity.compareBidsByEndTime((Bid) a, (Bid) b);
        }
    }
}
