/*
 * Click handler for MainActivity's two entry buttons: mode 0 goes to login and any other mode to
 * signup, each receiving the clicked view.
 */
package com.example.marketplace;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: activity.goToLogin(view); break;
            default: activity.goToSignup(view); break;
        }
    }
}
