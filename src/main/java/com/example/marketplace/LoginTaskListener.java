package com.example.marketplace;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import shared.BaseActivity;

public final class LoginTaskListener implements OnCompleteListener {
    public final int mode;
    public final BaseActivity activity;

    public LoginTaskListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0: LoginActivity.launchGoogleSignIn((LoginActivity) activity, task); break;
            default: SignupActivity.launchGoogleSignIn((SignupActivity) activity, task); break;
        }
    }
}
