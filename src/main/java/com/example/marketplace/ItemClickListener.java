/*
 * Binds a click on a list row or form button to its owner and to the item it stands for, both
 * stored as Object and cast by kind. Kinds 0 to 6 hand an adapter its row model. Kind 7 and every
 * other value pass an EditText to the static password reset or verification handlers. The
 * constructor takes kind first, unlike the other listeners here.
 */
package com.example.marketplace;

import android.view.View;
import android.widget.EditText;

public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object item;
    public final int kind;

    public ItemClickListener(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((BalanceAdapter) owner).markOrderAsPaid((Order) item, view);
                return;
            case 1:
                ((ChatListAdapter) owner).listener.onChatClick((ChatInbox) item);
                return;
            case 2:
                ((DispatcherOrdersAdapter) owner).handleCompleteClick((DispatcherOrder) item, view);
                return;
            case 3:
                ((HarvestAdapter) owner).onProductItemClick((Product) item, view);
                return;
            case 4:
                ((OrderAdapter) owner).onItemViewClick((Order) item, view);
                return;
            case 5:
                ((OrderHistoryAdapter) owner).onItemViewClick((Order) item, view);
                return;
            case 6:
                ((UpcomingBidAdapter) owner).openBidDescription((Bid) item, view);
                return;
            case 7:
                forgot.submitResetEmail((forgot) owner, (EditText) item, view);
                return;
            default:
                verify.handleVerifyClick((verify) owner, (EditText) item, view);
                return;
        }
    }
}
