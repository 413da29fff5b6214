/*
 * Decides on each resume whether a stored driver can be logged back in automatically or must go to
 * the login screen. onResume first reads any deep-link data from the launching intent, which may
 * save a restaurant id and login code, then loads the stored phone and code and chains three
 * requests: a connection check, the login itself and a lookup of whether the all-orders tab should
 * be hidden. Each request starts the next only from its success callback. A missing value or a
 * failure in the first two steps opens SmartLoginActivity and finishes this screen, while the tab
 * lookup reaches OrdersMonitorActivity whether it succeeds or fails.
 */
package com.selbefen.driver.activities;

import android.net.Uri;
import android.os.Bundle;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.Eat24API;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.driver.Eat24;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.requests.DriverHideAllOrders;
import com.selbefen.driver.requests.DriverIsConnected;
import com.selbefen.driver.requests.DriverLogin;
import com.selbefen.driver.serializables.DriverData;

import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Login code from the first path segment of a deep link; it is also saved under
     * KEY_LOGIN_CODE, which is where onResume reads it back.
     */
    private String token;
    /**
     * Restaurant id parsed from a deep link's host; driverLogin reads the id from
     * SessionDataManager rather than from this field.
     */
    private int restaurant_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setNavigationDrawerDisabled();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both stay null unless found in storage, and the connection check runs only when neither
        // is null.
        String phone = null, code = null;

        // Runs before the stored values are read, so a code delivered by a deep link is already
        // saved and used in this same pass.
        parseSchemaData();

        // With no beta branch stored, auto-login is forced on every resume, so the branch below
        // that reports auto-login as false can only be reached while a beta branch is set.
        if (StoredData.getString(this, "KEY_BETA_BRANCH").isEmpty()) {
            StoredData.putBoolean(this, "KEY_WAITING_FOR_DRIVER_TOKEN", false);
            StoredData.putBoolean(this, "KEY_AUTO_LOGIN", true);
        }

        if (StoredData.getBoolean(this, "KEY_AUTO_LOGIN", false)) {

            if (StoredData.contains(this, "KEY_DRIVER_PHONE_NUMBER")) {
                phone = StoredData.getString(this, "KEY_DRIVER_PHONE_NUMBER");
                Eat24Logger.e(TAG, "phone:  " + phone);
            }

            if (StoredData.contains(this, "KEY_LOGIN_CODE")) {
                code = StoredData.getString(this, "KEY_LOGIN_CODE");
                Eat24Logger.e(TAG, "code retrieved");
            }

            if ((phone != null) && (code != null)) {
                // The registration id is passed along; an empty id is later sent to the login
                // request as a null push token.
                String regid = Utils.getRegistrationId(getApplicationContext());
                Eat24Logger.e(TAG, "checking if driver is connected");
                checkIfDriverHasBeenDisconnected(phone, code, regid);
            } else {
                Eat24Logger.e(TAG, "could not retrieve phone and code");
                SmartLoginActivity.StartNew(this);
                finish();
            }
        } else {
            Eat24Logger.e(TAG, "auto login is set to false");
            SmartLoginActivity.StartNew(this);
            finish();
        }

    }

    /**
     * Handles an intent URI whose scheme matches the app's scheme constant: a numeric host becomes
     * the session restaurant id and the first path segment becomes the login code. For example,
     * host 42 with path /abc sets restaurant id 42 and stores code abc; intents without data or
     * with another scheme change nothing.
     */
    private void parseSchemaData() {

        Uri uri = getIntent().getData();

        if (uri != null) {

            String scheme = uri.getScheme();

            if (Eat24.eat24Scheme.equals(scheme)) {

                String host = uri.getHost();
                List<String> params = uri.getPathSegments();

                Eat24Logger.e(TAG, "Start from Uri intent: " + uri);

                Eat24Logger.e(TAG, "host: " + host);

                for (String param : params) {
                    Eat24Logger.e(TAG, "param: " + param);
                }

                // A non-numeric host throws NumberFormatException, which is caught so the session
                // id stays as it was and the flow continues.
                if (host != null && !host.isEmpty()) {
                    try {
                        restaurant_id = Integer.parseInt(host);
                        SessionDataManager.setRestaurantId(restaurant_id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }


                // Saving the code also clears the waiting flag and turns auto-login on, so
                // onResume takes the stored-credential path.
                if (params != null && !params.isEmpty()) {
                    token = params.get(0);

                    StoredData.putString(this, "KEY_LOGIN_CODE", token);
                    StoredData.putBoolean(this, "KEY_WAITING_FOR_DRIVER_TOKEN", false);
                    StoredData.putBoolean(this, "KEY_AUTO_LOGIN", true);
                }

            }
        }
    }

    @Override
    public void onIOException() {
        SmartLoginActivity.StartNew(this);
    }

    /**
     * Needs a positive driver id in the session; zero or a negative id skips the request and goes
     * straight to login. Only a "true" answer from the connection check continues to driverLogin.
     */
    private void checkIfDriverHasBeenDisconnected(final String phone, final String code, final String regid){
        int driver_id = SessionDataManager.getDriverId();

        if(driver_id > 0){

            new DriverIsConnected(driver_id).load(new BurritoCallback<Object>() {
                @Override
                public void onMethodOk(Object resultData) {
                    String temp;
                    try{
                        // A null result throws here; the exception is caught and the driver is
                        // sent to login.
                        temp = resultData.toString();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        SmartLoginActivity.StartNew(SplashActivity.this);
                        finish();
                        return;
                    }
                    // The comparison is exact and case-sensitive, so only a result whose string
                    // form is exactly "true", such as Boolean.TRUE, proceeds.
                    if(temp != null && temp.equals("true")){
                        driverLogin(phone, code, regid.isEmpty() ? null : regid);
                    }
                    else {
                        SmartLoginActivity.StartNew(SplashActivity.this);
                        finish();
                    }
                }

                @Override
                public void onMethodFail(ActionResult actionResult) {
                    SmartLoginActivity.StartNew(SplashActivity.this);
                    finish();
                }
            });
        }

        else {
            SmartLoginActivity.StartNew(this);
            finish();
        }

    }

    /**
     * Initialises the live API, or the stored beta branch when one is set, and only then sends the
     * login request; an empty phone or token skips it and opens the login screen.
     */
    private void driverLogin(final String phone, final String token, final String push_token) {

        // Taken from the session, where a deep link may have just stored it in parseSchemaData.
        final int restaurant_id = SessionDataManager.getRestaurantId();
        final String appVersionName = Utils.getAppVersionName(this);

        if (!phone.isEmpty() && !token.isEmpty()) {

            final String betaBranch = StoredData.getString(this, "KEY_BETA_BRANCH");

            Eat24Logger.e("Order24", "beta branch: " + betaBranch);

            if (betaBranch.isEmpty()) {
                Eat24API.InitLive();
            } else {
                Eat24API.InitBetaBranch(betaBranch);
            }

            new DriverLogin(restaurant_id, phone, token, push_token, appVersionName)
                    .load(new BurritoCallback<DriverData>() {
            @Override
            public void onMethodOk(DriverData resultData) {
// save in session manager: id, name, phone, restaurant name.
                SessionDataManager.setDriverId(resultData.getId());
                SessionDataManager.setDriverName(resultData.getName());
                SessionDataManager.setPhone(phone);
                SessionDataManager.setRestaurantName(resultData.getRestaurant().getRestaurantName());

                // The tab lookup starts only after the driver's session data has been saved.
                shouldAllOrdersTabBeDisplayed(restaurant_id);
            }

            @Override
            public void onMethodFail(ActionResult actionResult) {
                SmartLoginActivity.StartNew(SplashActivity.this);
                finish();
            }

        });
        } else {
            SmartLoginActivity.StartNew(SplashActivity.this);
            finish();
        }

    }

    /**
     * Stores whether the all-orders tab is hidden and then opens the orders screen in both
     * callbacks, so a failed lookup still completes the login with the tab shown.
     */
    private void shouldAllOrdersTabBeDisplayed(int restaurant_id){

        new DriverHideAllOrders(restaurant_id).load(new BurritoCallback<Boolean>() {
            @Override
            public void onMethodOk(Boolean resultData) {
                // Both a null and a false result store false.
                if(resultData != null && resultData.equals(true)){
                    StoredData.putBoolean(SplashActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", true);
                }
                else {
                    StoredData.putBoolean(SplashActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", false);
                }

                OrdersMonitorActivity.StartNew(SplashActivity.this);
                finish();
            }

            @Override
            public void onMethodFail(ActionResult actionResult) {
                StoredData.putBoolean(SplashActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", false);

                OrdersMonitorActivity.StartNew(SplashActivity.this);
                finish();
            }
        });
    }

}
