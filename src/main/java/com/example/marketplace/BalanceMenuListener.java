package com.example.marketplace;

import android.view.MenuItem;

/**
 * One object bound to bottom navigation and to both adapter callbacks. Each is forwarded to
 * BalanceActivity, along with the tapped order where there is one.
 */
public final class BalanceMenuListener implements T1.q_2, BalanceAdapter.OnMarkAsPaidListener, BalanceAdapter.OnVerifyProofListener {

    public final BalanceActivity activity;

    public BalanceMenuListener(BalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(MenuItem item) {
        return BalanceActivity.onBottomNavItemSelected(activity, item);
    }

    @Override
    public void onMarkAsPaid(Order order) {
        BalanceActivity.onMarkAsPaidRequested(activity, order);
    }

    @Override
    public void onVerifyProof(Order order) {
        BalanceActivity.onVerifyProofRequested(activity, order);
    }

}
