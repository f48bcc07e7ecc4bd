/*
 * Routes a row click in a balance list to the adapter that built the row, passing that row's
 * order, amount and the clicked view.
 */
package com.example.marketplace;

import android.view.View;

public final class AdapterOrderClickListener implements View.OnClickListener {

    public final androidx.recyclerview.widget.RecyclerView.Adapter adapter;
    public final Order order;
    public final double amount;
    public final int kind;

    public AdapterOrderClickListener(androidx.recyclerview.widget.RecyclerView.Adapter adapter, Order order, double amount, int kind) {
        this.adapter = adapter;
        this.order = order;
        this.amount = amount;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects adapter to be a BalanceAdapter and any other kind a UserBalanceAdapter. A
        // mismatched pair is not caught when the listener is built; it throws ClassCastException
        // on the first click.
        switch (kind) {
            case 0:
                ((BalanceAdapter) adapter).remindCustomer(order, amount, view);
                break;
            default:
                ((UserBalanceAdapter) adapter).handlePayBalanceClick(order, amount, view);
                break;
        }
    }

}
