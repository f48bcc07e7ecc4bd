/*
 * Click handler for ChatListActivity in which the mode picks the action: 0 opens the filter dialog
 * and any other value finishes the activity.
 */
package com.example.marketplace;

import android.view.View;

public final class ChatListClickListener implements View.OnClickListener {
    public final int mode;
    public final ChatListActivity activity;

    public ChatListClickListener(ChatListActivity activity, int mode) {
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
                this.activity.finish();
                return;
        }
    }
}
