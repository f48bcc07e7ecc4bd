package com.example.marketplace;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import shared.BaseActivity;

public final class AuthCompleteListener implements OnCompleteListener {
    public final int mode;
    public final Object extra;
    public final BaseActivity activity;

    public AuthCompleteListener(BaseActivity activity, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0: LoginActivity.onStaffLoginComplete((LoginActivity) activity, (String) extra, task); break;
            case 1: LoginActivity.onFirebaseGoogleAuthComplete((LoginActivity) activity, (GoogleSignInAccount) extra, task); break;
            default: SignupActivity.onFirebaseAuthComplete((SignupActivity) activity, (GoogleSignInAccount) extra, task); break;
        }
    }
}
