package com.selbefen.driver.jobs;

import android.content.Intent;

import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.activities.SmartLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void server() throws Exception {
        AndroidHost.startServer();
    }

    @Test
    public void launcherWithoutSessionOpensLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selbefen.driver");
        assertTrue(AndroidHost.launch(launcher) instanceof SmartLoginActivity);
    }
}
