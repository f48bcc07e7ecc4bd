/*
 * Click handler for the verify screen that calls its static entry points: mode 0 returns to login
 * and any other mode resends the code.
 */
package com.example.marketplace;

import android.view.View;

public final class VerifyClickListener implements View.OnClickListener {
    public final int mode;
    public final verify screen;

    public VerifyClickListener(verify screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: verify.handleBackClick(screen, view); break;
            default: verify.handleResendClick(screen, view); break;
        }
    }
}
