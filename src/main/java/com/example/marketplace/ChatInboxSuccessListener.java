package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class ChatInboxSuccessListener implements OnSuccessListener {
    public final int mode;
    public final ChatInbox inbox;
    public final ChatListActivity activity;

    public ChatInboxSuccessListener(ChatListActivity chatListActivity, ChatInbox chatInbox, int i) {
        this.mode = i;
        this.activity = chatListActivity;
        this.inbox = chatInbox;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // The result is cast to DocumentSnapshot in both modes. Mode 0 resolves a user name, and
        // any other mode resolves a dispatcher name.
        switch (this.mode) {
            case 0:
                this.activity.onUserNameFetched(this.inbox, (DocumentSnapshot) obj);
                return;
            default:
                this.activity.onDispatcherNameFetched(this.inbox, (DocumentSnapshot) obj);
                return;
        }
    }
}
