/*
 * Click handler for UpcomingActivity: mode 0 shows the filter dialog and any other mode starts
 * ChatListActivity with the activity as context.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class UpcomingClickListener implements View.OnClickListener {
    public final int mode;
    public final UpcomingActivity activity;

    public UpcomingClickListener(UpcomingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: activity.showFilterDialog(); break;
            default: activity.startActivity(new Intent(activity, ChatListActivity.class)); break;
        }
    }
}
