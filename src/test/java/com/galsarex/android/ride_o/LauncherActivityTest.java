/*
 * Starts the app's launcher screen under Robolectric's full lifecycle and checks that btnGo is
 * visible both by its own flag and through its parents. It then renders the laid-out decor view
 * into a bitmap and writes it out as a PNG file.
 */
package com.galsarex.android.ride_o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stand-ins up on their sample data, the app started through its own
 * Application, the launcher screen drawn to target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

    @Test
    public void startsThroughTheApplicationAndShowsGo() throws IOException {
        Stand.reset();
        // Checks that Robolectric created the manifest's Application class, so the app's own
        // start-up code ran before the activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationGlobal);
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(View.VISIBLE, activity.btnGo.getVisibility());
        // isShown goes beyond the VISIBLE check: it is false if any ancestor is hidden or the view
        // is not attached to a window.
        assertTrue(activity.btnGo.isShown());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launcher.png");
        // mkdirs creates the folder when it is missing; its result is ignored because it also
        // returns false when the folder already exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
