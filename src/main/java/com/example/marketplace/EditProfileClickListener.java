package com.example.marketplace;

import android.view.View;

/**
 * One listener class serves several views. The action code fixed at construction picks which
 * activity handler runs.
 */
public final class EditProfileClickListener implements View.OnClickListener {
    public final int action;
    public final EditProfileCollectorActivity activity;

    public EditProfileClickListener(EditProfileCollectorActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                EditProfileCollectorActivity.handleBackClick(this.activity, view);
                break;
            case 1:
                EditProfileCollectorActivity.handleLogoutButtonClick(this.activity, view);
                break;
            case 2:
                EditProfileCollectorActivity.handleChangePhotoClick(this.activity, view);
                break;
            case 3:
                EditProfileCollectorActivity.handlePhotoButtonClick(this.activity, view);
                break;
            // Any code other than 0 to 3 ends up here, so a mistyped code triggers a save instead
            // of failing.
            default:
                EditProfileCollectorActivity.handleSaveClick(this.activity, view);
                break;
        }
    }
}
