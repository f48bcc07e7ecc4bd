/*
 * Routes a click to one of several screens' handlers by an integer kind fixed at construction.
 * Each case casts the stored target to the type that its handler expects.
 */
package com.example.marketplace;

import android.view.View;

/**
 * Target must be the type that its case casts to, or the click throws ClassCastException.
 */
public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Kept as Object so one listener class can serve unrelated targets; the cast happens only when
     * a click arrives.
     */
    public final Object target;
    public final int kind;

    public NavigationClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Kind 0 opens the chat list from the collector's home screen.
                HomepageCollectorActivity.onMessageButtonClick((HomepageCollectorActivity) target, view);
                return;
            // Here target is a StallModel data item, and the handler is a static method on
            // StallAdapter.
            case 1:
                StallAdapter.openStallDetails((StallModel) target, view);
                return;
            case 2:
                ((UserBalanceActivity) target).goBack(view);
                return;
            // Kind 3 and any larger value go to forgot.
            default:
                forgot.goToLogin((forgot) target, view);
                return;
        }
    }
}
