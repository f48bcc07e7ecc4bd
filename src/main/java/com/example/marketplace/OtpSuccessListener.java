/*
 * Passes a successful task result to OtpVerificationActivity along with the otp string it was
 * built with. Mode 0 casts the result to Void and calls onResendSucceeded; any other mode casts it
 * to DocumentSnapshot for onOtpSnapshot, and a mismatched type throws ClassCastException.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class OtpSuccessListener implements OnSuccessListener {
    public final int mode;
    public final String otp;
    public final OtpVerificationActivity activity;

    public OtpSuccessListener(OtpVerificationActivity activity, String otp, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.otp = otp;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                this.activity.onResendSucceeded(this.otp, (Void) result);
                return;
            default:
                this.activity.onOtpSnapshot(this.otp, (DocumentSnapshot) result);
                return;
        }
    }
}
