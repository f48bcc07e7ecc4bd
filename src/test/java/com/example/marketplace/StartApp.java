/*
 * Boots the app under Robolectric for a look at its first screen. It loads stubs/stub-data.json
 * into StubStore, starts a local GreenMail SMTP server and the MailApi server, and publishes their
 * addresses as system properties. It then builds SplashActivity, advances the main looper 2
 * seconds so the splash starts its next screen, and builds that screen. It prints the screen's
 * class and visible texts; only in native graphics mode does it lay out the window at 480 by 800
 * and write a PNG. TestSupport reuses next and shown, so every test opens screens the same way.
 */
package com.example.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.StubStore;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.MailApi;

/**
 * The start (not a test of behaviour; run with {@code mvn test -Dtest=StartApp}): runs the launcher in
 * Robolectric, the app's host here, with the stand-ins' data file and the mail stand-ins, lets the
 * splash pass, prints the screen on show and its texts and, with Robolectric's native graphics
 * ({@code -Drobolectric.graphicsMode=NATIVE}, which has no Linux Arm library), saves a screenshot to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Shared by the whole JVM: once set, later startMailStandIns calls do nothing, so every test
     * shares one server and one set of properties.
     */
    static GreenMail smtp;

    /** Starts the SMTP and mail REST stand-ins on this machine and points the app's settings at them. */
    static void startMailStandIns() throws Exception {
        if (smtp == null) {
            // dynamicPort takes a free port instead of the fixed test port, so the real port is
            // read back from the running server when the property is set.
            smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
            // With authentication disabled, the server does not ask the app for credentials that
            // match a GreenMail user.
            smtp.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
            smtp.start();
            System.setProperty("marketly.smtp.host", "127.0.0.1");
            System.setProperty("marketly.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            // MailApi.start() supplies the base address, and the send path is appended to it.
            System.setProperty("marketly.mail.api", MailApi.start() + "/api/v1.0/email/send");
        }
    }

    /** The activity that {@code from} started last, created and shown as the system would. */
    static Activity next(Activity from) {
        return shown(from).get();
    }

    /** The controller of the activity that {@code from} started last, created and shown as the system would. */
    static ActivityController<? extends Activity> shown(Activity from) {
        // getNextStartedActivity removes the intent it returns from the started queue, so each
        // call opens a different launch. If nothing was started, the intent is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = shadowOf(intent).getIntentClass().asSubclass(Activity.class);
        // Building with the intent lets the new screen read its extras. setup runs create, start,
        // resume and makes the window visible.
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        // Runs callbacks the screen posted while starting, such as data listeners, before the
        // caller inspects it.
        ShadowLooper.idleMainLooper();
        return next;
    }

    @Test
    public void start() throws Exception {
        try (InputStream data = new FileInputStream("stubs/stub-data.json")) {
            StubStore.load(data);
        }
        startMailStandIns();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on after 2 seconds; StartJobTest checks that nothing is started at 1.9
        // seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity screen = next(splash);

        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        // Drawing needs Robolectric's native graphics, so otherwise the printed texts are the only
        // output.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }

        // Without an explicit measure and layout the decor view may have no size and draw nothing.
        // This fixes it at 480 by 800 pixels, the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the views depth-first in child order. A view that is INVISIBLE or GONE skips its whole
     * subtree, and empty texts are left out. Each text goes on its own indented line, for example
     * "Screen: MainActivity" followed by "\n  Log in".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
