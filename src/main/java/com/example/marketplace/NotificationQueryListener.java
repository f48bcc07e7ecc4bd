package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

// Follower query listener for NotificationHelper's product notices
public final class NotificationQueryListener implements OnSuccessListener {

    public final int mode;
    public final String productId;
    public final String productName;
    public final String stallName;

    /**
     * The constructor takes productId before mode, but the helpers receive productId,
     * productName, stallName in that order.
     */
    public NotificationQueryListener(String productId, int mode, String productName, String stallName) {
        this.mode        = mode;
        this.productId   = productId;
        this.productName = productName;
        this.stallName   = stallName;
    }

    @Override
    public final void onSuccess(Object result) {
        // Mode 0 goes to notifyProductAvailableFollowers and every other value goes to
        // notifyNewProductFollowers. The result must be a QuerySnapshot or the cast throws.
        switch (mode) {
            case 0:
                NotificationHelper.notifyProductAvailableFollowers(productId, productName, stallName, (QuerySnapshot) result);
                break;
            default:
                NotificationHelper.notifyNewProductFollowers(productId, productName, stallName, (QuerySnapshot) result);
                break;
        }
    }
}
