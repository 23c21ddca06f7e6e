package com.galsarex.android.ride_o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsThroughTheApplicationAndShowsGo() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationGlobal);
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(View.VISIBLE, activity.btnGo.getVisibility());
    }
}
