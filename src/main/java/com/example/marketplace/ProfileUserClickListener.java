package com.example.marketplace;

import android.view.View;

/**
 * Click listener for ProfileUser controls. The kind value selects what is opened or shown.
 */
public final class ProfileUserClickListener implements View.OnClickListener {

    public final ProfileUser user;
    public final int kind;

    public ProfileUserClickListener(ProfileUser user, int kind) {
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kinds outside 0 to 4 all open the filter, so adding a control needs a new case before
        // the default.
        switch (kind) {
            case 0:
                ProfileUser.openFullImage(user, view);
                break;
            case 1:
                ProfileUser.showFollowing(user, view);
                break;
            case 2:
                ProfileUser.openEditProfile(user, view);
                break;
            case 3:
                ProfileUser.openBalances(user, view);
                break;
            case 4:
                ProfileUser.openChatList(user, view);
                break;
            default:
                ProfileUser.openFilter(user, view);
                break;
        }
    }

}
