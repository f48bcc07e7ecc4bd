/*
 * Dispatches clicks on the profile screen by a fixed action code. Code 0 previews the dispatcher
 * image, 1 opens ChatListActivity, 2 opens EditProfileCollectorActivity, and any other code
 * previews the user image. The activity is both the Intent context and the launcher, so the new
 * screen stacks on top of it.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileCollectorActivity activity;

    public ProfileClickListener(ProfileCollectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.previewDispatcherImage(view);
                break;
            case 1:
                this.activity.startActivity(new Intent(this.activity, ChatListActivity.class));
                break;
            case 2:
                this.activity.startActivity(new Intent(this.activity, EditProfileCollectorActivity.class));
                break;
            default:
                this.activity.previewUserImage(view);
                break;
        }
    }
}
