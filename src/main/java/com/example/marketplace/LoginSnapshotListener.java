package com.example.marketplace;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginSnapshotListener implements OnSuccessListener {
    public final int mode;
    public final String firstValue;
    public final String secondValue;
    public final LoginActivity activity;

    public LoginSnapshotListener(LoginActivity activity, String firstValue, String secondValue, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onSuccess(Object o) {
        switch (mode) {
            case 0: activity.onCustomerLookup(firstValue, this.secondValue, (DocumentSnapshot) o); break;
            default: activity.onEmailVerificationChecked(firstValue, this.secondValue, (DocumentSnapshot) o); break;
        }
    }
}
