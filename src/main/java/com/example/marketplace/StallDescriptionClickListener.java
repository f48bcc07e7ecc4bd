package com.example.marketplace;

import android.view.View;

/**
 * Six StallDescriptionActivity buttons share this class, with kind picking the handler. Kind 5 or
 * any larger value opens the filter.
 */
public final class StallDescriptionClickListener implements View.OnClickListener {
    public final StallDescriptionActivity activity;
    public final int kind;

    public StallDescriptionClickListener(StallDescriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The handlers are static, so the activity is passed to each one explicitly.
        switch (kind) {
            case 0:
                StallDescriptionActivity.onMessageDispatcherClick(activity, view);
                return;
            case 1:
                StallDescriptionActivity.onChatListClick(activity, view);
                return;
            case 2:
                StallDescriptionActivity.onBackClick(activity, view);
                return;
            case 3:
                StallDescriptionActivity.onFollowButtonClick(activity, view);
                return;
            case 4:
                StallDescriptionActivity.onFollowersInfoClick(activity, view);
                return;
            default:
                StallDescriptionActivity.onFilterClick(activity, view);
                return;
        }
    }
}
