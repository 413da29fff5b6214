/*
 * Provides the behaviour shared by every screen derived from this class. It starts and binds the
 * app's background service, registers a global request-failure listener while the activity is
 * started, and wraps the subclass layout in a navigation drawer unless the drawer is disabled
 * before onCreate. setContentView is overridden so that subclass layouts land in the drawer's
 * content frame. A drawer tap only records the chosen entry; the action runs once the drawer
 * finishes closing, and the entry's title selects delivered orders, logout or the beta screen. The
 * options menu hides the phone and refresh items by default and routes them to overridable hooks.
 */
package com.selbefen.driver.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.burritoclient.exceptions.BurritoRequestException;
import com.selbefen.burritoclient.interfaces.RequestExceptionListener;
import com.selbefen.driver.Eat24;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.adapters.NavigationDrawerAdapter;
import com.selbefen.driver.requests.DriverLogout;
import com.selbefen.driver.services.Eat24Service;
import com.flurry.android.FlurryAgent;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

/**
 * If you want to use navigation drawer in your activity,
 * it has to be derived from 'BaseActivity'
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Named after the runtime subclass, so log lines identify the concrete screen.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * The entry tapped in the drawer, held until onDrawerClosed acts on it and resets it to null.
     */
    private NavigationDrawerAdapter.NavDrawerData currentNavDrawerData;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout content_frame;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read in onCreate, so setNavigationDrawerDisabled must be called before super.onCreate to
     * take effect.
     */
    private boolean navigationDrawerEnabled = true;
    private NavigationDrawerAdapter navigationDrawerAdapter;

    private ProgressDialog progressDialog;

    /**
     * Null until the binding connects and null again after a disconnect, so subclasses must check
     * it before use.
     */
    protected Eat24Service eat24Service;
    private boolean serviceBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (Eat24.debug) {
                Eat24Logger.d(TAG, "onServiceConnected");
            }
            eat24Service = ((Eat24Service.Eat24ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            if (Eat24.debug) {
                Eat24Logger.d(TAG, "onServiceDisconnected");
            }
            eat24Service = null;
        }
    };

    /**
     * Registered with BurritoRequest in onStart and removed in onStop if it is still the current
     * listener.
     */
    public RequestExceptionListener requestExceptionListener = new RequestExceptionListener() {
        // Kept per listener instance. Only the first request failure is handled, and every later
        // one is ignored for the life of this activity, including after a restart.
        private boolean errorShowed = false;

        public void onException(BurritoRequestException e) {
            if (!errorShowed) {
                errorShowed = true;

                Utils.printDebugStackTrace(e);

                // Handshake, connection, timeout and unknown-host causes show the connection
                // dialog to the user. Any other cause is only logged to Crashlytics.
                if ((e.getCause() instanceof SSLHandshakeException)
                        || (e.getCause() instanceof ConnectException)
                        || (e.getCause() instanceof SocketTimeoutException)
                        || (e.getCause() instanceof UnknownHostException)) {
                    Utils.ShowConnectionErrorDialog(BaseActivity.this, false);
                } else {
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);

        // Starting the service before binding keeps it running after this activity unbinds in
        // onDestroy; a service that is only bound stops with its last client.
        startService(new Intent(this, Eat24Service.class));
        serviceBound = bindService(new Intent(this, Eat24Service.class), serviceConnection, Context.BIND_AUTO_CREATE);

        if (isNavigationDrawerEnabled()) {
            // The drawer root goes through super.setContentView, because the overridden
            // setContentView would try to inflate it into content_frame, which does not exist yet.
            super.setContentView(R.layout.nav_drawer_root);

            content_frame = (FrameLayout) findViewById(R.id.content_frame);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Without an action bar, the drawer layout is shown but its list, header, adapter and
            // toggle stay unset.
            if (getActionBar() != null) {
                mDrawerList = (ListView) findViewById(R.id.left_drawer);

                LayoutInflater inflater = LayoutInflater.from(this);
                View wdg_nav_drawer_header = inflater.inflate(R.layout.wdg_nav_drawer_header, null, false);
                // The header is added before setAdapter and takes position 0. Its item is null, so
                // tapping it only closes the drawer.
                mDrawerList.addHeaderView(wdg_nav_drawer_header);
                setNavigationDrawerHeaderViews(wdg_nav_drawer_header);
                navigationDrawerAdapter = new NavigationDrawerAdapter(this);
                mDrawerList.setAdapter(navigationDrawerAdapter);

                mDrawerToggle = new ActionBarDrawerToggle(
                        this,
                        mDrawerLayout,
                        R.drawable.ic_drawer,
                        R.string.app_name,  /* "open drawer" description for accessibility */
                        R.string.app_name  /* "close drawer" description for accessibility */
                ) {
                    @Override
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);

                        if (currentNavDrawerData != null) {
                            // Entries are told apart only by the first letter of their title: D
                            // opens delivered orders, L logs out and P opens the beta screen. Each
                            // branch clears the selection before acting, so a later close cannot
                            // repeat it. Any other letter does nothing and leaves the selection
                            // set.
                            if (currentNavDrawerData.getTitle().startsWith("D")) {
                                GATracker.trackEvent(BaseActivity.this, "Side Bar", "Side Bar", "Completed Orders");
                                currentNavDrawerData = null;
                                DeliveredOrdersActivity.StartNew(BaseActivity.this);
                            } else if (currentNavDrawerData.getTitle().startsWith("L")) {
                                GATracker.trackEvent(BaseActivity.this, "Side Bar", "Side Bar", "Logout");
                                currentNavDrawerData = null;
                                driverLogout();
                            } else if (currentNavDrawerData.getTitle().startsWith("P")) {
                                currentNavDrawerData = null;
                                BetaBranchActivity.StartNew(BaseActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);

                        // The analytics event is sent only when the drawer opens on the orders
                        // monitor screen.
                        if (BaseActivity.this instanceof OrdersMonitorActivity) {
                            GATracker.trackEvent(BaseActivity.this, "Monitor", "Nav Bar", "Open Side Bar");
                        }
                    }
                };

                // Set the drawer toggle as the DrawerListener
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setHomeButtonEnabled(true);
                mDrawerLayout.setDrawerListener(mDrawerToggle);
                mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
            }
        }

        // Runs whether or not the drawer is enabled, so every screen gets the custom bar and an up
        // arrow. Without the drawer, home acts as back in onOptionsItemSelected.
        if (getActionBar() != null) {
            getActionBar().setIcon(R.drawable.navigation_bar_empty);
            getActionBar().setCustomView(R.layout.wdg_eat24driver_actionbar);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Replaces the custom bar with a text title that works as a back button. The up arrow is
     * switched off because the title takes over its role.
     */
    protected void setCustomActionBarTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setCustomView(R.layout.wdg_driver_actionbar_text);
            TextView wdg_driver_actionbar_text_value = (TextView) findViewById(R.id.wdg_driver_actionbar_text_value);
            if (wdg_driver_actionbar_text_value != null) {
                wdg_driver_actionbar_text_value.setText(title);
                wdg_driver_actionbar_text_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * SessionDataManager.init must already have run, or the name getters throw
     * IllegalStateException.
     */
    private void setNavigationDrawerHeaderViews(View wdg_nav_drawer_header) {
        if (wdg_nav_drawer_header != null) {
            String driverName = SessionDataManager.getDriverName();
            String driverInitials = Utils.getInitials(driverName);
            String restaurantName = SessionDataManager.getRestaurantName();

            ((TextView) wdg_nav_drawer_header.findViewById(R.id.wdg_nav_drawer_header_initial))
                    .setText(driverInitials);

            ((TextView) wdg_nav_drawer_header.findViewById(R.id.wdg_nav_drawer_header_name))
                    .setText(Utils.capitializeWords(driverName));

            ((TextView) wdg_nav_drawer_header.findViewById(R.id.wdg_nav_drawer_restaurant_name))
                    .setText(Utils.capitializeWords(restaurantName));

            ((TextView) wdg_nav_drawer_header.findViewById(R.id.wdg_nav_drawer_version_number))
                    .setText("v2.2.4");
        }
    }

    protected void driverLogout() {
        driverLogout(false);
    }

    /**
     * Handles only the success callback. On success it stops location updates, clears the
     * notification, turns off auto-login, resets the session values and opens the login screen.
     */
    protected void driverLogout(boolean needShowDisconnected) {
        final int driver_id = SessionDataManager.getDriverId();
        final int restaurant_id = SessionDataManager.getRestaurantId();
        new DriverLogout(driver_id, restaurant_id).load(new SuccessCallback<Object>() {
            @Override
            public void onMethodOk(Object o) {
                // Uses the service's static instance rather than the bound field, which may still
                // be null.
                Eat24Service.getInstance().stopLocation();
                Eat24Service.getInstance().clearNotification();
                StoredData.putBoolean(BaseActivity.this, "KEY_AUTO_LOGIN", false);

                SessionDataManager.setRestaurantName("");
                // The driver id becomes 0, not -1, so getDriverId returns 0 from memory instead of
                // re-reading storage. The restaurant id and phone are kept.
                SessionDataManager.setDriverId(0);
                SessionDataManager.setDriverName("");
                SessionDataManager.clearFoodNotReadyList();

                SmartLoginActivity.StartNew(BaseActivity.this);
            }
        });
    }

    @Override
    public void setContentView(int layoutRes) {
        // With the drawer enabled, the layout is appended into content_frame, so each call adds
        // another child rather than replacing the previous one.
        if (isNavigationDrawerEnabled()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(layoutRes, content_frame);
        } else {
            super.setContentView(layoutRes);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getActionBar() != null && isNavigationDrawerEnabled()) {
            // Brings the toggle's indicator in line with the drawer's state after any saved state
            // has been restored.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActionBar() != null && isNavigationDrawerEnabled()) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eat24_menu, menu);

        // Phone and refresh start hidden and disabled. A subclass turns them back on with
        // toggleActionItemState after this runs.
        toggleActionItemState(menu, R.id.menu_item_phone, false);
        toggleActionItemState(menu, R.id.menu_item_refresh, false);

        return true;
    }

    /**
     * Visibility and enabled state both follow the flag. The item id must exist in the menu,
     * because findItem's result is used without a null check.
     */
    public void toggleActionItemState(Menu menu, int iItemResId, boolean state) {
        if (menu != null) {
            menu.findItem(iItemResId).setEnabled(state);
            menu.findItem(iItemResId).setVisible(state);
        }
    }

    /**
     * Hooks for subclasses. Returning true marks the menu item as handled.
     */
    public boolean onPhoneClick() {
        return true;
    }

    public boolean onRefreshClick() {
        return true;
    }

    public boolean isNavigationDrawerEnabled() {
        return navigationDrawerEnabled;
    }

    protected void setNavigationDrawerDisabled() {
        navigationDrawerEnabled = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens or closes the drawer when it is enabled. Otherwise it acts as back, and on
        // the order details screen it logs an analytics event first.
        if (item.getItemId() == android.R.id.home) {
            if (isNavigationDrawerEnabled()) {
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            } else {
                if (this instanceof OrderDetailsActivity) {
                    boolean isAssigned = ((OrderDetailsActivity) this).isAssignedOrderInfo();
                    GATracker.trackEvent(this, "Order Info -" + (isAssigned ? " Assigned" : " Unassigned"), "Nar Bar", "Back");
                }
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.menu_item_phone) {
            return onPhoneClick();
        } else if (item.getItemId() == R.id.menu_item_refresh) {
            return onRefreshClick();
        }

        // Also reached after home is handled, so the framework still receives the home selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onStart()");
        }

        // The analytics session and the exception listener are set up before super.onStart.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_app_key));

        // Replaces any listener another activity registered, so the most recently started activity
        // receives request failures.
        BurritoRequest.setRequestExceptionListener(requestExceptionListener);

        super.onStart();
    }

    @Override
    protected void onResume() {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onResume()");
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onRestart()");
        }

        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onStop()");
        }

        // Ends the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
        // Another activity may have set its own listener in its onStart already.
        if (BurritoRequest.getRequestExceptionListener() == requestExceptionListener) {
            BurritoRequest.clearRequestExceptionListener();
        }
        // Dismissed here so that no dialog outlives the visible activity and leaks its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Eat24.debug) {
            Eat24Logger.d(TAG, "onDestroy()");
        }

        // Unbinds whenever bindService succeeded, connected or not.
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onIOException() {
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Only records the choice and closes the drawer. The matching action runs in
            // onDrawerClosed once the drawer has fully closed.
            currentNavDrawerData = (NavigationDrawerAdapter.NavDrawerData) parent.getAdapter().getItem(position);
            mDrawerLayout.closeDrawers();
        }

    }


}
