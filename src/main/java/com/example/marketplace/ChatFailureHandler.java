/*
 * Sends a failed Firebase task to one of two ChatActivity handlers, chosen by the mode fixed at
 * construction: mode 0 reports a message-send failure, and any other value an image-send failure.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class ChatFailureHandler implements OnFailureListener {
    public final int mode;
    public final ChatActivity activity;

    public ChatFailureHandler(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0:
                activity.onSendMessageFailure(e);
                break;
            default:
                activity.onSendImageFailure(e);
        }
    }
}
