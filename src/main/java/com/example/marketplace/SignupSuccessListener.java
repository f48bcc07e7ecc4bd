package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Kind fixes both the handler and the result type the task must deliver.
 */
public final class SignupSuccessListener implements OnSuccessListener {
    public final SignupActivity activity;
    public final int kind;

    public SignupSuccessListener(SignupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            // Kind 0 ignores its (Void) result, while kinds 1 and above expect a QuerySnapshot. A
            // task with another result type fails the cast.
            case 0:
                activity.goToHomepage();
                return;
            case 1:
                activity.onPhoneQueryResult((QuerySnapshot) value);
                return;
            default:
                activity.onEmailQueryResult((QuerySnapshot) value);
                return;
        }
    }
}
