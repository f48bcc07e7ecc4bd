package com.example.marketplace;

import android.view.View;

/**
 * A single click listener that dispatches to one of five ProfileDispatcherActivity handlers,
 * picked by callbackIndex.
 */
public final class ProfileDispatcherClickListener implements View.OnClickListener {
    public final int callbackIndex;
    public final ProfileDispatcherActivity activity;

    public ProfileDispatcherClickListener(ProfileDispatcherActivity activity, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (callbackIndex) {
            case 0:
                ProfileDispatcherActivity.onEditProfileClick(activity, v);
                break;
            case 1:
                ProfileDispatcherActivity.onProfileImageClick(activity, v);
                break;
            case 2:
                ProfileDispatcherActivity.onMessageClick(activity, v);
                break;
            case 3:
                ProfileDispatcherActivity.onFollowersClick(activity, v);
                break;
            // Any index outside 0–3 falls through to onFilterClick.
            default:
                ProfileDispatcherActivity.onFilterClick(activity, v);
                break;
        }
    }
}
