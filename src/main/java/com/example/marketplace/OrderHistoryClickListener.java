/*
 * Click handler for OrderHistoryCollectorActivity in which the mode picks the action: 0 shows the
 * activity's filter dialog, and any other value starts ChatListActivity with that activity as the
 * launching context.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class OrderHistoryClickListener implements View.OnClickListener {
    public final int mode;
    public final OrderHistoryCollectorActivity activity;

    public OrderHistoryClickListener(OrderHistoryCollectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.showFilterDialog();
                return;
            default:
                this.activity.startActivity(new Intent(this.activity, ChatListActivity.class));
                return;
        }
    }
}
