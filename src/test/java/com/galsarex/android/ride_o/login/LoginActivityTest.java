/*
 * Robolectric tests for the launcher and phone login, run against Stand and its RideOApiServer,
 * which serves requests through a MockWebServer. The full path runs: launcher Go, then country
 * choice, number check by the server, the SMS code read back through Stand.smsCode() into six
 * boxes, the login call, and finally MainActivity. answer() overrides single API paths by swapping
 * in a dispatcher that wraps the server's own, and tearDown puts the original back. Without that
 * restore, later tests would keep getting the overridden replies.
 */
package com.galsarex.android.ride_o.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsarex.android.ride_o.LauncherActivity;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.home.MainActivity;
import com.galsarex.android.ride_o.utils.country.CountryDialCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import ride_o.server.RideOApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private RideOApiServer server;
    /**
     * The server's original dispatcher, captured by the first answer() call; it stays null when a
     * test overrides nothing.
     */
    private Dispatcher standIn;

    @Before
    public void setUp() {
        server = Stand.reset();
    }

    @After
    public void tearDown() {
        if (standIn != null) {
            // Restoring the original dispatcher keeps one test's canned replies from leaking into
            // the next.
            ReflectionHelpers.<MockWebServer>getField(server, "server").setDispatcher(standIn);
        }
    }

    @Test
    public void registeredNumberAndSmsCodeReachMainActivity() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.btnGo).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TextView dial = login.findViewById(R.id.tvMobileCode);
        // The country picker gets its click listener only after the country list loads, so
        // clicking earlier would do nothing.
        Stand.await(() -> login.findViewById(R.id.llSpinner).hasOnClickListeners());
        login.findViewById(R.id.llSpinner).performClick();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the entry whose isoCode is IN, which sets the dial code to +91.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("IN".equals(((CountryDialCode) countries.getAdapter().getItem(i)).isoCode)) {
                shadowOf(countries).performItemClick(i);
            }
        }
        assertEquals("+91", dial.getText().toString());

        enterNumber(login, Stand.MOBILE);
        Stand.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.btnGo).getVisibility());
        TextView resend = login.findViewById(R.id.tvResendOtp);
        // While the countdown runs, the resend link is not clickable.
        assertTrue(resend.getText().toString().startsWith("Send a new code in "));
        assertTrue(!resend.isClickable());

        typeCode(login, Stand.smsCode());
        Stand.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged In successfully", ShadowToast.getTextOfLatestToast());
        // The stored auth token is one the server still accepts, and both profile passengers were
        // saved.
        assertTrue(server.isTokenLive(SharedPrefHelper.getInstance().getAuthToken()));
        assertEquals(2, SharedPrefHelper.getInstance().getPassengers().size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void numberIsCheckedBeforeTheServerIsAsked() {
        LoginActivity login = loginInIndia();
        // An empty number, one that is too short and one with a dash each get their own toast.
        enterNumber(login, "");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        enterNumber(login, "98765");
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());
        enterNumber(login, "98765-43210");
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request is refused with a toast, and neither the progress
        // bar nor the code boxes appear.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enterNumber(login, Stand.MOBILE);
        assertEquals(login.getString(R.string.no_connectivity), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.llOtp).getVisibility());
    }

    @Test
    public void unregisteredNumberIsRefusedByTheServer() {
        LoginActivity login = loginInIndia();
        enterNumber(login, "9000000001");
        Stand.await(() -> "This phone number is not registered with us".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.llOtp).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        // A refused number gets no SMS code issued.
        assertEquals(null, Stand.smsCode());
    }

    @Test
    public void wrongCodeDoesNotSignIn() {
        LoginActivity login = loginInIndia();
        enterNumber(login, Stand.MOBILE);
        Stand.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);
        String code = Stand.smsCode();
        // Picks a six-digit code that is sure to differ from the real one: 111111 if the real code
        // is 000000, otherwise 000000.
        typeCode(login, code.equals("000000") ? "111111" : "000000");
        Stand.await(() -> "You entered a wrong otp".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A failed sign-in leaves the saved auth token empty.
        assertEquals("", SharedPrefHelper.getInstance().getAuthToken());
    }

    @Test
    public void numberFirebaseRefusesKeepsTheCodeBoxesClosed() {
        // The server takes the number typed with its country code; Firebase refuses "+91+919876543210".
        answer("user/check/phone/number/", new MockResponse().setResponseCode(200).setBody("{}"));
        LoginActivity login = loginInIndia();
        enterNumber(login, "+91" + Stand.MOBILE);
        Stand.await(() -> "The format of the phone number provided is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.llOtp).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnGo).getVisibility());
    }

    @Test
    public void failedServerLoginIsShown() {
        LoginActivity login = loginInIndia();
        enterNumber(login, Stand.MOBILE);
        Stand.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);
        // A literal null body from the login call counts as failure, and the waiting dialog
        // closes.
        answer("user/login/", new MockResponse().setResponseCode(200).setBody("null"));
        typeCode(login, Stand.smsCode());
        Stand.await(() -> "Can't login ! Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This second answer() replaces the null reply, since every override falls back to the
        // original dispatcher, not to an earlier override.
        answer("user/login/", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ((EditText) login.findViewById(R.id.etOtpSix)).setText(Stand.smsCode().substring(5));
        Stand.await(() -> "Failed to connect to Ride-O".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefHelper.getInstance().getAuthToken());
    }

    @Test
    public void signedInUserSkipsTheLauncher() {
        // An existing sign-in makes the launcher go straight to MainActivity and finish.
        Stand.signIn();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /** A login screen, its country list loaded, on a phone whose network is in India: +91 comes first. */
    private static LoginActivity loginInIndia() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The network country decides which dial code the login screen preselects.
        shadowOf(telephony).setNetworkCountryIso("in");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Stand.await(() -> login.findViewById(R.id.llSpinner).hasOnClickListeners());
        assertEquals("+91", ((TextView) login.findViewById(R.id.tvMobileCode)).getText().toString());
        return login;
    }

    /** The API stand-in answers the call (its path under the API) with this reply until the test ends. */
    private void answer(String call, MockResponse reply) {
        MockWebServer web = ReflectionHelpers.getField(server, "server");
        // Only the first call records the dispatcher, so each override wraps the server's own
        // dispatcher; a later answer() drops any earlier override.
        if (standIn == null) {
            standIn = web.getDispatcher();
        }
        Dispatcher others = standIn;
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Matching is by path suffix, and any other request gets the server's normal
                // reply.
                return request.getPath().endsWith(call) ? reply : others.dispatch(request);
            }
        });
    }

    /**
     * Sets the number, presses Go and idles so the check and any toast are done before the test
     * asserts.
     */
    private static void enterNumber(LoginActivity login, String number) {
        ((EditText) login.findViewById(R.id.etNumber)).setText(number);
        login.findViewById(R.id.btnGo).performClick();
        Stand.idle();
    }

    /**
     * Puts one character of the code in each of the six boxes in order, so the code must have at
     * least six characters or substring throws.
     */
    private static void typeCode(LoginActivity login, String code) {
        int[] boxes = {R.id.etOtpOne, R.id.etOtpTwo, R.id.etOtpThree, R.id.etOtpFour, R.id.etOtpFive, R.id.etOtpSix};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }
}
