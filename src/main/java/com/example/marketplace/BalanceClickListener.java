/*
 * Handles two BalanceActivity taps. Kind 0 opens ChatListActivity, and any other kind shows the
 * balance filter dialog.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class BalanceClickListener implements View.OnClickListener {

    public final BalanceActivity activity;
    public final int kind;

    public BalanceClickListener(BalanceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // No intent flags are set, so the chat list is pushed on top and Back returns to
                // the balance screen.
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                break;
            default:
                activity.showFilterDialog();
                break;
        }
    }

}
