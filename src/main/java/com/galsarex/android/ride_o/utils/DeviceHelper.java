/*
 * Static helpers for device and app details. They read the installed version name and code from
 * the package manager through the ApplicationGlobal instance, check whether the SIM is ready, and
 * place a phone call when the permission is already granted.
 */
package com.galsarex.android.ride_o.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galsarex.android.ride_o.ApplicationGlobal;

import androidx.core.content.ContextCompat;

public class DeviceHelper {

    public static String getAppVersionName() {
        PackageInfo packageInfo = null;
        try {
            Log.d("DeviceHelper", "getAppVersion: " + ApplicationGlobal.getInstance());
            packageInfo = ApplicationGlobal.getInstance().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ApplicationGlobal.getInstance().getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "1.0" when the package lookup failed.
        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return "1.0";
        }
    }

    public static String getAppVersionCode() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ApplicationGlobal.getInstance().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ApplicationGlobal.getInstance().getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return String.valueOf(packageInfo.versionCode);
        } else {
            // The code is returned as text, with "0000" when the lookup failed.
            return "0000";
        }
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Any state other than ready, such as absent, locked or unknown, yields false.
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    public static void callNumber(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The number is appended to the tel: scheme exactly as given.
        callIntent.setData(Uri.parse("tel:" + number));

        // Without the CALL_PHONE grant the method returns silently: no call is placed, no
        // permission is asked for, and the caller is not told.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            context.startActivity(callIntent);
        }
    }
}
