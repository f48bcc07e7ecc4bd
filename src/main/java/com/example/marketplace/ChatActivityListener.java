/*
 * Routes one Task success result to one of three ChatActivity handlers by mode: 0 passes a Void to
 * notifyMessageSent, 1 passes a DocumentSnapshot to onCurrentUserSnapshot, and any other value
 * passes a Void to notifyImageSent.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

// Success listeners for ChatActivity, selected by mode
public final class ChatActivityListener implements OnSuccessListener {

    public final int mode;
    public final ChatActivity chatActivity;

    public ChatActivityListener(ChatActivity chatActivity, int mode) {
        this.chatActivity = chatActivity;
        this.mode         = mode;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast in each case must match the result type of the task for that mode, or onSuccess
        // throws ClassCastException.
        switch (mode) {
            case 0:
                chatActivity.notifyMessageSent((Void) result);
                break;
            case 1:
                chatActivity.onCurrentUserSnapshot((DocumentSnapshot) result);
                break;
            default:
                chatActivity.notifyImageSent((Void) result);
                break;
        }
    }
}
