/*
 * Runs once per process as the Android application object, storing itself in static fields,
 * setting up Firebase, Crashlytics and a ViewPump interceptor that applies a default Calligraphy
 * font, then starting a single update check. isConnected, getCountryList and getNetworkCountryCode
 * all read the static context, so they only work after onCreate has run; before that the context
 * is null. getCountryList joins the JVM's available locales with a resource array of dial codes to
 * build a sorted list of countries that have both an uppercase ISO code and a dial code, each
 * listed once.
 */
package com.galsarex.android.ride_o;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.galsarex.android.ride_o.utils.AppUpdateHelper;
import com.galsarex.android.ride_o.utils.country.CountryDialCode;
import com.google.firebase.FirebaseApp;

import io.github.inflationx.viewpump.ViewPump;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class ApplicationGlobal extends Application {

    //context
    private static Context context;
    /**
     * Set in onCreate, so getInstance returns null if called before the application is created.
     */
    private static ApplicationGlobal instance;
    /**
     * Starts false on each new instance, so the update check in onCreate runs once per application
     * instance.
     */
    private boolean initialized;
    private AppUpdateHelper helper;

    // checks if internet is connected
    public boolean isConnected() {
        // Uses the static context rather than this, which is why onCreate must have assigned it
        // first.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here.
        return networkInfo != null && networkInfo.isConnected();
    }

    // creates list of country code from Resource Array
    public static ArrayList<CountryDialCode> getCountryList() {
        //Creates country name and ISO from Locale
        ArrayList<CountryDialCode> data = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        //Creates Dial code map from string array
        String[] rawDialCodes = context.getResources().getStringArray(R.array.country_codes_array);

        HashMap<String, String> countryDialCodeMap = new HashMap<>();
        for (String rawCode : rawDialCodes) {
            String[] splitCode = rawCode.split(",");
            // An entry such as "44,GB" becomes key "GB" and value "+44". Each entry needs at least
            // one comma, or index 1 throws, and this loop is outside the try below, so the
            // exception leaves the method. With a repeated ISO code, the later entry overwrites
            // the earlier one.
            countryDialCodeMap.put(splitCode[1].trim(), "+" + splitCode[0].trim());
        }

        for (Locale locale : locales) {
            // Any exception while handling one locale skips only that locale, and the loop
            // continues.
            try {
                String country = locale.getCountry();
                String countryName = locale.getDisplayCountry();
                // Language-only locales have an empty country and are dropped, and numeric region
                // codes such as "419" fail the uppercase-letters pattern. isCountryUnique is
                // needed because many locales share a region, such as en_GB and cy_GB.
                if (country.trim().length() > 0 && country.matches("[A-Z]*")
                        && isCountryUnique(data, country)) {
                    // getIdentifier returns 0 when no drawable has the lowercased code as its
                    // name, and the entry is still added with 0.
                    int flagResource = context.getResources()
                            .getIdentifier(country.toLowerCase(),"drawable", context.getPackageName());
                    // Countries with no dial-code entry in the resource array are left out of the
                    // list.
                    if (countryDialCodeMap.containsKey(country.toUpperCase())) {
                        CountryDialCode cd = new CountryDialCode(country, countryName, countryDialCodeMap.get(country), flagResource);
                        data.add(cd);
                    }
                }
            } catch (Exception ignored){

            }
        }
        // A CountryDialCode instance serves as the Comparator, so the order is whatever its
        // compare method defines.
        Collections.sort(data, new CountryDialCode());
        return data;
    }

    // checks if the country is not already in the list
    private static boolean isCountryUnique(ArrayList<CountryDialCode> list, String iso) {
        // Does a linear scan for each call, and returns true for an empty list.
        if (list.size() > 0) {
            for (CountryDialCode cdc : list) {
                if (cdc.isoCode.equals(iso)) {
                    return false;
                }
            }
        }
        return true;
    }

    // gets default country name
    public static String getDefaultCountryName(){
        // Uses the device's default locale and returns the country name in that locale's language.
        return Locale.getDefault().getDisplayCountry();
    }

    // gets network country code
    public static String getNetworkCountryCode() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can return an empty string when the device is not registered on a network.
        return manager.getNetworkCountryIso();
    }

    /*
     * @return ApplicationGlobal singleton instance
     */
    public static synchronized ApplicationGlobal getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can
        // be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are assigned before anything else in onCreate, so AppUpdateHelper and the
        // static helpers see a non-null context.
        instance = this;
        context = this;
        FirebaseApp.initializeApp(this);
        Fabric.with(this,new Crashlytics());
        final ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/avenir-next-regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        helper = new AppUpdateHelper(context);
        if (!initialized) {
            helper.checkForUpdates();
            initialized = true;
        }
    }
}
