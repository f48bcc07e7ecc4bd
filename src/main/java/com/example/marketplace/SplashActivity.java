/*
 * Shows a splash screen for a fixed delay, posting a runnable to the main thread's looper.
 * startMainActivity then opens MainActivity and finishes the splash so Back does not return to it.
 * navigateToMain exposes that private step.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final int SPLASH_DELAY = 2000; // 2 seconds display time

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 1), SPLASH_DELAY);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish(); // Close splash
    }

    public static void navigateToMain(SplashActivity activity) {
        activity.startMainActivity();
    }
}
