/*
 * Runs later and hands a flag reference, user id and bid name to UpcomingBidAdapter: mode 0 calls
 * the starting-soon notice and any other mode calls the bid-started notice.
 */
package com.example.marketplace;

import com.google.firebase.database.DatabaseReference;

public final class BidWriteRunnable implements Runnable {
    public final int mode;
    public final UpcomingBidAdapter adapter;
    public final DatabaseReference flagRef;
    public final String userId;
    public final String bidName;

    public BidWriteRunnable(UpcomingBidAdapter adapter, DatabaseReference flagRef, String userId, String bidName, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.flagRef = flagRef;
        this.userId = userId;
        this.bidName = bidName;
    }

    @Override
    public final void run() {
        // The fields are final, so the same arguments are passed again on every run of this
        // instance.
        switch (mode) {
            case 0: adapter.notifyStartingSoon(flagRef, userId, bidName); break;
            default: adapter.notifyBidStarted(flagRef, userId, bidName); break;
        }
    }
}
