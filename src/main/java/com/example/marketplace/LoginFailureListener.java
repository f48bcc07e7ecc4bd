package com.example.marketplace;

import com.google.android.gms.tasks.OnFailureListener;

public final class LoginFailureListener implements OnFailureListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginFailureListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0: LoginActivity.showLoginError(activity, e); break;
            case 1: LoginActivity.showProfileSaveError(activity, e); break;
            case 2: LoginActivity.showRoleCheckError(activity, e); break;
            default: LoginActivity.showGoogleAuthError(activity, e); break;
        }
    }
}
