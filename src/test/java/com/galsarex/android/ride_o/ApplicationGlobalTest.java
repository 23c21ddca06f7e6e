/*
 * Tests the update check that ApplicationGlobal runs at start-up, under Robolectric. Each start
 * writes a properties file holding parent_play_store_version_code and points the
 * ride_o.remote_config system property at it. It then runs a fresh Application through
 * attachBaseContext and onCreate, drains the main looper and inspects which activity was started.
 * A served code of 2 starts UpdateAppActivity, while a code of 1 or a failed fetch starts nothing.
 * setUp resets the shared singletons before each test, and tearDown clears the property so later
 * starts have no config file.
 */
package com.galsarex.android.ride_o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galsarex.android.ride_o.home.UpdateAppActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationGlobalTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Stand.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("ride_o.remote_config");
    }

    @Test
    public void newerRemoteVersionOpensTheUpdateScreenAndItsStorePage() throws IOException {
        startWithRemoteVersion("2");
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());

        // The captured intent is replayed into a real activity, so the click goes through the
        // ButterKnife binding rather than calling the handler directly.
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, update).setup().get();
        screen.findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected id is the test application's package name, because the store link is built
        // from getPackageName().
        assertEquals("https://play.google.com/store/apps/details?id=com.galsarex.android.ride_o",
                store.getDataString());
    }

    @Test
    public void failedFetchOrEqualVersionOpensNothing() throws IOException {
        // This test's own start ran with no remote config file, so its fetch failed.
        Stand.idle();
        // The idle above runs any callback still pending from the failed fetch, so an empty queue
        // here means nothing was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        startWithRemoteVersion("1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A new process start: a fresh ApplicationGlobal whose remote config serves the given version code. */
    private void startWithRemoteVersion(String versionCode) throws IOException {
        // TemporaryFolder.newFile throws if the name already exists, so each test can call this
        // helper only once.
        File config = folder.newFile("remote_config.properties");
        Files.write(config.toPath(), ("parent_play_store_version_code=" + versionCode + "\n").getBytes());
        System.setProperty("ride_o.remote_config", config.getPath());
        ApplicationGlobal started = new ApplicationGlobal();
        // attachBaseContext comes first, as the platform orders it, so onCreate runs with a
        // working base context.
        started.attachBaseContext(app.getBaseContext());
        started.onCreate();
        // The fetch result arrives through the main looper, so it is idled before callers look for
        // a started activity.
        Stand.idle();
    }
}
