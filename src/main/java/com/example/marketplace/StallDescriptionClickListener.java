/*
 * Handles the stall description screen's buttons by kind. Kind 1 opens the chat list with an
 * explicit Intent, and kind 2 closes the screen with finish. Kind 0 messages the dispatcher, 3
 * handles the follow button, 4 shows followers, and 5 or any other value opens the filter.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class StallDescriptionClickListener implements View.OnClickListener {
    public final StallDescriptionActivity activity;
    public final int kind;

    public StallDescriptionClickListener(StallDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.onMessageDispatcherClick(view);
                return;
            case 1:
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                return;
            case 2:
                activity.finish();
                return;
            case 3:
                activity.onFollowButtonClick(view);
                return;
            case 4:
                activity.showFollowersDialog();
                return;
            default:
                activity.onFilterClick(view);
                return;
        }
    }
}
