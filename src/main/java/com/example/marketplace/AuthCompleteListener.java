/*
 * Routes a Play Services task completion to a login or signup screen callback, with the mode fixed
 * at construction deciding the target and how activity and extra are cast. Mode 0 passes extra to
 * LoginActivity as a String, mode 1 as a GoogleSignInAccount, and every other mode sends it to
 * SignupActivity.
 */
package com.example.marketplace;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.appcompat.app.AppCompatActivity;

public final class AuthCompleteListener implements OnCompleteListener {
    public final int mode;
    public final Object extra;
    public final AppCompatActivity activity;

    public AuthCompleteListener(AppCompatActivity activity, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onComplete(Task task) {
        // If the activity or extra has the wrong type for the mode, the ClassCastException is
        // thrown only when the task completes, not when the listener is built.
        switch (mode) {
            case 0: ((LoginActivity) activity).onStaffLoginComplete((String) extra, task); break;
            case 1: ((LoginActivity) activity).onFirebaseGoogleAuthComplete((GoogleSignInAccount) extra, task); break;
            default: ((SignupActivity) activity).onFirebaseAuthComplete((GoogleSignInAccount) extra, task); break;
        }
    }
}
