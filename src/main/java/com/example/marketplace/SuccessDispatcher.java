/*
 * Single success callback reused across many screens, where the mode decides both the type of the
 * target and the type of the result. Modes 0, 1 and 3 give a role DocumentSnapshot to the Bidding,
 * BiddingDescription and ChatList activities. Mode 2 loads a profile image into an ImageView, 4
 * checks staff status, and 5 gives a QuerySnapshot to a collector callback. Modes 6 through 9
 * handle Void results.
 */
package com.example.marketplace;

import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class SuccessDispatcher implements OnSuccessListener {
    public final int mode;
    /**
     * The field is untyped so one class can serve activities, a view and a callback; the cast in
     * onSuccess enforces the type.
     */
    public final Object target;

    public SuccessDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object result) {
        // Mode 9 and above go to verify, which builds this listener with mode 9 for its
        // reset-email request.
        switch (mode) {
            case 0: ((BiddingActivity) target).onRoleSnapshotLoaded((DocumentSnapshot) result); break;
            case 1: ((BiddingDescriptionActivity) target).onRoleSnapshotLoaded((DocumentSnapshot) result); break;
            case 2: ChatActivity.loadProfileImage((ImageView) target, (DocumentSnapshot) result); break;
            case 3: ((ChatListActivity) target).onRoleSnapshotLoaded((DocumentSnapshot) result); break;
            case 4: ((HarvestDescriptionActivity) target).onStaffCheckResult((DocumentSnapshot) result); break;
            case 5: NotificationHelper.onCollectorQueryResult((NotificationHelper.OnCollectorFoundCallback) target, (QuerySnapshot) result); break;
            case 6: ((OtpVerificationActivity) target).onVerifySucceeded((Void) result); break;
            case 7: ((WalkInOrderActivity) target).onSaveOrderSuccess((Void) result); break;
            case 8: forgot.showResetSuccess((forgot) target, (Void) result); break;
            default: verify.handleResetEmailSuccess((verify) target, (Void) result); break;
        }
    }
}
