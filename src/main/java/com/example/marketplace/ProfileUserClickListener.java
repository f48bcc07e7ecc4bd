/*
 * Routes taps on the user profile screen to ProfileUser, passing the clicked view to each handler
 * except the filter sheet.
 */
package com.example.marketplace;

import android.view.View;

public final class ProfileUserClickListener implements View.OnClickListener {

    public final ProfileUser user;
    public final int kind;

    public ProfileUserClickListener(ProfileUser user, int kind) {
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 are full image, following list, edit profile, balances and chat list; any
        // other kind opens the filter bottom sheet.
        switch (kind) {
            case 0:
                user.openFullImage(view);
                break;
            case 1:
                user.showFollowing(view);
                break;
            case 2:
                user.openEditProfile(view);
                break;
            case 3:
                user.openBalances(view);
                break;
            case 4:
                user.openChatList(view);
                break;
            default:
                user.showFilterBottomSheet();
                break;
        }
    }

}
