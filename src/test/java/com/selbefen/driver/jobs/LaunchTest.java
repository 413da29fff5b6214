package com.selbefen.driver.jobs;

import android.app.Application;
import android.content.Intent;

import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.burritoclient.Eat24API;
import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.Installation;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.activities.SmartLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void server() throws Exception {
        AndroidHost.startServer();
    }

    @After
    public void unspy() {
        LoginJobsTest.unspyWire();
    }

    @Test
    public void launcherWithoutSessionOpensLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selbefen.driver");
        assertTrue(AndroidHost.launch(launcher) instanceof SmartLoginActivity);
    }

    @Test
    public void appStartSendsItsHeadersAndTheStoredSid() {
        Application app = RuntimeEnvironment.getApplication();
        // A session id stored by an earlier run; the API set-up of app start runs with it
        Eat24API.currentSid = null;
        StoredData.saveSid(app, "S-earlier");
        LoginJobsTest.spyOnWire();
        // A stored session makes the launch ask driver.isconnected
        LoginJobsTest.storeSession(LoginJobsTest.DANA, "000000");

        LoginJobsTest.launcher();

        Request r = LoginJobsTest.sent("driver.isconnected");
        assertEquals(Installation.id(app), r.header("X-EII"));
        assertTrue(r.header("User-Agent").startsWith("Driver/Android/2.2.4/35/"));
        assertTrue(LoginJobsTest.jsonparams(r).startsWith("{\"sid\":\"S-earlier\""));
    }
}
