package com.selbefen.driver.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.burritoclient.Eat24API;
import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.Eat24;
import com.selbefen.driver.R;
import com.selbefen.driver.activities.BetaBranchActivity;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.activities.SmartLoginActivity;
import com.selbefen.driver.services.Eat24Service;
import com.selbefen.driver.services.GcmIntentService;
import com.selbefen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beta branch switch, location upload and the location-services report. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static final String PHONE = "4155550101";

    private StubServer server;
    private Application app;
    // What the app sent ("<path> <decoded body>"), and a stand-in polling interval for the rule test.
    private final List<String> sent = new ArrayList<>();
    private volatile Integer interval;
    private volatile boolean orderLookupFails;

    @Before
    public void setUp() throws Exception {
        server = AndroidHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // The device's own number prefills the login field.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+1" + PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new process starts with the default 5-minute period (a static of the service).
        setPeriod(TimeUnit.MINUTES.toMillis(5));
        // The app's client, plus a recorder of the requests (Eat24.getApiConfig is open to tests).
        BurritoClient.reset();
        BurritoClient.configureWith(app, ((Eat24) app).getApiConfig().addInterceptor(chain -> {
            Request request = chain.request();
            if (orderLookupFails && request.url().encodedPath().endsWith("driver.orders.get")) {
                throw new IOException("offline");
            }
            Buffer body = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(body);
            }
            synchronized (sent) {
                sent.add(request.url().encodedPath() + " " + URLDecoder.decode(body.readUtf8(), "UTF-8"));
            }
            Response response = chain.proceed(request);
            if (interval == null || !request.url().encodedPath().endsWith("driver.location.set2")) {
                return response;
            }
            String json = response.body().string().replaceFirst("\"nextPollingInterval\":\\d+",
                    "\"nextPollingInterval\":" + interval);
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), json)).build();
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        BurritoClient.reset();
        setPeriod(TimeUnit.MINUTES.toMillis(5));
    }

    // The branch list, a branch and "Live" log out, and the next logins use its hosts.
    @Test
    public void betaBranchChoiceLogsOutAndSetsTheNextLoginsHost() {
        login();
        Activity beta = AndroidHost.launch(new Intent(app, BetaBranchActivity.class));
        GridView grid = (GridView) beta.findViewById(R.id.act_beta_branch_list);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("develop", branchName(grid, 0));
        assertEquals("release-2.3", branchName(grid, 2));
        assertEquals(View.GONE, beta.findViewById(R.id.act_beta_branch_live).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AndroidHost.settle();
        assertTrue(AndroidHost.top() instanceof SmartLoginActivity);
        // The next login goes to the branch, and so does the next start's auto-login.
        assertSame("not Eat24API.BETA_HOST", Eat24API.BETA_HOST, Eat24API.HOST);
        click(R.id.act_login_login_button);
        assertTrue(LoginJobsTest.launcher() instanceof OrdersMonitorActivity);
        // With driver.server both hosts name the stand-in, so only the object tells them apart.
        assertSame("not Eat24API.BETA_HOST", Eat24API.BETA_HOST, Eat24API.HOST);
        assertEquals("develop", Eat24API.BETA_BRANCH);

        beta = AndroidHost.launch(new Intent(app, BetaBranchActivity.class));
        grid = (GridView) beta.findViewById(R.id.act_beta_branch_list);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.itm_beta_branch_indicator).getVisibility());
        beta.findViewById(R.id.act_beta_branch_live).performClick();
        AndroidHost.settle();
        assertTrue(AndroidHost.top() instanceof SmartLoginActivity);
        assertSame("not Eat24API.LIVE_HOST", Eat24API.LIVE_HOST, Eat24API.HOST);
        click(R.id.act_login_login_button);
        assertTrue(LoginJobsTest.launcher() instanceof OrdersMonitorActivity);
        assertSame("not Eat24API.LIVE_HOST", Eat24API.LIVE_HOST, Eat24API.HOST);
    }

    // With My Orders, positions are sent; the next run follows the server's 60 s.
    @Test
    public void positionsAreSentAtTheServersPollingInterval() {
        login();
        position(37.10);
        idle(300);
        assertEquals(1, locationsSent().size());
        assertTrue(locationsSent().get(0), locationsSent().get(0).contains("\"lat\":37.1,"));

        position(37.20);
        idle(59);
        assertEquals(1, locationsSent().size());
        idle(1);
        assertEquals(2, locationsSent().size());
        assertTrue(locationsSent().get(1).contains("\"lat\":37.2,"));

        // An unchanged position is not sent, but polling goes on.
        idle(60);
        assertEquals(2, locationsSent().size());
        position(37.30);
        idle(60);
        assertEquals(3, locationsSent().size());
    }

    // Rule: only an interval above 5 s replaces the period.
    @Test
    public void pollingIntervalOfFiveSecondsOrLessIsIgnored() {
        interval = 5;
        login();
        position(37.10);
        idle(300);
        assertEquals(1, locationsSent().size());
        position(37.20);
        idle(299);
        assertEquals(1, locationsSent().size());
        interval = 6;
        idle(1);
        assertEquals(2, locationsSent().size());
        position(37.30);
        idle(6);
        assertEquals(3, locationsSent().size());
    }

    // Rule: a failed order lookup after tracking has stopped does not start the location runs again.
    @Test
    public void failedOrderLookupLeavesStoppedTrackingOff() {
        login();
        position(37.10);
        idle(300);
        assertEquals(1, locationsSent().size());

        // The driver is disconnected, which stops tracking; then an order push's lookup fails.
        orderLookupFails = true;
        LocalBroadcastManager pushes = LocalBroadcastManager.getInstance(app);
        pushes.sendBroadcast(new Intent(GcmIntentService.LOCAL_INTENT_FILTER).putExtra(GcmIntentService.KEY_DRIVER_ID, 1));
        AndroidHost.settle();
        pushes.sendBroadcast(new Intent(GcmIntentService.LOCAL_INTENT_FILTER).putExtra(GcmIntentService.KEY_ORDER_ID, 50001));
        AndroidHost.settle();
        position(37.20);
        idle(600);
        assertEquals(1, locationsSent().size());
    }

    // A location mode change is recorded and reported only when logged in and changed.
    @Test
    public void locationModeChangeIsReportedOnlyWhenLoggedInAndChanged() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        modeChanged(manager, false);
        assertEquals("", prefs("location_auth_status"));

        login();
        // The login reports the current status.
        assertEquals("DISABLED", prefs("location_auth_status"));
        assertEquals("UNKNOWN", prefs("prev_location_auth_status"));

        modeChanged(manager, true);
        assertEquals("ENABLED", prefs("location_auth_status"));
        assertEquals("DISABLED", prefs("prev_location_auth_status"));
        assertEquals("ENABLED", prefs("location_auth_status_change"));

        // The same mode again: nothing is written (a report would store prev ENABLED).
        modeChanged(manager, true);
        assertEquals("DISABLED", prefs("prev_location_auth_status"));
    }

    /** Logs driver 1 in as the driver does: a code by text message, then its link. */
    private void login() {
        LoginJobsTest.launcher();
        click(R.id.act_login_login_button);
        LoginJobsTest.deepLink(server.lastText(PHONE));
        assertTrue(AndroidHost.top() instanceof OrdersMonitorActivity);
    }

    private static void click(int id) {
        AndroidHost.top().findViewById(id).performClick();
        AndroidHost.settle();
    }

    private static String branchName(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.itm_beta_branch_name)).getText().toString();
    }

    private void position(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(-122.40);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis() + (long) (lat * 1000));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Lets the app's clock run, then waits for the replies. */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AndroidHost.settle();
    }

    private void modeChanged(LocationManager manager, boolean enabled) {
        shadowOf(manager).setLocationEnabled(enabled);
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        AndroidHost.settle();
    }

    private String prefs(String key) {
        return app.getSharedPreferences(Eat24.SPREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    private List<String> locationsSent() {
        List<String> found = new ArrayList<>();
        synchronized (sent) {
            for (String s : sent) {
                if (s.contains("driver.location.set2")) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    private static void setPeriod(long ms) throws Exception {
        Field period = Eat24Service.class.getDeclaredField("CONTROLLED_UPDATE_PERIOD");
        period.setAccessible(true);
        period.setLong(null, ms);
    }
}
