/*
 * Routes a failed Task to a handler chosen by kind, so one listener class serves failure callbacks
 * across many screens. The constructor stores the target and kind, and onFailure casts target to
 * the type that kind expects before forwarding the exception. A target of the wrong type is not
 * caught at construction; it throws ClassCastException only when the failure fires.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class ActivityFailureListener implements OnFailureListener {
    /**
     * Held as Object; its real type must match kind, as the casts in the switch require.
     */
    public final Object target;
    /**
     * Values 0 to 9 pick a handler; every other value, negatives included, falls through to the
     * verify handler.
     */
    public final int kind;

    public ActivityFailureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                ((BalanceAdapter) target).showPaymentFailure(exception);
                return;
            case 1:
                ((BiddingActivity) target).onRoleCheckFailed(exception);
                return;
            case 2:
                ((ChatListActivity) target).onRoleCheckFailed(exception);
                return;
            case 3:
                ((DispatcherOrdersActivity) target).onCompleteOrderFailure(exception);
                return;
            case 4:
                EditProfileUser.onUpdateFailed((EditProfileUser) target, exception);
                return;
            // Kind 5 discards the exception and answers the collector callback with a null id.
            case 5:
                ((NotificationHelper.OnCollectorFoundCallback) target).onFound(null);
                return;
            case 6:
                ((OrderAdapter) target).onAcceptFailure(exception);
                return;
            case 7:
                ((ProfileDispatcherActivity) target).onFollowersFailure(exception);
                return;
            case 8:
                ((WalkInOrderActivity) target).onSaveOrderFailure(exception);
                return;
            case 9:
                forgot.showResetError((forgot) target, exception);
                return;
            default:
                verify.handleResetEmailFailure((verify) target, exception);
                return;
        }
    }
}
