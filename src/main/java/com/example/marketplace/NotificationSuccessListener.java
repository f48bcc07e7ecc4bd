package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Routes a successful query to a NotificationHelper method chosen by type: 0 for bid started, 1
 * for starting soon, any other value for ended.
 */
public final class NotificationSuccessListener implements OnSuccessListener {
    public final int type;
    public final FirebaseFirestore firestore;
    public final String firstValue;
    public final String secondValue;

    public NotificationSuccessListener(FirebaseFirestore firestore, String firstValue, String secondValue, int type) {
        this.type = type;
        this.firestore = firestore;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast to QuerySnapshot, so this listener must only be attached to a task
        // that yields one.
        switch (this.type) {
            case 0:
                NotificationHelper.notifyBidStartedFollowers(this.firestore, this.firstValue, this.secondValue, (QuerySnapshot) result);
                return;
            case 1:
                NotificationHelper.notifyBidStartingSoonFollowers(this.firestore, this.firstValue, this.secondValue, (QuerySnapshot) result);
                return;
            default:
                NotificationHelper.notifyBidEndedFollowers(this.firestore, this.firstValue, this.secondValue, (QuerySnapshot) result);
                return;
        }
    }
}
