/*
 * Serves three PaymentActivity click targets from one class: index 0 opens the image picker, 1
 * closes the screen with finish(), and any other index calls onQrImageClick with the clicked view.
 */
package com.example.marketplace;

import android.view.View;

/**
 * Click listener that forwards to the PaymentActivity handler selected by index.
 */
public final class PaymentClickListener implements View.OnClickListener {
    public final int index;
    public final PaymentActivity activity;

    public PaymentClickListener(PaymentActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> activity.openImagePicker();
            case 1 -> activity.finish();
            default -> activity.onQrImageClick(view);
        }
    }
}
