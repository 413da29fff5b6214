package com.selbefen.driver.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.R;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.activities.SmartLoginActivity;
import com.selbefen.driver.activities.SplashActivity;
import com.selbefen.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selbefen.driver.jobs.LoginJobsTest.DANA;
import static com.selbefen.driver.jobs.LoginJobsTest.launcher;
import static com.selbefen.driver.jobs.LoginJobsTest.part1Error;
import static com.selbefen.driver.jobs.LoginJobsTest.shown;
import static com.selbefen.driver.jobs.LoginJobsTest.storeSession;
import static com.selbefen.driver.jobs.LoginJobsTest.submit;
import static com.selbefen.driver.jobs.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private StubServer server;

    @Before
    public void server() throws Exception {
        server = AndroidHost.startServer();
    }

    /** Hides the shown error the way the driver does, by tapping the phone field. */
    private static void tapField(Activity login) {
        login.findViewById(R.id.act_login_phone_number).performClick();
        assertFalse(shown(login, R.id.act_login_error_notification_part1));
    }

    @Test
    public void phoneIsPrefilledFromDeviceAndMustBeTenDigitsFrom2To9() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+14155550101");

        Activity login = launcher();
        assertEquals(DANA, text(login, R.id.act_login_phone_number).getText().toString());

        for (String bad : new String[] {"", "415555010", "41555501011", "14155550101", "1415555010", "0415555010"}) {
            tapField(login);
            submit(login, bad);
            assertEquals(bad, "Oops! Make sure you entered the correct phone number.", part1Error(login));
        }
        // Nothing was sent, and the rejected numbers do not count as failed requests
        assertNull(server.lastText(DANA));
        submit(login, DANA);
        assertNotNull(server.lastText(DANA));
    }

    @Test
    public void afterThreeFailedRequestsTheButtonDoesNothing() {
        Activity login = launcher();
        for (int i = 0; i < 3; i++) {
            tapField(login);
            submit(login, "4155550199");
            assertEquals("You need to be signed up. Please contact your restaurant.", part1Error(login));
        }
        tapField(login);
        submit(login, DANA);
        assertNull(server.lastText(DANA));
        assertFalse(shown(login, R.id.act_login_error_notification_part1));
        assertFalse(shown(login, R.id.act_login_part2_container));

        // A new login screen starts counting again
        submit(launcher(), DANA);
        assertNotNull(server.lastText(DANA));
    }

    @Test
    public void autoLoginOnlyWhenTheServerSaysConnected() throws Exception {
        // A returning driver: a valid code from the server and the id of an earlier login are
        // stored, but the driver is not connected on the server (driver.isconnected says false)
        submit(launcher(), DANA);
        String link = server.lastText(DANA);
        storeSession(DANA, link.substring(link.lastIndexOf('/') + 1));

        // The splash screen opens the login screen, not the orders (which that screen's own
        // auto-login may reach later)
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = OrdersJobsTest.startedWithin(3000).get(0);
        assertEquals("logged in at launch although driver.isconnected said false",
                SmartLoginActivity.class.getName(), next.getComponent().getClassName());

        // Without auto-login, as after a logout, the Login button asks the server as well
        StoredData.putBoolean(RuntimeEnvironment.getApplication(), "KEY_AUTO_LOGIN", false);
        Activity login = AndroidHost.launch(next);
        submit(login, DANA);
        assertEquals("Oops! There was an issue logging in. Contact your manager for help.", part1Error(login));
        assertFalse(AndroidHost.top() instanceof OrdersMonitorActivity);
    }
}
