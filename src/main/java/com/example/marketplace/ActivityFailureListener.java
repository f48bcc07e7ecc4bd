package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Shared failure listener across several screens. Because target is untyped, it must be the class
 * that its case casts to. Otherwise a ClassCastException is thrown when the task fails, not when
 * the listener is built.
 */
public final class ActivityFailureListener implements OnFailureListener {
    public final Object target;
    public final int kind;

    public ActivityFailureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                BalanceAdapter.showPaymentFailure((BalanceAdapter) target, exception);
                return;
            case 1:
                BiddingActivity.onRoleCheckFailed((BiddingActivity) target, exception);
                return;
            case 2:
                ChatListActivity.invokeDetectRoleFailure((ChatListActivity) target, exception);
                return;
            case 3:
                DispatcherOrdersActivity.onCompleteOrderFailure((DispatcherOrdersActivity) target, exception);
                return;
            case 4:
                EditProfileUser.onUpdateFailed((EditProfileUser) target, exception);
                return;
            // Here target is a callback interface, not an activity or adapter.
            case 5:
                NotificationHelper.onCollectorLookupFailed((NotificationHelper.OnCollectorFoundCallback) target, exception);
                return;
            case 6:
                OrderAdapter.onAcceptFailure((OrderAdapter) target, exception);
                return;
            case 7:
                ProfileDispatcherActivity.onFollowersFailure((ProfileDispatcherActivity) target, exception);
                return;
            case 8:
                WalkInOrderActivity.onSaveOrderFailure((WalkInOrderActivity) target, exception);
                return;
            case 9:
                forgot.showResetError((forgot) target, exception);
                return;
            // Kind 10 and any larger value all go to verify.
            default:
                verify.onResetEmailFailure((verify) target, exception);
                return;
        }
    }
}
