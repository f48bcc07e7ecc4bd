/*
 * Routes clicks from the edit-profile screen to one of five handlers on
 * EditProfileCollectorActivity, chosen by the action code fixed at construction. Codes 0 to 3 pick
 * the back, logout, change-photo and photo-button handlers. Any other code, including a negative
 * one, falls through to save.
 */
package com.example.marketplace;

import android.view.View;

public final class EditProfileClickListener implements View.OnClickListener {
    public final int action;
    public final EditProfileCollectorActivity activity;

    public EditProfileClickListener(EditProfileCollectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.handleBackClick(view);
                break;
            case 1:
                this.activity.handleLogoutButtonClick(view);
                break;
            case 2:
                this.activity.handleChangePhotoClick(view);
                break;
            case 3:
                this.activity.handlePhotoButtonClick(view);
                break;
            default:
                this.activity.handleSaveClick(view);
                break;
        }
    }
}
