package com.example.marketplace;

import android.view.View;

/**
 * One listener serves several profile views. The code fixed at construction selects which activity
 * action runs.
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileCollectorActivity activity;

    public ProfileClickListener(ProfileCollectorActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ProfileCollectorActivity.previewDispatcherImage(this.activity, view);
                break;
            case 1:
                ProfileCollectorActivity.openChatList(this.activity, view);
                break;
            case 2:
                ProfileCollectorActivity.openEditProfile(this.activity, view);
                break;
            // Any code other than 0 to 2 previews the user image.
            default:
                ProfileCollectorActivity.previewUserImage(this.activity, view);
                break;
        }
    }
}
