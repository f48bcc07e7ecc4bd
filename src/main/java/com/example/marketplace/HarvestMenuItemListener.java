package com.example.marketplace;

import android.view.MenuItem;

/**
 * Picks the dispatcher or user navigation handler by kind and passes its boolean result back
 * unchanged.
 */
public final class HarvestMenuItemListener implements T1.q_2 {
    public final HarvestDescriptionActivity activity;
    public final int kind;

    public HarvestMenuItemListener(HarvestDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean a(MenuItem item) {
        switch (kind) {
            case 0:
                return HarvestDescriptionActivity.onDispatcherNavItemSelected(activity, item);
            // Any nonzero kind is treated as the user variant.
            default:
                return HarvestDescriptionActivity.onUserNavItemSelected(activity, item);
        }
    }
}
