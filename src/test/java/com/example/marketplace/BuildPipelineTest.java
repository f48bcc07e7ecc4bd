/*
 * Checks under Robolectric that the start layout inflates in a plain AppCompatActivity, and that
 * AppResources holds the same layout, id and style values as R.
 */
package com.example.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void layoutInflatesInThemedActivityAndIdsMatchAppResources() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.start);

        assertEquals(AppResources.layout.start, R.layout.start);
        assertEquals(AppResources.id.btnLogin, R.id.btnLogin);
        assertEquals(AppResources.style.Theme_OFL, R.style.Theme_OFL);
        // The view is looked up by the AppResources id, so a mismatched constant would find no
        // Button here.
        assertTrue(activity.findViewById(AppResources.id.btnLogin) instanceof Button);
    }
}
