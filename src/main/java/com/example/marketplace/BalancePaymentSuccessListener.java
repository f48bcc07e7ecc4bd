/*
 * Delivers a successful Task result to static BalancePaymentActivity handlers, casting the raw
 * value to the type each kind expects. Kind 0 expects a QuerySnapshot and kind 1 the Void result
 * of the proof upload, while kind 2 and every other value expect a DocumentSnapshot. Registering
 * it on a task whose result type does not match its kind throws ClassCastException when the task
 * succeeds.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class BalancePaymentSuccessListener implements OnSuccessListener {
    public final BalancePaymentActivity activity;
    public final int kind;

    public BalancePaymentSuccessListener(BalancePaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 0:
                BalancePaymentActivity.onStaffQueryLoaded(activity, (QuerySnapshot) value);
                return;
            case 1:
                BalancePaymentActivity.onProofUploaded(activity, (Void) value);
                return;
            case 2:
                BalancePaymentActivity.onDispatcherDocLoaded(activity, (DocumentSnapshot) value);
                return;
            default:
                BalancePaymentActivity.onCustomerNameLoaded(activity, (DocumentSnapshot) value);
                return;
        }
    }
}
