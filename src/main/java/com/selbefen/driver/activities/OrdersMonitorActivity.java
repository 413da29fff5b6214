/*
 * Hosts the driver's main orders screen: a ViewPager with a My Orders page and, unless the stored
 * flag "KEY_HIDE_ALL_ORDERS_TAB" is true, an All Orders page with matching action bar tabs kept in
 * step with the pager. The two fragments report their order counts through the loaded-listener
 * callbacks, which set the tab badges and start or stop location updates. A local broadcast from
 * the push service either refreshes one order in both fragments or logs the driver out. The nested
 * ConnectivityReceiver forwards network changes to this activity, which passes them on to both
 * fragments.
 */
package com.selbefen.driver.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.adapters.OrdersMonitorAdapter;
import com.selbefen.driver.dialogs.ConfirmCloseAppDialog;
import com.selbefen.driver.fragments.AllOrdersFragment;
import com.selbefen.driver.fragments.MyOrdersFragment;
import com.selbefen.driver.interfaces.InternetConnectionListener;
import com.selbefen.driver.requests.DriverOrderGet;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.services.Eat24Service;
import com.selbefen.driver.services.GcmIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class OrdersMonitorActivity extends BaseActivity implements OnRefreshListener, InternetConnectionListener, MyOrdersFragment.MyOrdersLoadedListener, AllOrdersFragment.AllOrdersLoadedListener {

    /**
     * Pager and tab positions of the two pages, compared against getCurrentItem and tab positions
     * in the reload and tab code.
     */
    public static int MY_ORDERS = 0;
    public static int ALL_ORDERS = 1;

    private ViewPager orders_monitor_pager;
    private MyOrdersFragment myOrdersFragment;
    private AllOrdersFragment allOrdersFragment;
    private TextView wdg_action_bar_tab_count_all_order, wdg_action_bar_tab_count_my_order;

    /**
     * Registered in onResume and unregistered only in onDestroy, so pushes are handled from the
     * first resume until the activity is destroyed, including while it is paused.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Eat24Logger.d(TAG, "pushNotificationReceiver() onReceive() ()");

            // getIntExtra returns -1 when the extra is absent, so -1 means no order in this push.
            // One intent can carry both an order id and a driver id, and then both parts run.
            final int order_id = intent.getIntExtra(GcmIntentService.KEY_ORDER_ID, -1);
            if (order_id != -1) {
                // Fetches that single order. The result map is keyed by order id, so a missing
                // entry leaves both fragments untouched.
                new DriverOrderGet(order_id)
                        .load(new SuccessCallback<HashMap<Integer, AllOrderData>>() {
                            @Override
                            public void onMethodOk(HashMap<Integer, AllOrderData> allOrderDataHashMap) {

                                AllOrderData allOrderData = allOrderDataHashMap.get(order_id);

                                if (myOrdersFragment != null && allOrderData != null) {
                                    myOrdersFragment.updateForOrder(allOrderData, order_id);
                                }

                                if (allOrdersFragment != null && allOrderData != null) {
                                    allOrdersFragment.updateForOrder(allOrderData);
                                }
                            }
                        });
            }

            final int driver_id = intent.getIntExtra(GcmIntentService.KEY_DRIVER_ID, -1);

            // The logout fires only when the push names the signed-in driver.
            if (driver_id != -1 && driver_id == SessionDataManager.getDriverId()) {
                driverLogout(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_orders_monitor);

        orders_monitor_pager = (ViewPager) findViewById(R.id.orders_monitor_pager);

        myOrdersFragment = MyOrdersFragment.newInstance();
        allOrdersFragment = AllOrdersFragment.newInstance();

        myOrdersFragment.setMyOrdersLoadedListener(this);
        allOrdersFragment.setAllOrdersLoadedListener(this);

        // With the all-orders page hidden, the adapter gets only My Orders, and the tabs, badges
        // and initial reload below are not set up.
        OrdersMonitorAdapter ordersMonitorAdapter;
        if (StoredData.getBoolean(this, "KEY_HIDE_ALL_ORDERS_TAB", false) == true) {
            ordersMonitorAdapter = new OrdersMonitorAdapter(this, myOrdersFragment);
        } else {
            ordersMonitorAdapter = new OrdersMonitorAdapter(this, myOrdersFragment, allOrdersFragment);
        }

        orders_monitor_pager.setAdapter(ordersMonitorAdapter);

        // Keeps pages up to two positions from the current one alive, which covers both pages, so
        // pushes and reloads can update the page that is not on screen.
        orders_monitor_pager.setOffscreenPageLimit(2);
        // Pager swipes select the matching tab, and ordersTabListener moves the pager when a tab
        // is picked, which keeps the two in step in both directions.
        orders_monitor_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        if (StoredData.getBoolean(this, "KEY_HIDE_ALL_ORDERS_TAB", false) == false) {
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // addTabs must come first, because initCustomTabs loops over the tabs already in the
            // bar and gives each one its custom view.
            addTabs(actionBar);
            initCustomTabs();

            reloadDataForBothFragments();
        }

        // Makes this activity the single static listener. onDestroy clears it only if it still
        // points to this instance.
        ConnectivityReceiver.setInternetConnectionListener(this);

        GATracker.trackScreenView("Monitor");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eat24_menu, menu);
        toggleActionItemState(menu, R.id.menu_item_refresh, true);
        toggleActionItemState(menu, R.id.menu_item_phone, false);
        return true;
    }

    /**
     * Shows the My Orders refresh indicator first. It then reloads only My Orders when the
     * all-orders page is hidden, or both lists otherwise.
     */
    @Override
    public boolean onRefreshClick() {
        if (myOrdersFragment != null) {
            myOrdersFragment.setRefreshing(true);
        }
        if (StoredData.getBoolean(this, "KEY_HIDE_ALL_ORDERS_TAB", false) == true) {
            reloadMyOrders(false);
        } else {
            reloadDataForBothFragments();
        }
        return true;
    }

    @Override
    public void onRefreshStarted(View view) {
        Eat24Logger.e(TAG, "onRefreshStarted()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Add pushNotificationReceiver listener, once: a resume after a pause must not add it again
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver,
                new IntentFilter(GcmIntentService.LOCAL_INTENT_FILTER));

        // Re-attaches the load listeners if a fragment has lost them, so the counts keep reaching
        // the tab badges and location logic.
        if (myOrdersFragment != null && myOrdersFragment.hasMyOrdersLoadedListener() == false) {
            myOrdersFragment.setMyOrdersLoadedListener(this);
        }

        if (allOrdersFragment != null && allOrdersFragment.hasAllOrdersLoadedListener() == false) {
            allOrdersFragment.setAllOrdersLoadedListener(this);
        }

        // Clears the running service's pending alerts once this screen is back in front.
        if (Eat24Service.getInstance() != null && Eat24Service.getInstance().notificationAlertMap.size() > 0) {
            Eat24Service.getInstance().clearNotification();
        }
    }

    @Override
    public void onDestroy() {
        // Remove pushNotificationReceiver listener, and this activity as the connectivity listener
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
        // Clears the static listener only if no other instance has replaced it since this one set
        // it.
        if (ConnectivityReceiver.internetConnectionListener == this) {
            ConnectivityReceiver.setInternetConnectionListener(null);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back shows a close confirmation instead of calling super, so the back key never closes
        // this screen directly.
        final ConfirmCloseAppDialog confirmCloseAppDialog = new ConfirmCloseAppDialog(OrdersMonitorActivity.this);
        confirmCloseAppDialog.show();
    }

    /**
     * Both reload helpers do nothing while the fragment field is null, and pass showProgress
     * straight to the fragment.
     */
    public void reloadMyOrders(final boolean showProgress) {
        if (myOrdersFragment != null) {
            myOrdersFragment.loadMyOrders(showProgress);
        }
    }

    public void reloadAllOrders(final boolean showProgress) {
        if (allOrdersFragment != null) {
            allOrdersFragment.loadAllOrders(showProgress);
        }
    }

    /**
     * Reloads All Orders only when its page is shown, then reloads My Orders.
     */
    public void reloadDataForBothFragments(final int tabPosition) {
        if (StoredData.getBoolean(OrdersMonitorActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", false) == false) {
            reloadAllOrders(false);
        }
        reloadMyOrders(false);
    }

    /**
     * Reloads both lists, then selects the My Orders tab. runOnUiThread runs the selection at once
     * when called on the UI thread, and the pager move below then reads My Orders. From another
     * thread the selection is queued, and the pager follows whichever tab is selected at that
     * moment.
     */
    public void reloadDataForBothFragments(final boolean assignToMe) {
        reloadAllOrders(false);
        reloadMyOrders(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActionBar().setSelectedNavigationItem(MY_ORDERS);
            }
        });

        orders_monitor_pager.setCurrentItem(getActionBar().getSelectedTab().getPosition());
    }

    /**
     * Reloads the page on screen first and the other page second. When the pager is null, nothing
     * is reloaded.
     */
    public void reloadDataForBothFragments() {
        if (orders_monitor_pager != null) {
            if (orders_monitor_pager.getCurrentItem() == MY_ORDERS) {
                reloadMyOrders(false);
                reloadAllOrders(false);
            } else if (orders_monitor_pager.getCurrentItem() == ALL_ORDERS) {
                reloadAllOrders(false);
                reloadMyOrders(false);
            }
        }
    }

    /**
     * Gives each tab the custom layout, labelled by index from tabNames, and keeps each tab's
     * count view for the badge callbacks. The first tab starts marked as selected.
     */
    private void initCustomTabs() {

        final ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        final String tabNames[] = {"My Orders", "All Orders"};

        for (int i = 0; i < bar.getTabCount(); i++) {
            final View customView = LayoutInflater.from(this).inflate(R.layout.wdg_action_bar_tab, null);
            ((TextView) customView.findViewById(R.id.wdg_action_bar_tab_text)).setText(tabNames[i]);

            if (i == 0) {
                wdg_action_bar_tab_count_my_order = (TextView) customView.findViewById(R.id.wdg_action_bar_tab_count);
                wdg_action_bar_tab_count_my_order.setSelected(true);
                customView.findViewById(R.id.wdg_action_bar_tab_text).setSelected(true);
            } else if (i == 1) {
                wdg_action_bar_tab_count_all_order = (TextView) customView.findViewById(R.id.wdg_action_bar_tab_count);
            }

            bar.getTabAt(i).setCustomView(customView);
        }


    }

    // Add both tabs to the ActionBar
    private void addTabs(ActionBar actionBar) {
        actionBar.addTab(actionBar.newTab().setText("My Orders").setTabListener(ordersTabListener));
        actionBar.addTab(actionBar.newTab().setText("All Orders").setTabListener(ordersTabListener));
    }

    // Orders ActionBar.TabListener
    private final ActionBar.TabListener ordersTabListener = new ActionBar.TabListener() {
        // Moves the pager to the picked tab and records the choice as an analytics event. Any
        // position other than MY_ORDERS is logged as "All Orders".
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            orders_monitor_pager.setCurrentItem(tab.getPosition());

            final int selectedPosition = tab.getPosition();
            GATracker.trackEvent(OrdersMonitorActivity.this, "Monitor", "Tabs", selectedPosition == MY_ORDERS ? "My Orders" : "All Orders");
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };

    /**
     * Shows the All Orders badge only for a positive count: 3 shows "3" and 0 hides it. The badge
     * is null when the tabs were never built, and then nothing changes.
     */
    @Override
    public void onAllOrdersLoaded(final int count) {
        if (wdg_action_bar_tab_count_all_order != null) {
            wdg_action_bar_tab_count_all_order.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            wdg_action_bar_tab_count_all_order.setText("" + count);
        }
    }

    /**
     * Applies the same badge rule for My Orders. Outside pilot mode it also drives location: one
     * or more orders starts location updates and zero stops them. In pilot mode, location is left
     * as it is.
     */
    @Override
    public void onMyOrdersLoaded(final int count) {
        if (wdg_action_bar_tab_count_my_order != null) {
            wdg_action_bar_tab_count_my_order.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            wdg_action_bar_tab_count_my_order.setText("" + count);
        }

        if (Utils.isPilotModeON(this) == false) {
            if (count > 0) {
                if (eat24Service != null) {
                    eat24Service.startLocation();
                }
            } else {
                if (eat24Service != null) {
                    eat24Service.stopLocation();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result jumps to My Orders. RESULT_DELIVERED reloads both lists instead.
        if (requestCode == OrderDetailsActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            if (orders_monitor_pager != null) {
                orders_monitor_pager.setCurrentItem(MY_ORDERS);
            }

        } else if (requestCode == OrderDetailsActivity.REQUEST_CODE
                && resultCode == OrderDetailsActivity.RESULT_DELIVERED) {
            Eat24Logger.e(TAG, "result delivered");
            reloadDataForBothFragments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the screen without expecting a result.
     */
    public static void StartNew(final Context context) {
        Intent intent = new Intent(context, OrdersMonitorActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the connection state to each fragment that exists.
     */
    @Override
    public void onInternetConnectionChange(final boolean connectionAvailable) {
        if (myOrdersFragment != null) {
            myOrdersFragment.showInternetConnectionView(connectionAvailable);
        }

        if (allOrdersFragment != null) {
            allOrdersFragment.showInternetConnectionView(connectionAvailable);
        }
    }

    /**
     * Broadcast receiver for connectivity changes. Its listeners are static, so every instance
     * shares them and they persist across broadcasts.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        private final static String TAG = "ConnectivityReceiver";
        /**
         * Only the constructor creates this list, and each new instance replaces it with an empty
         * one, so listeners added earlier are no longer called. Before any instance exists the
         * list is null, and add and remove do nothing.
         */
        static List<InternetConnectionListener> internetConnectionListeners;
        /**
         * The single listener set by setInternetConnectionListener, which is called before those
         * in the list.
         */
        static InternetConnectionListener internetConnectionListener;

        public ConnectivityReceiver() {
            internetConnectionListeners = new ArrayList<InternetConnectionListener>();
        }

        public static void addInternetConnectionListener(final InternetConnectionListener internetConnectionListener) {
            if (internetConnectionListeners != null) {
                internetConnectionListeners.add(internetConnectionListener);
            }
        }

        public static void removeInternetConnectionListener(final InternetConnectionListener internetConnectionListener) {
            if (internetConnectionListeners != null) {
                internetConnectionListeners.remove(internetConnectionListener);
            }
        }

        public static void setInternetConnectionListener(final InternetConnectionListener internetConnectionListener) {
            ConnectivityReceiver.internetConnectionListener = internetConnectionListener;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Handles only CONNECTIVITY_ACTION. Availability is computed once, and the same value
            // goes to the single listener and then to each non-null listener in the list.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                final boolean connectionAvailable = Utils.isNetworkAvailable(context);

                if (internetConnectionListener != null) {
                    internetConnectionListener.onInternetConnectionChange(connectionAvailable);
                }

                for (InternetConnectionListener internetConnectionListener : internetConnectionListeners) {
                    if (internetConnectionListener != null) {
                        internetConnectionListener.onInternetConnectionChange(connectionAvailable);
                    }
                }
            }
        }
    }
}
