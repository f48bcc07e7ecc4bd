/*
 * Captures a balance row's holder, amounts, order and adapter position when the row is bound, and
 * hands them back to BalanceAdapter on click. Kind 0 goes to adding a payment, and any other kind
 * goes to confirming a proof amount.
 */
package com.example.marketplace;

import android.view.View;

public final class BalanceAdapterClickListener implements View.OnClickListener {

    public final BalanceAdapter adapter;
    public final BalanceAdapter.ViewHolder holder;
    /**
     * The amounts and position are snapshots taken when the listener was made. If the row's order
     * changes, a new listener has to be set, or the adapter receives stale values.
     */
    public final double outstandingBalance;
    public final double paid;
    public final Order order;
    public final int position;
    public final int kind;

    public BalanceAdapterClickListener(BalanceAdapter adapter, BalanceAdapter.ViewHolder holder, double outstandingBalance, double paid, Order order, int position, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.outstandingBalance = outstandingBalance;
        this.paid = paid;
        this.order = order;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                adapter.handleAddPayment(holder, outstandingBalance, paid, order, position, view);
                break;
            default:
                adapter.confirmProofAmount(holder, outstandingBalance, paid, order, position, view);
                break;
        }
    }

}
