/*
 * Robolectric tests that run the driver app's login screens end to end against a StubServer
 * started before each test, plus static helpers that LoginRulesTest and OrdersJobsTest reuse. Most
 * tests start the app from its launcher intent or from a texted deep link, type a phone number,
 * tap, and call AndroidHost.settle before asserting on views, stored prefs or the server's last
 * text. To inspect outgoing requests, a test calls spyOnWire before the requests it cares about
 * and then reads wire through sent, sentAll and jsonparams. The @After method removes the spy.
 */
package com.selbefen.driver.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.Eat24;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.activities.SmartLoginActivity;
import com.selbefen.driver.activities.SplashActivity;
import com.selbefen.driver.activities.TermsAndPrivacyActivity;
import com.selbefen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and login, push registration, the location-services report, close-app on Back, request errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Ten-digit number the stub server treats as a signed-up driver: requestLoginCode gets a text
     * for it, while 4155550199 of the same length gets the sign-up error.
     */
    static final String DANA = "4155550101";

    private StubServer server;

    @Before
    public void server() throws Exception {
        server = AndroidHost.startServer();
    }

    @After
    public void unspy() {
        // The interceptor list is static on BurritoClient, so a spy left in place would keep
        // filling wire during later tests, including tests in other classes.
        unspyWire();
    }

    // ---- helpers, also used by LoginRulesTest and LaunchTest

    /** The RPC requests as they leave the app (headers and form), newest last. */
    static final List<Request> wire = new CopyOnWriteArrayList<>();
    private static final Interceptor SPY = chain -> {
        // Recorded before proceed, so a request whose call then fails, for example against a
        // stopped server, is still in wire.
        wire.add(chain.request());
        return chain.proceed(chain.request());
    };

    /** Joins a spy to the app's client: the API set-up of app start (Eat24.initAPI) runs again with it. */
    static void spyOnWire() {
        // Cleared so that sent and sentAll only see requests made after this call.
        wire.clear();
        // Removing before adding keeps a single copy of the spy when this is called twice in a
        // row.
        BurritoClient.getInterceptors().remove(SPY);
        BurritoClient.getInterceptors().add(SPY);
        ((Eat24) RuntimeEnvironment.getApplication()).initAPI();
    }

    static void unspyWire() {
        // Removing a spy that was never added leaves the list as it was, so this is harmless after
        // tests that never spied.
        BurritoClient.getInterceptors().remove(SPY);
    }

    /** The last request of this RPC method that the app sent. */
    static Request sent(String method) {
        // Fails with the method's name, for example "driver.login not sent", rather than with an
        // index error.
        List<Request> all = sentAll(method);
        assertFalse(method + " not sent", all.isEmpty());
        return all.get(all.size() - 1);
    }

    /** The requests of this RPC method that the app sent, oldest first. */
    static List<Request> sentAll(String method) {
        List<Request> found = new ArrayList<>();
        for (Request r : wire) {
            // Matches on the path suffix and ignores the query, so a POST to .../rest/driver.login
            // counts for "driver.login".
            if (r.url().encodedPath().endsWith("/rest/" + method)) found.add(r);
        }
        return found;
    }

    static String jsonparams(Request r) {
        // Assumes a form-encoded body: any other body type throws ClassCastException, and a
        // request without a body fails on form.size().
        FormBody form = (FormBody) r.body();
        for (int i = 0; i < form.size(); i++) {
            // The first field named jsonparams wins; null means the form had none.
            if (form.name(i).equals("jsonparams")) return form.value(i);
        }
        return null;
    }

    static Activity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent a home-screen icon would send, so the app chooses its own first screen (login
        // or orders monitor).
        return AndroidHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity deepLink(String link) {
        return AndroidHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    static boolean shown(Activity a, int id) {
        // isShown is true only when the view and every ancestor are visible, so a hidden container
        // also hides its children here.
        return a.findViewById(id).isShown();
    }

    /** Types the phone and taps the login screen's button. */
    static void submit(Activity login, String phone) {
        text(login, R.id.act_login_phone_number).setText(phone);
        login.findViewById(R.id.act_login_login_button).performClick();
        // Lets the request and any posted UI work finish before callers assert on error text or
        // the server.
        AndroidHost.settle();
    }

    /** The whole login by hand: phone, then the link from the text, which logs in. */
    static void logIn(StubServer server, String phone) {
        submit(launcher(), phone);
        // lastText is the link the server texted to this phone; opening it completes the login.
        deepLink(server.lastText(phone));
    }

    static void storeSession(String phone, String code) {
        // The prefs a finished login leaves: driver 1 at restaurant 7001, the same restaurant the
        // texted links carry, so a screen can start as logged in without asking the server.
        SessionDataManager.setDriverId(1);
        SessionDataManager.setRestaurantId(7001);
        SessionDataManager.setPhone(phone);
        StoredData.putString(RuntimeEnvironment.getApplication(), "KEY_LOGIN_CODE", code);
    }

    static String part1Error(Activity login) {
        // The error text may wrap, and newlines are turned into spaces so assertions can compare a
        // single line.
        return text(login, R.id.act_login_error_notification_part1).getText().toString().replace('\n', ' ');
    }

    // ---- jobs

    @Test
    public void autoLoginAtLaunchOpensOrdersMonitor() {
        // After this the stored phone and code are in place, so the following launch skips the
        // login screen.
        logIn(server, DANA);
        // The next start of the app, with the stored phone and code
        assertTrue(launcher() instanceof OrdersMonitorActivity);
    }

    @Test
    public void deepLinkStoresCodeAndRestaurant() {
        // Restaurant 7001 and code 246810 go into prefs; the button then reads "Login" and no
        // longer asks for a code.
        Activity login = deepLink("eat24driver://7001/246810");

        assertTrue(login instanceof SmartLoginActivity);
        assertEquals("Login", text(login, R.id.act_login_button_text).getText().toString());
        assertEquals("246810", StoredData.getString(login, "KEY_LOGIN_CODE"));
        assertEquals(7001, StoredData.getInt(login, "KEY_RESTAURANT_ID"));
    }

    @Test
    public void requestLoginCode() {
        Activity login = launcher();

        // Five digits are rejected as malformed, while the ten-digit 4155550199 gets the server's
        // not-signed-up reply.
        submit(login, "41555");
        assertEquals("Oops! Make sure you entered the correct phone number.", part1Error(login));

        submit(login, "4155550199");
        assertEquals("You need to be signed up. Please contact your restaurant.", part1Error(login));

        submit(login, DANA);
        // The texted link carries the restaurant id as its host.
        assertTrue(server.lastText(DANA).startsWith("eat24driver://7001/"));
        assertTrue(shown(login, R.id.act_login_part2_container));
    }

    @Test
    public void resendCode() {
        Activity login = launcher();
        submit(login, DANA);
        String first = server.lastText(DANA);

        login.findViewById(R.id.act_login_resend_login_code2).performClick();
        AndroidHost.settle();

        // Resending texts a different link, which means a new code.
        assertNotEquals(first, server.lastText(DANA));
        assertTrue(shown(login, R.id.act_login_resend_success));
        assertFalse(shown(login, R.id.act_login_resend_progress));
    }

    @Test
    public void loginWithTextedCodeRegistersPushAndReportsLocation() {
        // Location is on
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The login screen registers for push at start; the stub gives ids prefixed "stub-regid-".
        Activity first = launcher();
        // The login screen registered for push at start
        String regid = StoredData.getString(first, "KEY_PUSH_REGID");
        assertTrue(regid.startsWith("stub-regid-"));
        // Spying only starts after the first launch, so wire holds only the login's requests.
        spyOnWire();

        submit(first, DANA);
        // The link logs in by itself, with the phone the code went to: this device has no number.
        assertTrue(deepLink(server.lastText(DANA)) instanceof OrdersMonitorActivity);
        // The registration id is sent as push_token inside the jsonparams form field of
        // driver.login.
        assertTrue(jsonparams(sent("driver.login")).contains("\"push_token\":\"" + regid + "\""));
        // The location-status report (ENABLED, was UNKNOWN): its prefs are written just before the POST
        assertEquals("ENABLED", StoredData.getString(first, "location_auth_status"));
        assertEquals("UNKNOWN", StoredData.getString(first, "prev_location_auth_status"));
    }

    @Test
    public void fiveTitleTapsTogglePilotMode() {
        // No toast after four taps and a switch on the fifth; five more taps switch back.
        Activity login = launcher();
        View title = login.findViewById(R.id.act_smart_login_driver_title);

        for (int i = 0; i < 4; i++) title.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        title.performClick();
        assertEquals("Switched to PILOT app", ShadowToast.getTextOfLatestToast());
        // The defaults passed to getBoolean are the opposite of what is expected, so each
        // assertion passes only if the key was actually written.
        assertTrue(StoredData.getBoolean(login, "KEY_DRIVER_PILOT", false));

        for (int i = 0; i < 5; i++) title.performClick();
        assertEquals("Switched to NORMAL app", ShadowToast.getTextOfLatestToast());
        assertFalse(StoredData.getBoolean(login, "KEY_DRIVER_PILOT", true));
    }

    @Test
    public void termsOfUseShowsServerTerms() {
        launcher().findViewById(R.id.act_login_terms_and_condition2).performClick();
        AndroidHost.settle();

        Activity terms = AndroidHost.top();
        assertTrue(terms instanceof TermsAndPrivacyActivity);
        WebView web = (WebView) terms.findViewById(R.id.frg_terms_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Driver Terms</h1>"));

        // The fragment's view made again, as when it comes back from the back stack, shows them too.
        FragmentManager fragments = ((FragmentActivity) terms).getSupportFragmentManager();
        Fragment fragment = fragments.getFragments().get(0);
        // Detach then attach, each with commitNow, destroy and rebuild the fragment's view
        // synchronously, so the lookup below finds a new WebView.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        AndroidHost.settle();
        web = (WebView) terms.findViewById(R.id.frg_terms_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Driver Terms</h1>"));
    }

    @Test
    public void refusedConnectionOnSecondScreenShowsDialog() {
        // Only the first launch binds the service, which the splash-screen start below relies on.
        launcher(); // the host binds Eat24Service on its first launch
        // The app started again from its icon: the splash screen (A) starts the login screen (B)
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AndroidHost.settle();
        Activity login = AndroidHost.top();
        // then Android stops the finished splash screen, B being on top
        splash.pause().stop().destroy();
        // With the server stopped, the login request fails to connect, which is what brings up the
        // dialog.
        server.stop();

        submit(login, DANA);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no connection dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Unable to connect. Please check your internet connection and try again.",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backOnOrdersMonitorAsksToClose() {
        // A stored session is enough for the monitor to open, with no login first.
        storeSession(DANA, "000000");
        Activity monitor = AndroidHost.launch(new Intent(RuntimeEnvironment.getApplication(), OrdersMonitorActivity.class));

        monitor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the monitor running; a second Back shows the dialog
        // again.
        dialog.findViewById(R.id.dlg_confirm_close_app_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(monitor.isFinishing());

        monitor.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dlg_confirm_close_app_yes).performClick();
        assertTrue(monitor.isFinishing());
    }
}
