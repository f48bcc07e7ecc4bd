package com.example.marketplace;

import android.view.View;

/**
 * Dispatches a click to ChatActivity by type: 0 calls onFourthListenerClick, 1 calls
 * onFirstListenerClick, any other value calls onSecondListenerClick.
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
                ChatActivity.onFourthListenerClick(this.activity, view);
                return;
            case 1:
                ChatActivity.onFirstListenerClick(this.activity, view);
                return;
            default:
                ChatActivity.onSecondListenerClick(this.activity, view);
                return;
        }
    }
}
