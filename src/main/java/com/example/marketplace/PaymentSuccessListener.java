/*
 * Sends a successful Task's result to PaymentActivity by the index fixed at construction: 0 casts
 * it to a Firestore QuerySnapshot for applyStaffQr, any other index casts it to a DocumentSnapshot
 * for applyDispatcherQr, so a wrong index throws ClassCastException.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class PaymentSuccessListener implements OnSuccessListener {
    public final int index;
    public final PaymentActivity activity;

    public PaymentSuccessListener(PaymentActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (index) {
            case 0: activity.applyStaffQr((QuerySnapshot) result); break;
            default: activity.applyDispatcherQr((DocumentSnapshot) result); break;
        }
    }
}
