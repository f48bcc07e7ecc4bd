/*
 * One object serves BalanceActivity both as its bottom-navigation listener and as the adapter's
 * mark-as-paid and verify-proof callback, forwarding each call straight to the activity.
 */
package com.example.marketplace;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

public final class BalanceMenuListener implements NavigationBarView.OnItemSelectedListener, BalanceAdapter.OnMarkAsPaidListener, BalanceAdapter.OnVerifyProofListener {

    public final BalanceActivity activity;

    public BalanceMenuListener(BalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The returned boolean tells the navigation bar whether to show the item as selected, so
        // the activity's result decides it.
        return activity.handleBottomNavItem(item);
    }

    @Override
    public void onMarkAsPaid(Order order) {
        activity.markAsPaid(order);
    }

    @Override
    public void onVerifyProof(Order order) {
        activity.verifyProof(order);
    }

}
