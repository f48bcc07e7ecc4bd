/*
 * Handles bottom navigation selections on the harvest description screen, using the dispatcher
 * menu handler for kind 0 and the user menu handler for any other kind. The handler's boolean is
 * returned unchanged, and NavigationBarView uses it to decide whether to show the item as
 * selected.
 */
package com.example.marketplace;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

public final class HarvestMenuItemListener implements NavigationBarView.OnItemSelectedListener {
    public final HarvestDescriptionActivity activity;
    public final int kind;

    public HarvestMenuItemListener(HarvestDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (kind) {
            case 0:
                return activity.onDispatcherNavItemSelected(item);
            default:
                return activity.onUserNavItemSelected(item);
        }
    }
}
