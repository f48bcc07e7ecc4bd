/*
 * Lets a ChatListActivity adapter refresh be posted as a Runnable: index 0 runs the refresh that
 * follows the dispatcher fetch, and any other index runs the one that follows the user fetch.
 */
package com.example.marketplace;

/**
 * Runnable that forwards to the ChatListActivity refresh selected by index.
 */
public final class ChatListRunnable implements Runnable {
    public final int index;
    public final ChatListActivity activity;

    public ChatListRunnable(ChatListActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0 -> activity.notifyAdapterAfterDispatcherFetch();
            default -> activity.notifyAdapterAfterUserFetch();
        }
    }
}
