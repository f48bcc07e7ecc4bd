/*
 * Handles taps on the harvest description screen, with one listener object per control and kind
 * selecting the action.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.View;

public final class HarvestClickListener implements View.OnClickListener {

    public final HarvestDescriptionActivity activity;
    public final int kind;

    public HarvestClickListener(HarvestDescriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 pushes the chat list, and kinds 1 to 4 call the activity's chat, image, order and
        // walk-in actions. Any other kind finishes the activity, acting as back.
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                break;
            case 1:
                activity.openDispatcherChat();
                break;
            case 2:
                activity.showFullscreenImage();
                break;
            case 3:
                activity.onOrderButtonClicked();
                break;
            case 4:
                activity.onWalkInClicked();
                break;
            default:
                activity.finish();
                break;
        }
    }

}
