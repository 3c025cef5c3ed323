/*
 * Checks that ScreenShotActivity asks for screen capture as soon as it launches and gives up when
 * no usable capture comes back. Each pass builds a fresh activity, takes the activity-for-result
 * request it made and answers it. Every pass must end with a failure toast and the activity
 * finishing.
 */
package com.drabenia.customnavbar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.device.ToastHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {
    @Before
    public void setUp() {
        // The helper's static toast is cleared, so a toast kept from an earlier test cannot pass
        // for the one checked here.
        ReflectionHelpers.setStaticField(ToastHelper.class, "toast", null);
    }

    @Test
    public void asksForScreenCaptureAndClosesWhenNoCaptureIsGiven() {
        // The platform's own capture intent supplies the component the request must target.
        Intent capture = ((MediaProjectionManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Two answers are tried, paired by index with the codes: cancelled with no data, and OK
        // with an empty intent that holds no capture data; both must fail the same way with
        // request code 1.
        Intent[] answers = {null, new Intent()};
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < codes.length; i++) {
            ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1, asked.requestCode);
            assertEquals(capture.getComponent().getClassName(), asked.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(asked.intent, codes[i], answers[i]);
            assertEquals("Screenshot failed", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }
}
