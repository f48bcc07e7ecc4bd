/*
 * Routes the stalls screen's two buttons to static StallsActivity handlers, passing the stored
 * activity and the clicked view: kind 0 shows the filter dialog, and every other kind opens the
 * chat list.
 */
package com.example.marketplace;

import android.view.View;

public final class StallsClickListener implements View.OnClickListener {
    public final StallsActivity activity;
    public final int kind;

    public StallsClickListener(StallsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                StallsActivity.showFilterDialog(activity, view);
                return;
            default:
                StallsActivity.openChatList(activity, view);
                return;
        }
    }
}
