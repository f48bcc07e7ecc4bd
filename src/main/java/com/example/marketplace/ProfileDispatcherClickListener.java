/*
 * Sends a view click on ProfileDispatcherActivity to one of five actions, chosen by the index
 * fixed when the listener is built, so one listener class can serve several views.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class ProfileDispatcherClickListener implements View.OnClickListener {
    public final int callbackIndex;
    public final ProfileDispatcherActivity activity;

    public ProfileDispatcherClickListener(ProfileDispatcherActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Index 2 starts ChatListActivity right here instead of calling an activity method. Any
        // index other than 0–3, negative ones included, falls through to the filter handler.
        switch (callbackIndex) {
            case 0:
                activity.onEditProfileClick(v);
                break;
            case 1:
                activity.onProfileImageClick(v);
                break;
            case 2:
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                break;
            case 3:
                activity.onFollowersClick(v);
                break;
            default:
                activity.onFilterClick(v);
                break;
        }
    }
}
