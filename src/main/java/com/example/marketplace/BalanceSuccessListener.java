package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

/**
 * Carries the state captured when a balance write starts and hands it to one of two BalanceAdapter
 * callbacks once the write succeeds. The constructor used fixes kind.
 */
public final class BalanceSuccessListener implements OnSuccessListener {
    public final BalanceAdapter adapter;
    public final double amount;
    public final double total;
    public final Order order;
    public final double balance;
    public final int kind;
    public final BalanceAdapter.ViewHolder holder;
    public final int position;
    // DatabaseReference for kind 0, new payment status for kind 1
    public final Object path;

    /**
     * Kind 0. The reference comes third here. The kind 1 constructor instead takes the new balance
     * before order and puts the new status sixth.
     */
    public BalanceSuccessListener(BalanceAdapter adapter, double amount, DatabaseReference ref,
            Order order, double newTotalPaid, BalanceAdapter.ViewHolder holder, int position,
            double newBalance) {
        this.kind = 0;
        this.adapter = adapter;
        this.amount = amount;
        this.path = ref;
        this.order = order;
        this.total = newTotalPaid;
        this.holder = holder;
        this.position = position;
        this.balance = newBalance;
    }

    public BalanceSuccessListener(BalanceAdapter adapter, double amount, double newBalance, Order order,
            double paidAfter, String newStatus, BalanceAdapter.ViewHolder holder, int position) {
        this.kind = 1;
        this.adapter = adapter;
        this.amount = amount;
        this.total = newBalance;
        this.order = order;
        // For kind 1 the balance field holds the paid amount after this payment, and total the
        // new balance.
        this.balance = paidAfter;
        this.path = newStatus;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onSuccess(Object unused) {
        // Only kind 1 reaches the default branch. The cast of path depends on which constructor
        // was used.
        switch (kind) {
            case 0:
                adapter.onPaymentAdded(amount, (DatabaseReference) path, order, total, holder, position, balance, (Void) unused);
                return;
            default:
                adapter.onPartialPaymentSaved(amount, total, order, balance, (String) path, holder, position, (Void) unused);
                return;
        }
    }
}
