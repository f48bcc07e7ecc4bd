package com.example.marketplace;

import android.view.View;

/**
 * Dispatches a click to ChatActivity by type: 0 calls handleSendClick, 1 calls
 * launchImagePicker, any other value calls handleBackClick.
 */
public final class ChatClickListener implements View.OnClickListener {
    public final int type;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.activity.handleSendClick(view);
                return;
            case 1:
                this.activity.launchImagePicker(view);
                return;
            default:
                this.activity.handleBackClick(view);
                return;
        }
    }
}
