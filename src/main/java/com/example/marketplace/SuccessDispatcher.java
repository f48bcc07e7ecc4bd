package com.example.marketplace;

import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class SuccessDispatcher implements OnSuccessListener {
    public final int mode;
    public final Object target;

    public SuccessDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object o) {
        switch (mode) {
            case 0: ((BiddingActivity) target).onRoleSnapshotLoaded((DocumentSnapshot) o); break;
            case 1: ((BiddingDescriptionActivity) target).onRoleSnapshotLoaded((DocumentSnapshot) o); break;
            case 2: ChatActivity.loadProfileImage((ImageView) target, (DocumentSnapshot) o); break;
            case 3: ((ChatListActivity) target).invokeDetectRoleSuccess((DocumentSnapshot) o); break;
            case 4: ((HarvestDescriptionActivity) target).onStaffCheckResult((DocumentSnapshot) o); break;
            case 5: NotificationHelper.onCollectorQueryResult((NotificationHelper.OnCollectorFoundCallback) target, (QuerySnapshot) o); break;
            case 6: ((OtpVerificationActivity) target).onVerifySucceeded((Void) o); break;
            case 7: ((WalkInOrderActivity) target).onSaveOrderSuccess((Void) o); break;
            case 8: forgot.showResetSuccess((forgot) target, (Void) o); break;
            default: verify.handleResetEmailSuccess((verify) target, (Void) o); break;
        }
    }
}
