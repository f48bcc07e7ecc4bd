/*
 * Forwards a successful Firestore task result to one of two ChatListActivity handlers, passing the
 * inbox it was built with: mode 0 goes to the user-name handler and any other mode to the
 * dispatcher-name handler. The result is cast to DocumentSnapshot, so any other result type throws
 * ClassCastException.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class ChatInboxSuccessListener implements OnSuccessListener {
    public final int mode;
    public final ChatInbox inbox;
    public final ChatListActivity activity;

    public ChatInboxSuccessListener(ChatListActivity chatListActivity, ChatInbox chatInbox, int mode) {
        this.mode = mode;
        this.activity = chatListActivity;
        this.inbox = chatInbox;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                this.activity.onUserNameFetched(this.inbox, (DocumentSnapshot) result);
                return;
            default:
                this.activity.onDispatcherNameFetched(this.inbox, (DocumentSnapshot) result);
                return;
        }
    }
}
