package com.galsarex.android.ride_o;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.ApiClient;
import com.galsarex.android.ride_o.data_manager.api.LoginRequest;
import com.galsarex.android.ride_o.data_manager.api.LoginResponse;
import com.galsarex.android.ride_o.home.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import ride_o.server.RideOApiServer;

/** Test support: the stand-ins back at their sample data, the main looper run until a condition holds. */
public final class Stand {
    public static final String DIAL = "+91";
    public static final String MOBILE = "9876543210";
    public static final String FIRST_KEY = "school-1-passenger-101";

    private Stand() {
    }

    /**
     * The API stand-in and the database back at their sample data, nobody signed in, and the
     * process-wide singletons that outlive one test's Application (prefs, event bus, database
     * tree and its listeners, remote config) made anew.
     */
    public static RideOApiServer reset() {
        RideOApiServer server = RideOApiServer.start();
        server.reset();
        FirebaseAuth.getInstance().signOut();
        clear(SharedPrefHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
        clear(FirebaseDatabase.class, "instance");
        clear(FirebaseRemoteConfig.class, "instance");
        set(DebouncingOnClickListener.class, "enabled", true);
        return server;
    }

    private static void clear(Class<?> type, String staticField) {
        set(type, staticField, null);
    }

    private static void set(Class<?> type, String staticField, Object value) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (work from Rx threads arrives through it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The bus's or the school's side of the database writes a value. */
    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code in the last SMS line the auth stand-in wrote, or null. */
    public static String smsCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("SMS".equals(item.tag)) {
                code = item.msg.replaceAll(".*(\\d{6})\\D*$", "$1");
            }
        }
        return code;
    }

    /** A parent signed in the way LoginActivity leaves it: Firebase user, server token, passenger keys. */
    public static void signIn() {
        AtomicReference<String> verification = new AtomicReference<>();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(DIAL + MOBILE, 60, java.util.concurrent.TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(com.google.firebase.FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verification.set(id);
                    }
                });
        await(() -> verification.get() != null);
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verification.get(), smsCode()));
        await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        LoginResponse login = ApiClient.getApi()
                .login(new LoginRequest(DIAL, MOBILE, FirebaseAuth.getInstance().getCurrentUser().getUid()))
                .toBlocking().first().body();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance();
        prefs.setAuthToken(login.getAuthToken());
        prefs.setPassengers(login.getPassengers());
        prefs.setName(login.getParentName());
        prefs.setParentId(login.getParentId());
    }

    /** MainActivity of a signed-in parent, once the profile answer has built its passenger pager. */
    public static MainActivity main() {
        signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vpPassengerInfo);
        await(() -> pager.getAdapter() != null);
        return main;
    }

    /** Taps a drawer item (R.id.nav_action_...). */
    public static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        idle();
    }
}
