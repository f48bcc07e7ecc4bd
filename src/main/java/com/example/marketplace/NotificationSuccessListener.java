/*
 * A Firestore success callback that casts the query result to QuerySnapshot and passes it, with
 * the stored bid id and product name, to NotificationHelper. Type 0 goes to the bid-started
 * method, 1 to the starting-soon method, and any other value to the ended method.
 * OnSuccessListener is used as a raw type, so a result that is not a QuerySnapshot fails at the
 * cast.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public final class NotificationSuccessListener implements OnSuccessListener {
    public final int type;
    public final FirebaseFirestore firestore;
    public final String bidId;
    public final String productName;

    public NotificationSuccessListener(FirebaseFirestore firestore, String bidId, String productName, int type) {
        this.type = type;
        this.firestore = firestore;
        this.bidId = bidId;
        this.productName = productName;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.type) {
            case 0:
                NotificationHelper.notifyBidStartedFollowers(this.firestore, this.bidId, this.productName, (QuerySnapshot) result);
                return;
            case 1:
                NotificationHelper.notifyBidStartingSoonFollowers(this.firestore, this.bidId, this.productName, (QuerySnapshot) result);
                return;
            default:
                NotificationHelper.notifyBidEndedFollowers(this.firestore, this.bidId, this.productName, (QuerySnapshot) result);
                return;
        }
    }
}
