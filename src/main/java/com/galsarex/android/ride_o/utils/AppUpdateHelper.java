/*
 * Compares the installed version code with a version code published through Firebase Remote
 * Config, and opens UpdateAppActivity when the published one is higher. The constructor reads the
 * installed code once. checkForUpdates fetches and activates the config asynchronously and makes
 * the comparison in its completion listener.
 */
package com.galsarex.android.ride_o.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.home.UpdateAppActivity;
import com.galsarex.android.ride_o.model.event.FlagEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateHelper {

    private Context context;
    private int versionCode;

    public AppUpdateHelper(Context context) {
        this.context = context;

        // If the package lookup fails, versionCode stays 0, so any published code above 0 leads to
        // the update screen.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            Log.d("AppUpdateHelper", "AppUpdateHelper: current version code: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateScreen() {
        // The event is posted sticky before the activity starts, so a subscriber that registers in
        // the new activity still receives it. NEW_TASK is required because the context may not be
        // an Activity.
        EventBus.getDefault().postSticky(new FlagEvent(true));
        Intent i = new Intent(context, UpdateAppActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void checkForUpdates() {

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Within this many seconds of the last fetch, cached values may be returned instead of
        // contacting the server.
        long cacheExpiration = 3600; // 1 hour in seconds.

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("AppUpdateHelper", "checkForUpdates: remoteConfig fetch success");
                        mFirebaseRemoteConfig.activate();

                        int latestVersionCode = Integer.valueOf(mFirebaseRemoteConfig.getString("parent_play_store_version_code"));
                        Log.d("AppUpdateHelper", "AppUpdateHelper: latest versionCode: " + latestVersionCode);

                        // For example, a published "42" against an installed 41 shows the update
                        // screen; an installed 42 or higher does nothing.
                        if (latestVersionCode > versionCode) {
                            showUpdateScreen();
                        }
                    } else {
                        Log.d("AppUpdateHelper", "checkForUpdates: remoteConfig fetch failed");
                    }
                });

    }
}
