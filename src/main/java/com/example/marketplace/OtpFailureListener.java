/*
 * Routes failed OTP-screen tasks by index: 0 to onResendFailure, 1 to onVerifyFailure, and every
 * other value to onOtpFetchFailure, passing the task's exception along unchanged.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener that forwards to the OtpVerificationActivity handler selected by index.
 */
public final class OtpFailureListener implements OnFailureListener {
    public final int index;
    public final OtpVerificationActivity activity;

    public OtpFailureListener(OtpVerificationActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (index) {
            case 0 -> activity.onResendFailure(e);
            case 1 -> activity.onVerifyFailure(e);
            default -> activity.onOtpFetchFailure(e);
        }
    }
}
