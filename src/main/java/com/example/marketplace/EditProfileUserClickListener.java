/*
 * Connects the user edit-profile screen's buttons to static handlers on EditProfileUser, which
 * take the screen instance as their first argument.
 */
package com.example.marketplace;

import android.view.View;

public final class EditProfileUserClickListener implements View.OnClickListener {

    public final EditProfileUser user;
    public final int kind;

    public EditProfileUserClickListener(EditProfileUser user, int kind) {
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 are photo, save, close and logout; any other kind goes to the gallery
        // handler.
        switch (kind) {
            case 0:
                EditProfileUser.onPhotoClick(user, view);
                break;
            case 1:
                EditProfileUser.onSaveClick(user, view);
                break;
            case 2:
                EditProfileUser.onCloseClick(user, view);
                break;
            case 3:
                EditProfileUser.onLogoutClick(user, view);
                break;
            default:
                EditProfileUser.onGalleryClick(user, view);
                break;
        }
    }

}
