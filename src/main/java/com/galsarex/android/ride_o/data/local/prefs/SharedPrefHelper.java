/*
 * Stores app settings as key-value pairs (auth token, parent id, name, fcm_id, badge count, a
 * passenger set and a push-notification flag) in one private preferences file named
 * global_shared_pref, opened from the application object. Callers normally go through getInstance,
 * which lazily creates one shared helper on first use. Every setter writes with apply(), so later
 * getters see the new value at once while the disk write runs in the background.
 */
package com.galsarex.android.ride_o.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galsarex.android.ride_o.ApplicationGlobal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefHelper {

    private static SharedPreferences prefs;
    private static SharedPrefHelper instance;
    private static String fcmIdKey = "fcm_id";

    public SharedPrefHelper() {
        // Runs on every construction and reassigns the static prefs field, so all instances read
        // and write the same file.
        prefs = ApplicationGlobal.getInstance().getSharedPreferences("global_shared_pref", Context.MODE_PRIVATE);
    }

    public static SharedPrefHelper getInstance() {
        if (instance == null)
            instance = new SharedPrefHelper();
        return instance;
    }

    public void setAuthToken(String authtoken) {
        prefs.edit().putString("authToken", authtoken).apply();
    }


    public int getBadge() {
        // Returns -1 when no badge has been stored, so "never set" can be told apart from a stored
        // 0.
        return prefs.getInt("badge", -1);
    }

    public void setParentId(String parentId) {
        prefs.edit().putString("parent_id", parentId).apply();
    }



    public void setName(String name) {
        prefs.edit().putString("name", name).apply();
    }

    public String getName() {
        // Like the other string getters here, yields "" rather than null when the key is absent.
        return prefs.getString("name", "");
    }

    public Set<String> getPassengers() {
        // Returns null, not an empty set, until setPassengers has run once.
        return prefs.getStringSet("passengers", null);
    }

    public boolean isPushNotEnabled() {
        // Defaults to true, so push notifications count as on until setPushNotState(false) is
        // stored.
        return prefs.getBoolean("push_not", true);
    }


    public String getAuthToken() {
        return prefs.getString("authToken", "");
    }



    public void setFcmId(String fcmId) {
        prefs.edit().putString(fcmIdKey, fcmId).apply();
    }

    public String getFcmId() {
        return prefs.getString(fcmIdKey, "");
    }


    public String getParentId() {
        return prefs.getString("parent_id", "");
    }

    public void setBadge(int badge) {
        prefs.edit().putInt("badge", badge).apply();
    }



    public void setPassengers(ArrayList<String> passengers) {
        // The HashSet drops duplicates and order: ["a","b","a"] is stored and read back as just a
        // and b, in no fixed order. A null list throws here before anything is written.
        Set<String> set = new HashSet<>(passengers);
        prefs.edit().putStringSet("passengers", set).apply();
    }


    public void setPushNotState(boolean isEnabled) {
        Log.d("SharedPrefHelper", "setPushNotState: setPushNotState :" + isEnabled);
        prefs.edit().putBoolean("push_not", isEnabled).apply();
    }


}
