/*
 * Routes clicks on the OTP screen: index 0 calls onVerifyClick and any other index calls
 * onResendClick, each receiving the clicked view.
 */
package com.example.marketplace;

import android.view.View;

/**
 * Click listener that forwards to the OtpVerificationActivity handler selected by index.
 */
public final class OtpClickListener implements View.OnClickListener {
    public final int index;
    public final OtpVerificationActivity activity;

    public OtpClickListener(OtpVerificationActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> activity.onVerifyClick(view);
            default -> activity.onResendClick(view);
        }
    }
}
