package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class OtpSuccessListener implements OnSuccessListener {
    public final int mode;
    public final String text;
    public final OtpVerificationActivity activity;

    public OtpSuccessListener(OtpVerificationActivity otpVerificationActivity, String str, int i) {
        this.mode = i;
        this.activity = otpVerificationActivity;
        this.text = str;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // Mode 0 expects a task with a Void result. Any other mode expects a DocumentSnapshot, and
        // the wrong pairing throws ClassCastException.
        switch (this.mode) {
            case 0:
                this.activity.onResendSucceeded(this.text, (Void) obj);
                return;
            default:
                this.activity.onOtpSnapshot(this.text, (DocumentSnapshot) obj);
                return;
        }
    }
}
