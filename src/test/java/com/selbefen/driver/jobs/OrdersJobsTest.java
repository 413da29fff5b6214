/*
 * Robolectric tests of the orders monitor, its rows, order details, delivered orders, the drawer,
 * pushes and connectivity, each starting from the prefs a login leaves and working against a stub
 * server. Rows are located by walking the ListView children that are currently laid out, which is
 * why the tall screen qualifier matters: rows off screen can't be found. Every action is a view
 * click or a broadcast followed by AndroidHost.settle, and yes/no dialogs are accepted through
 * confirm. A details screen's result only reaches the monitor through returnResult.
 * assignBehindTheLists discards that result, so the lists stay stale until a refresh, a pull or a
 * push. Fake running tasks set up through tasks decide whether the app counts as in the background
 * when a push arrives.
 */
package com.selbefen.driver.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.activities.OrderDetailsActivity;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.activities.SmartLoginActivity;
import com.selbefen.driver.services.Eat24Service;
import com.selbefen.driver.services.GcmIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders monitor, its rows, order details, delivered orders, the drawer and pushes, on a phone
 * tall enough for every list row to be on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrdersJobsTest {

    /**
     * Ids of the two tab lists; details uses MY to choose which view-order button a row has.
     */
    private static final int MY = R.id.frg_my_orders_list;
    private static final int ALL = R.id.frg_all_orders_list;

    private Context app;

    @Before
    public void server() throws Exception {
        // The server object isn't kept because these tests only reach it through the app.
        AndroidHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tabsShowCountsAndTheHiddenModeLeavesAllOrdersOut() {
        Activity monitor = monitor(1);
        // count reads the number badge in each tab: 2 own undelivered orders and 3 open orders
        // from others.
        assertEquals(2, monitor.getActionBar().getTabCount());
        assertEquals("2", count(monitor, 0));
        assertEquals("3", count(monitor, 1));
        // Undelivered own orders; the others' open orders under their headers.
        assertEquals(Arrays.asList("Dan Diaz", "Carol Chen"), texts(monitor, MY, R.id.itm_my_order_cust_name));
        assertEquals(Arrays.asList("UNASSIGNED", "Alice Adams", "Bob Brown", "ASSIGNED TO OTHERS", "Frank Fox"),
                texts(monitor, ALL, R.id.wdg_all_order_subtitle_text, R.id.itm_all_order_customer_name));

        // With the hidden mode on there are no tabs, the pager has a single page and the
        // all-orders list doesn't exist.
        Activity hidden = monitor(1, true);
        assertEquals(0, hidden.getActionBar().getTabCount());
        assertEquals(1, ((ViewPager) hidden.findViewById(R.id.orders_monitor_pager)).getAdapter().getCount());
        assertNull(hidden.findViewById(ALL));
        assertEquals(2, texts(hidden, MY, R.id.itm_my_order_cust_name).size());
    }

    @Test
    public void refreshMenuAndPullReloadTheLists() {
        OrdersMonitorActivity monitor = monitor(1);
        // The order is assigned on the server but the monitor isn't told, so the badge still shows
        // 2.
        assignBehindTheLists(monitor, "Alice Adams");
        assertEquals("2", count(monitor, 0));

        // A refresh from the menu reloads both lists: 3 in mine and 2 left among the others.
        monitor.onOptionsItemSelected(item(monitor, R.id.menu_item_refresh));
        AndroidHost.settle();
        assertEquals("3", count(monitor, 0));
        assertEquals("2", count(monitor, 1));

        assignBehindTheLists(monitor, "Bob Brown");
        // The MY list's parent is the pull-to-refresh layout that takes the drag.
        pull((ViewGroup) monitor.findViewById(MY).getParent());
        AndroidHost.settle();
        assertEquals("4", count(monitor, 0));
        assertEquals(Collections.singletonList("Frank Fox"), texts(monitor, ALL, R.id.itm_all_order_customer_name));
    }

    @Test
    public void myOrderRowOpensNavigationContactAndDetails() {
        Activity monitor = monitor(1);
        // The navigation button opens a geo VIEW intent that searches by address, with the address
        // as its query after the 0,0 position.
        row(monitor, MY, "Carol Chen").findViewById(R.id.itm_my_order_navigation).performClick();
        Intent geo = shadowOf(monitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("0,0?q=1 Ferry Building #12, 94111", geo.getData().getSchemeSpecificPart());

        row(monitor, MY, "Carol Chen").findViewById(R.id.itm_my_order_contact).performClick();
        // The contact dialog's "outside" choice opens an SMS to the customer's number with a
        // preset body.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_contact_customer_outside).performClick();
        Intent sms = shadowOf(monitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:(415) 555-0113", sms.getDataString());
        assertEquals("I'm outside.\n\nDelivery Driver - Burrito Barn", sms.getStringExtra("sms_body"));

        // Tapping the row body opens details, whose action bar shows the order number.
        row(monitor, MY, "Carol Chen").findViewById(R.id.itm_my_order_container).performClick();
        AndroidHost.settle();
        assertEquals("ORDER R50003", text(AndroidHost.top(), R.id.wdg_driver_actionbar_text_value));
    }

    @Test
    public void myOrderRowMarksPickedUpThenDelivered() {
        // Set before monitor() so the monitor starts in pilot mode, whose rows carry the picked-up
        // button.
        StoredData.putBoolean(app, "KEY_DRIVER_PILOT", true);
        Activity monitor = monitor(1);
        row(monitor, MY, "Carol Chen").findViewById(R.id.itm_my_pilot_order_picked_up).performClick();
        confirm("Mark this order as picked up?");
        assertEquals("Your order has been marked picked up.", ShadowToast.getTextOfLatestToast());
        // Picked up on the server: the row now has the plain button bar.
        assertEquals(View.GONE, row(monitor, MY, "Carol Chen")
                .findViewById(R.id.wdg_my_order_pilot_button_bar_root).getVisibility());

        row(monitor, MY, "Carol Chen").findViewById(R.id.itm_my_order_delivered).performClick();
        confirm("Mark this order as delivered?");
        assertEquals("Your order has been completed.", ShadowToast.getTextOfLatestToast());
        // The delivered order leaves the list right away and the badge drops from 2 to 1.
        assertNull(row(monitor, MY, "Carol Chen"));
        assertEquals("1", count(monitor, 0));
    }

    @Test
    public void allOrderRowAssignsToMeAndShowsMyOrders() {
        Activity monitor = monitor(1);
        // Switches to the all-orders tab; after the assignment the monitor moves back to tab 0, in
        // both the action bar and the pager.
        monitor.getActionBar().setSelectedNavigationItem(1);
        row(monitor, ALL, "Alice Adams").findViewById(R.id.itm_all_order_assign_to_me).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", text(dialog.findViewById(R.id.dlg_confirm_reassign_body)));
        dialog.findViewById(R.id.dlg_confirm_reassign_yes).performClick();
        AndroidHost.settle();

        assertEquals(0, monitor.getActionBar().getSelectedNavigationIndex());
        assertEquals(0, ((ViewPager) monitor.findViewById(R.id.orders_monitor_pager)).getCurrentItem());
        assertNotNull(row(monitor, MY, "Alice Adams"));
        assertNull(row(monitor, ALL, "Alice Adams"));
        assertEquals("3", count(monitor, 0));
    }

    @Test
    public void orderDetailsShowMapItemsSummaryAndCall() {
        Activity monitor = monitor(1);
        Activity details = details(monitor, MY, "Carol Chen");
        GoogleMap map = ((SupportMapFragment) ((OrderDetailsActivity) details).getSupportFragmentManager()
                .findFragmentById(R.id.act_order_details_map)).getMap();
        // A single marker at the delivery address's coordinates, with the camera at zoom 16.
        assertEquals(1, map.getMarkers().size());
        assertEquals(37.7955, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-122.3937, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        LinearLayout items = (LinearLayout) details.findViewById(R.id.act_order_details_items_container);
        // Three children in the items container; only the first two names are checked.
        assertEquals(3, items.getChildCount());
        assertEquals("Fish Tacos", text(items.getChildAt(0).findViewById(R.id.itm_driver_item_name)));
        assertEquals("Horchata", text(items.getChildAt(1).findViewById(R.id.itm_driver_item_name)));
        assertEquals("Paid With Cash", text(details, R.id.wdg_order_summary_paid_with_title));
        assertEquals("$23.27", text(details, R.id.wdg_order_summary_total_value));
        // A cash order shows its total both in the summary and in the cash field.
        assertEquals("$23.27", text(details, R.id.itm_my_order_cash_order));

        details.onOptionsItemSelected(item(details, R.id.menu_item_phone));
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(415) 555-0113", dial.getDataString());
    }

    @Test
    public void orderDetailsAssignAndDeliverReachTheMonitor() {
        OrdersMonitorActivity monitor = monitor(1);
        monitor.getActionBar().setSelectedNavigationItem(1);
        Activity details = details(monitor, ALL, "Alice Adams");
        // For an unassigned order the bottom button assigns it; the screen then finishes with
        // RESULT_OK, which moves the monitor to tab 0.
        assertEquals("Assign to Me", text(details, R.id.act_order_details_delivered_btn_text));
        details.findViewById(R.id.act_order_details_delivered_btn_text).performClick();
        AndroidHost.settle();
        returnResult(monitor, details, Activity.RESULT_OK);
        assertEquals(0, ((ViewPager) monitor.findViewById(R.id.orders_monitor_pager)).getCurrentItem());

        details = details(monitor, MY, "Carol Chen");
        details.findViewById(R.id.act_order_details_delivered_btn_text).performClick();
        confirm("Mark this order as delivered?");
        // Delivering finishes details with RESULT_DELIVERED, and handing that result over makes
        // the monitor reload.
        returnResult(monitor, details, OrderDetailsActivity.RESULT_DELIVERED);
        // The reload shows both changes made on the server.
        assertEquals(Arrays.asList("Dan Diaz", "Alice Adams"), texts(monitor, MY, R.id.itm_my_order_cust_name));
    }

    @Test
    public void pilotOrderDetailsReportFoodNotReadyOnceAndPickUp() {
        StoredData.putBoolean(app, "KEY_DRIVER_PILOT", true);
        OrdersMonitorActivity monitor = monitor(1);
        Activity details = details(monitor, MY, "Carol Chen");
        assertEquals("Picked up", text(details, R.id.act_order_details_delivered_btn_text));
        View notReady = details.findViewById(R.id.act_order_details_food_not_ready);
        assertEquals(View.VISIBLE, notReady.getVisibility());
        notReady.performClick();
        AndroidHost.settle();
        assertEquals("Thank you for letting us know.", ShadowToast.getTextOfLatestToast());
        // Reporting food not ready shows a toast and closes details.
        assertTrue(details.isFinishing());

        // Already reported: the link is gone.
        details = details(monitor, MY, "Carol Chen");
        // Once reported, the link is hidden when details is opened again, so a report can be sent
        // only once.
        assertEquals(View.GONE, details.findViewById(R.id.act_order_details_food_not_ready).getVisibility());
        details.findViewById(R.id.act_order_details_delivered_btn_text).performClick();
        confirm("Mark this order as picked up?");
        // In pilot mode the picked-up action also ends with RESULT_DELIVERED, and the row then
        // loses its pilot button bar.
        returnResult(monitor, details, OrderDetailsActivity.RESULT_DELIVERED);
        assertEquals(View.GONE, row(monitor, MY, "Carol Chen")
                .findViewById(R.id.wdg_my_order_pilot_button_bar_root).getVisibility());
    }

    @Test
    public void deliveredOrdersNewestFirstOpenInCompletedMode() {
        Activity monitor = monitor(1);
        // This order belongs to another driver, so the reassign dialog names that driver before
        // asking.
        row(monitor, ALL, "Frank Fox").findViewById(R.id.itm_all_order_assign_to_me).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This order is assigned to Sam Speedy. Are you sure you want to assign it to yourself?",
                text(dialog.findViewById(R.id.dlg_confirm_reassign_body)));
        dialog.findViewById(R.id.dlg_confirm_reassign_yes).performClick();
        AndroidHost.settle();
        row(monitor, MY, "Frank Fox").findViewById(R.id.itm_my_order_delivered).performClick();
        confirm("Mark this order as delivered?");

        Activity delivered = drawer(monitor, "Delivered Orders");
        // Newest first: the order just delivered sits above the older one, and the empty-list
        // message is hidden.
        assertEquals(Arrays.asList("Frank Fox", "Eve Evans"), texts(delivered, R.id.act_delivered_orders_list,
                R.id.itm_delivered_order_cust_name));
        assertEquals(View.GONE, delivered.findViewById(R.id.act_delivered_orders_msg).getVisibility());

        row(delivered, R.id.act_delivered_orders_list, "Eve Evans")
                .findViewById(R.id.itm_delivered_order_container).performClick();
        AndroidHost.settle();
        Activity details = AndroidHost.top();
        assertEquals("ORDER R50005", text(details, R.id.wdg_driver_actionbar_text_value));
        assertEquals("Delivered", text(details, R.id.itm_my_order_deliver_by_label));
        // Opened from delivered orders, details are in completed mode: the label reads Delivered
        // and the action bar area is gone.
        assertEquals(View.GONE, details.findViewById(R.id.act_order_details_delivered_container).getVisibility());
    }

    @Test
    public void drawerHeaderEmptyDeliveredOrdersAndLogout() {
        // Driver 3 has no delivered orders; the header shows the initials of the stored name's two
        // words.
        Activity monitor = monitor(3);
        assertEquals("LL", text(monitor, R.id.wdg_nav_drawer_header_initial));
        assertEquals("Lee Late", text(monitor, R.id.wdg_nav_drawer_header_name));
        assertEquals("Burrito Barn", text(monitor, R.id.wdg_nav_drawer_restaurant_name));
        assertEquals("v2.2.4", text(monitor, R.id.wdg_nav_drawer_version_number));

        Activity delivered = drawer(monitor, "Delivered Orders");
        assertEquals(View.VISIBLE, delivered.findViewById(R.id.act_delivered_orders_msg).getVisibility());

        assertTrue(drawer(monitor, "Logout") instanceof SmartLoginActivity);
        assertEquals(0, SessionDataManager.getDriverId());
        // Logout sets the driver id to 0 and writes KEY_AUTO_LOGIN false; the default of true
        // means the key has to be written for the assertion to pass.
        assertEquals(false, StoredData.getBoolean(app, "KEY_AUTO_LOGIN", true));
    }

    @Test
    public void orderPushUpdatesTheListsAndTheNotification() {
        OrdersMonitorActivity monitor = monitor(1);
        // Assigned on the server only, so it takes the push to move the row.
        assignBehindTheLists(monitor, "Alice Adams");
        // The app is in the background, so the service notifies.
        tasks("com.android.launcher");

        // A monitor push carrying an order id reloads both lists, moving the order to mine and
        // raising the badge from 2 to 3.
        push("monitor", "50001");
        assertNotNull(row(monitor, MY, "Alice Adams"));
        assertNull(row(monitor, ALL, "Alice Adams"));
        assertEquals("3", count(monitor, 0));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Eat24Service.ORDERS_NOTIFICATION_ID);
        assertEquals("Eat24 Driver", n.extras.getString(Notification.EXTRA_TITLE));
        // One line per order: order number, then the deliver-by time in 12-hour form, then a
        // newline.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .matches("R50001 - Deliver by: \\d{1,2}:\\d\\d [AP]M\n"));

        // The next push reaches the service with its own extras: the driver is disconnected.
        push("disconnect", "1");
        assertTrue(AndroidHost.top() instanceof SmartLoginActivity);
    }

    @Test
    public void orderPushAfterTheAppWasClosedStillNotifies() {
        Activity monitor = monitor(1);
        monitor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm_close_app_yes).performClick();
        assertTrue(monitor.isFinishing());
        // No task of the app is left; the started service runs on.
        tasks();
        // The spy starts after the close, so wire counts only the requests caused by pushes.
        LoginJobsTest.spyOnWire();
        push("monitor", "50003");
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Eat24Service.ORDERS_NOTIFICATION_ID));
        // The number of driver.orders.get requests that a single push causes.
        int asked = LoginJobsTest.sentAll("driver.orders.get").size();

        // Android stops the sticky service and makes it again: the old one's location runs and push
        // receiver end with it, so the clock runs on and the next push is asked about as often.
        Eat24Service.getInstance().onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Robolectric.buildService(Eat24Service.class).create();
        push("monitor", "50003");
        LoginJobsTest.unspyWire();
        // The total must be exactly twice what one push caused. For example, if asked is 1 the
        // count must be 2, and any request from the old instance during those five minutes would
        // raise it.
        assertEquals(2 * asked, LoginJobsTest.sentAll("driver.orders.get").size());
    }

    @Test
    public void pushOfAnOrderDeliveredElsewhereMovesItToDeliveredOrders() {
        Activity monitor = monitor(1);
        tasks(app.getPackageName());
        Activity details = details(monitor, MY, "Carol Chen");
        details.findViewById(R.id.act_order_details_delivered_btn_text).performClick();
        confirm("Mark this order as delivered?");
        // The result is taken off the monitor's queue and never handed over, so the row stays
        // until the push arrives.
        shadowOf(monitor).getNextStartedActivityForResult();
        assertNotNull(row(monitor, MY, "Carol Chen"));

        // The push reloads the lists: the order leaves mine and heads the delivered list.
        push("monitor", "50003");
        assertNull(row(monitor, MY, "Carol Chen"));
        assertEquals("1", count(monitor, 0));
        assertEquals(Arrays.asList("Carol Chen", "Eve Evans"), texts(drawer(monitor, "Delivered Orders"),
                R.id.act_delivered_orders_list, R.id.itm_delivered_order_cust_name));
    }

    @Test
    public void allOrdersShowWhenTheListArrivesBeforeTheFirstLayout() throws Exception {
        // Seeds the prefs and performs the first launch that the slower start below builds on.
        monitor(1);
        // A slow start: the lists that onCreate asks for come back before the pager lays out.
        ActivityController<OrdersMonitorActivity> slow = Robolectric.buildActivity(OrdersMonitorActivity.class,
                new Intent(app, OrdersMonitorActivity.class)).create();
        // Runs the main looper for 1.5 s of real time between create and start, so the list
        // replies arrive before the pager's first layout; it also drains the started-activity
        // queue.
        startedWithin(1500);
        slow.start().postCreate(null).resume().visible();
        AndroidHost.settle();
        assertEquals("3", count(slow.get(), 1));
        assertEquals(Arrays.asList("Alice Adams", "Bob Brown", "Frank Fox"),
                texts(slow.get(), ALL, R.id.itm_all_order_customer_name));
    }

    @Test
    public void disconnectPushLogsOutOnceAfterPauseAndResume() throws Exception {
        OrdersMonitorActivity monitor = monitor(1);
        for (int i = 0; i < 3; i++) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(monitor);
            // Three pause and resume cycles before the broadcast; the assertion below requires
            // that together they start the login screen exactly once.
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(monitor);
        }
        // What GcmIntentService sends for a "disconnect" push naming driver 1.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(GcmIntentService.LOCAL_INTENT_FILTER).putExtra(GcmIntentService.KEY_DRIVER_ID, 1));
        int logins = 0;
        // Only SmartLoginActivity starts count; other activities started within the 3 s are
        // ignored.
        for (Intent started : startedWithin(3000)) {
            if (started.getComponent().getClassName().equals(SmartLoginActivity.class.getName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }

    @Test
    public void noInternetBannerComesAndGoesWithTheConnection() {
        Activity monitor = monitor(1);
        // While offline each list carries one header view, and it is removed once the connection
        // is back.
        connection(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertEquals(1, ((ListView) monitor.findViewById(MY)).getHeaderViewsCount());
        assertEquals(1, ((ListView) monitor.findViewById(ALL)).getHeaderViewsCount());

        connection(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertEquals(0, ((ListView) monitor.findViewById(MY)).getHeaderViewsCount());
        assertEquals(0, ((ListView) monitor.findViewById(ALL)).getHeaderViewsCount());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * A signed-in driver on the monitor: the prefs a finished login leaves (SmartLoginActivity
     * driverLogin and shouldAllOrdersTabBeDisplayed), then the monitor as the login opens it.
     */
    private OrdersMonitorActivity monitor(int driver, boolean hideAllOrders) {
        StoredData.putInt(app, "KEY_RESTAURANT_ID", 7001);
        StoredData.putInt(app, "KEY_DRIVER_ID", driver);
        // Driver 1 gets name "Dana Driver" and phone 4155550101, the same as LoginJobsTest.DANA;
        // any other id gets the other name.
        StoredData.putString(app, "KEY_DRIVER_NAME", driver == 1 ? "Dana Driver" : "Lee Late");
        StoredData.putString(app, "KEY_DRIVER_PHONE_NUMBER", "415555010" + driver);
        StoredData.putString(app, "KEY_RESTAURANT_NAME", "Burrito Barn");
        StoredData.putBoolean(app, "KEY_AUTO_LOGIN", true);
        StoredData.putBoolean(app, "KEY_HIDE_ALL_ORDERS_TAB", hideAllOrders);
        // Launched through AndroidHost, which settles, so the lists have loaded by the time this
        // returns.
        return (OrdersMonitorActivity) AndroidHost.launch(new Intent(app, OrdersMonitorActivity.class));
    }

    private OrdersMonitorActivity monitor(int driver) {
        return monitor(driver, false);
    }

    private static String count(Activity monitor, int tab) {
        // The count badge lives in each tab's custom view.
        return text(monitor.getActionBar().getTabAt(tab).getCustomView().findViewById(R.id.wdg_action_bar_tab_count));
    }

    /** The screen's options menu as the action bar gets it; the item asked for must be shown. */
    private static MenuItem item(Activity screen, int id) {
        // A RoboMenu filled by the screen's own onCreateOptionsMenu; the assertion fails if the
        // item is hidden, and a missing item throws NullPointerException.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        return menu.findItem(id);
    }

    /** Assigns the order to me in its details screen, whose result the monitor never gets. */
    private static void assignBehindTheLists(Activity monitor, String customer) {
        Activity details = details(monitor, ALL, customer);
        details.findViewById(R.id.act_order_details_delivered_btn_text).performClick();
        AndroidHost.settle();
        // Takes the pending request for a result off the monitor's queue, so a later returnResult
        // doesn't pick it up.
        shadowOf(monitor).getNextStartedActivityForResult();
    }

    private static Activity details(Activity monitor, int list, String customer) {
        View row = row(monitor, list, customer);
        // Rows in the two lists use different ids for their view-order button.
        row.findViewById(list == MY ? R.id.itm_my_order_view_order : R.id.itm_all_order_view_order).performClick();
        AndroidHost.settle();
        return AndroidHost.top();
    }

    /** Hands the finished details screen's result to the monitor, as Android does. */
    private static void returnResult(Activity monitor, Activity details, int expected) {
        assertTrue(details.isFinishing());
        assertEquals(expected, shadowOf(details).getResultCode());
        ShadowActivity.IntentForResult request = shadowOf(monitor).getNextStartedActivityForResult();
        // receiveResult finds the request's requestCode and passes the result to the monitor's
        // onActivityResult.
        shadowOf(monitor).receiveResult(request.intent, expected, null);
        AndroidHost.settle();
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.findViewById(R.id.dlg_yes_no_message)));
        dialog.findViewById(R.id.dlg_yes_no_yes).performClick();
        // Settled after Yes so the server call and any toast or list change are done before the
        // caller checks them.
        AndroidHost.settle();
    }

    /** A drag down on the list at the top of this pull-to-refresh layout. */
    private static void pull(ViewGroup layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // A downward drag from y=5 to y=300 at the layout's centre, spread over 150 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 300, 0));
    }

    /** Opens the drawer with the home button, taps the item and lets the drawer close. */
    private static Activity drawer(Activity monitor, String title) {
        shadowOf(monitor).clickMenuItem(android.R.id.home);
        animate(monitor);
        ListView list = (ListView) monitor.findViewById(R.id.left_drawer);
        // The +1 assumes the list's first child has no row root, as with a header, and so is
        // missing from texts; a missing title gives -1 and taps position 0.
        int position = texts(monitor, R.id.left_drawer, R.id.itm_nav_drawer_row_root).indexOf(title) + 1;
        list.performItemClick(list.getChildAt(position), position, position);
        animate(monitor);
        AndroidHost.settle();
        return AndroidHost.top();
    }

    /** Runs the drawer's slide: it moves on each frame drawn. */
    private static void animate(Activity screen) {
        // Ten 100 ms steps make one second; each frame is drawn because the slide only moves when
        // drawn.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** The running tasks, by the package of their top activity. */
    private void tasks(String... tops) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (String top : tops) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Each fake task has its top activity named after the package plus ".Main"; callers
            // use it only for the package.
            task.topActivity = new ComponentName(top, top + ".Main");
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** The network changes, and Android tells the manifest's receivers. */
    private void connection(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Robolectric delivers this broadcast to the receivers declared in the manifest.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.settle();
    }

    /** A push as GCM delivers it to the app's receiver. */
    private void push(String type, String message) {
        // The category is the app's package and the type and message extras carry the push, as in
        // a GCM delivery.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selbefen.driver")
                .putExtra("type", type).putExtra("message", message));
        AndroidHost.settle();
    }

    /** Runs the main looper for a while and returns the activities started meanwhile. */
    static List<Intent> startedWithin(long ms) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        // Counts real wall-clock time, not looper time, so replies from the stub server's thread
        // can arrive while the loop runs.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every activity start recorded since the last check, so later
            // getNextStartedActivity calls won't see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            // Sleeping between idles gives the server and network threads time to post their
            // replies.
            Thread.sleep(25);
        }
        return started;
    }

    /** The list row on screen that shows this customer, or null. */
    private static View row(Activity screen, int list, String customer) {
        ListView view = (ListView) screen.findViewById(list);
        // Only children that are laid out are searched; the first row whose subtree shows the name
        // wins.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (shows(view.getChildAt(i), customer)) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of these views in the list's rows on screen, top to bottom. */
    private static List<String> texts(Activity screen, int list, int... ids) {
        List<String> texts = new ArrayList<>();
        ViewGroup view = (ViewGroup) screen.findViewById(list);
        // Row by row, with the given ids in order inside each row, so headers and names come out
        // interleaved the way they appear on screen.
        for (int i = 0; i < view.getChildCount(); i++) {
            for (int id : ids) {
                View v = view.getChildAt(i).findViewById(id);
                // Rows without the id, or where the view is hidden, add nothing.
                if (v != null && v.isShown()) {
                    texts.add(text(v));
                }
            }
        }
        return texts;
    }

    private static boolean shows(View view, String text) {
        // A depth-first search that stops at the first TextView whose entire text equals the given
        // text.
        boolean found = view instanceof TextView && text.equals(text(view));
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException for any view that isn't a TextView.
        return ((TextView) view).getText().toString();
    }
}
