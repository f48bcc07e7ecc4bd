/*
 * Routes button clicks on the collector's edit-profile screen to EditProfileCollectorActivity.
 * Each button gets its own listener object, set with a kind.
 */
package com.example.marketplace;

import android.view.View;

public final class EditProfileDispatcherClickListener implements View.OnClickListener {

    public final EditProfileCollectorActivity activity;
    public final int kind;

    public EditProfileDispatcherClickListener(EditProfileCollectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is change photo, 1 the photo button, 2 save and 3 back. Every other value, not
        // just 4, calls the logout handler.
        switch (kind) {
            case 0:
                activity.handleChangePhotoClick(view);
                break;
            case 1:
                activity.handlePhotoButtonClick(view);
                break;
            case 2:
                activity.handleSaveClick(view);
                break;
            case 3:
                activity.handleBackClick(view);
                break;
            default:
                activity.handleLogoutButtonClick(view);
                break;
        }
    }

}
