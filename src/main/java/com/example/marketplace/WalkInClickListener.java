/*
 * Routes button clicks to the walk-in order activity, choosing the action by a fixed mode.
 */
package com.example.marketplace;

import android.view.View;

public final class WalkInClickListener implements View.OnClickListener {
    public final int mode;
    public final WalkInOrderActivity activity;

    public WalkInClickListener(WalkInOrderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 forwards the clicked view for confirmation; every other value, negatives
        // included, finishes the activity.
        switch (mode) {
            case 0: activity.handleConfirmClick(view); break;
            default: activity.finish(); break;
        }
    }
}
