package com.example.marketplace;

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
            case 0: UpcomingActivity.onSearchFilterClick(activity, view); break;
            default: UpcomingActivity.onMessageClick(activity, view); break;
        }
    }
}
