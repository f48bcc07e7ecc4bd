/*
 * Completion callback shared by LoginActivity and SignupActivity. Mode 0 casts the activity to
 * LoginActivity for the Google sign-out result. Any other mode casts it to SignupActivity and
 * launches Google sign-in with the task.
 */
package com.example.marketplace;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.appcompat.app.AppCompatActivity;

public final class LoginTaskListener implements OnCompleteListener {
    public final int mode;
    public final AppCompatActivity activity;

    public LoginTaskListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        // The activity must match the mode, or the cast fails when the task completes.
        switch (mode) {
            case 0: ((LoginActivity) activity).onGoogleSignOutComplete(task); break;
            default: ((SignupActivity) activity).launchGoogleSignIn(task); break;
        }
    }
}
