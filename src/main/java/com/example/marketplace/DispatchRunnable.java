/*
 * Puts two unrelated callbacks behind one Runnable type, chosen by index, with the target held as
 * a plain Object.
 */
package com.example.marketplace;

/**
 * Runnable that forwards to a ChatListActivity or SplashActivity callback.
 *
 *  index 0 → ChatListActivity.notifyAdapterAfterLastMessageFetch()
 *  otherwise → SplashActivity.navigateToMain()
 */
public final class DispatchRunnable implements Runnable {

    public final int    index;
    public final Object target;

    public DispatchRunnable(Object target, int index) {
        this.index  = index;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target's class must match the index: a target of the other class is accepted by the
        // constructor and throws ClassCastException only when run.
        switch (index) {
            case 0 -> ((ChatListActivity) target).notifyAdapterAfterLastMessageFetch();
            default -> SplashActivity.navigateToMain((SplashActivity) target);
        }
    }
}
