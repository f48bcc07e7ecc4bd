package com.example.marketplace;

import com.google.firebase.database.DatabaseReference;

public final class BidWriteRunnable implements Runnable {
    public final int mode;
    public final UpcomingBidAdapter adapter;
    public final DatabaseReference databaseRef;
    public final String firstValue;
    public final String secondValue;

    public BidWriteRunnable(UpcomingBidAdapter adapter, DatabaseReference reference, String firstValue, String secondValue, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.databaseRef = reference;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: adapter.notifyStartingSoon(databaseRef, firstValue, secondValue); break;
            default: adapter.notifyBidStarted(databaseRef, firstValue, secondValue); break;
        }
    }
}
