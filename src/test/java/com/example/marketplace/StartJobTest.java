/*
 * Checks the launch path on both sides of the 2-second edge. At 1.9 seconds the splash must have
 * started nothing; at 2.0 seconds it must be finishing and have started MainActivity. That
 * screen's log-in button and create-account text must each start their screen.
 */
package com.example.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J1: the launcher shows for 2 s, then the start screen, whose two buttons open log-in and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void splashOpensStartScreenWhoseButtonsOpenLoginAndSignup() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // peek leaves the queue untouched, so the later TestSupport.next still finds the start
        // screen's intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Activity start = TestSupport.next(splash);
        assertEquals(MainActivity.class, start.getClass());

        start.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestSupport.started(start, LoginActivity.class));
        // started only peeks, so the log-in intent is removed here; otherwise the next check would
        // still see LoginActivity.
        shadowOf(start).getNextStartedActivity();
        start.findViewById(R.id.tvCreateAccount).performClick();
        assertTrue(TestSupport.started(start, SignupActivity.class));
    }
}
