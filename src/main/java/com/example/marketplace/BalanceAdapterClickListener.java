package com.example.marketplace;

import android.view.View;

/**
 * Row values are captured when the listener is built. If the holder is rebound to another row,
 * order and position still refer to the original row.
 */
public final class BalanceAdapterClickListener implements View.OnClickListener {

    public final BalanceAdapter adapter;
    public final BalanceAdapter.ViewHolder holder;
    public final double latitude;
    public final double longitude;
    public final Order order;
    public final int position;
    public final int kind;

    public BalanceAdapterClickListener(BalanceAdapter adapter, BalanceAdapter.ViewHolder holder, double latitude, double longitude, Order order, int position, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.latitude = latitude;
        this.longitude = longitude;
        this.order = order;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 adds a payment; every other kind confirms the proof amount.
        switch (kind) {
            case 0:
                adapter.handleAddPayment(holder, latitude, longitude, order, position, view);
                break;
            default:
                adapter.confirmProofAmount(holder, latitude, longitude, order, position, view);
                break;
        }
    }

}
