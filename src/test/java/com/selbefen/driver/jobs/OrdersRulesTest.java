/*
 * Robolectric tests that build orders from server-style JSON through GsonSingleton.GSON and check
 * what AllOrderData and MyOrderData derive from it: delivered state, restaurant status, pickup and
 * deliver-by times, and payment type. A further test starts AndroidHost, opens
 * OrdersMonitorActivity as a pilot driver, broadcasts order updates the way GcmIntentService does,
 * and reads the notification Eat24Service posts. The last test checks that MyOrdersAdapter resets
 * a row's pickup-by label when the row view is reused for another order. The private helpers at
 * the bottom build the JSON, so each test needs only a status, source, age, padding or payment
 * type.
 */
package com.selbefen.driver.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.selbefen.burritoclient.GsonSingleton;
import com.selbefen.driver.AndroidHost;
import com.selbefen.driver.R;
import com.selbefen.driver.RestaurantStatus;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.adapters.MyOrdersAdapter;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.serializables.MyOrderData;
import com.selbefen.driver.services.Eat24Service;
import com.selbefen.driver.services.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the order jobs: status and delivery, times, payment, notification text, row reuse. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRulesTest {

    @Test
    public void deliveredMeansCompletedOrDeliveredUnlessAutoDeliveredRecently() {
        // With source "restaurant" the age never matters here: "completed" and "delivered" count
        // as delivered, while "picked_up" and "lost" do not.
        assertTrue(order("completed", "restaurant", 60).isDelivered());
        assertTrue(order("delivered", "restaurant", 60).isDelivered());
        assertFalse(order("picked_up", "restaurant", 60).isDelivered());
        assertEquals(RestaurantStatus.READY_FOR_PICKUP, order("ready_for_pickup", "restaurant", 0).getCurrentRestaurantStatus());
        assertEquals(RestaurantStatus.RESTAURANT_STATUS_UNKNOWN, order("lost", "restaurant", 0).getCurrentRestaurantStatus());
        assertFalse(order("lost", "restaurant", 0).isDelivered());

        // Delivered automatically: shown until auto_delivered_expiration (15) minutes have passed.
        assertFalse(order("completed", "automatic", 10).isDelivered());
        assertTrue(order("completed", "automatic", 20).isDelivered());
        // The 15-minute hold applies only to source "automatic"; the same 10-minute age from
        // "driver_app" already counts as delivered.
        assertTrue(order("completed", "driver_app", 10).isDelivered());
        // The same JSON read as MyOrderData gives the same answer as AllOrderData.
        MyOrderData mine = GsonSingleton.GSON.fromJson(json("completed", "automatic", 10), MyOrderData.class);
        assertFalse(mine.isDelivered());
    }

    @Test
    public void pickupIsDeliveryTimeMinusPaddingAndTypes10And16AreCash() {
        // The default zone is swapped so times format in Los Angeles time, whose May offset
        // matches the -0700 in rxtime; the finally block restores it for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            MyOrderData asap = myOrder(1, "2024-05-01 18:30:00-0700", 35, 10);
            // ASAP pickup is the deliver-by time minus the padding: 18:30 minus 35 minutes is
            // 17:55, shown as "5:55 PM".
            assertEquals("5:55 PM", asap.getDates().getPickupTimeForDriver(asap.getDeliveryProviderPaddingValue()));
            assertEquals("6:30 PM", asap.getDates().getDeliverByTime());
            MyOrderData future = myOrder(0, "2024-05-01 21:00:00-0700", 35, 16);
            // With asap 0 the pickup text is "Future Order" whatever the padding.
            assertEquals("Future Order", future.getDates().getPickupTimeForDriver(35));
            // A future order without rxtime and date has no date to show.
            assertEquals(", ASAP", myOrder(0, null, 35, 16).getDates().getFullDeliverByTimeForFutureOrder());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Payment types 10 and 16 both count as cash; type 1 is shown as "Prepaid".
        assertTrue(myOrder(1, null, 0, 10).isCashOrder());
        assertTrue(myOrder(1, null, 0, 16).isCashOrder());
        assertEquals("Prepaid", myOrder(1, null, 0, 1).getAmount().getFormattedPaymentType());
    }

    @Test
    public void pilotNotificationListsPickupAndDeliverTimes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The clock is read before and after the server starts, so the test still passes if the
        // minute rolls over during startup.
        String before = clock();
        AndroidHost.startServer();
        String after = clock();
        // A pilot driver with the monitor open, which starts the service.
        StoredData.putInt(app, "KEY_DRIVER_ID", 1);
        StoredData.putInt(app, "KEY_RESTAURANT_ID", 7001);
        StoredData.putString(app, "KEY_DRIVER_PHONE_NUMBER", "4155550101");
        StoredData.putBoolean(app, "KEY_DRIVER_PILOT", true);
        AndroidHost.launch(new Intent(app, OrdersMonitorActivity.class));

        // Order updates as GcmIntentService broadcasts them: 50003 assigned, 50004 picked up,
        // 50005 completed (never listed).
        for (int order : new int[] {50003, 50004, 50005}) {
            // Each broadcast is settled before the next one, so the service handles the updates in
            // order.
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent(GcmIntentService.LOCAL_INTENT_FILTER).putExtra(GcmIntentService.KEY_ORDER_ID, order));
            AndroidHost.settle();
        }
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Eat24Service.ORDERS_NOTIFICATION_ID);
        assertEquals("Eat24 Driver", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 delivery orders", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        TreeSet<String> lines = new TreeSet<>();
        for (CharSequence line : n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            // Deliver-by times depend on when the server made the orders, so they are replaced
            // with TIME before comparing.
            lines.add(line.toString().replaceAll("Deliver by: \\d{1,2}:\\d\\d [AP]M", "Deliver by: TIME"));
        }
        // 50003 is due 25 minutes after the server started, with 25 minutes of padding.
        String pickup = lines.first().replace("R50003 - Pickup at: ", "");
        assertTrue(pickup, pickup.equals(before) || pickup.equals(after));
        // Only two lines appear, which matches the "2 delivery orders" summary; 50005 is completed
        // and is left out.
        assertEquals("[R50003 - Pickup at: " + pickup + ", R50004 - Deliver by: TIME]", lines.toString());
    }

    @Test
    public void recycledAsapPilotRowShowsItsPickupByLabel() {
        Context app = RuntimeEnvironment.getApplication();
        StoredData.putBoolean(app, "KEY_DRIVER_PILOT", true);
        MyOrdersAdapter adapter = new MyOrdersAdapter(Arrays.asList(
                myOrder(0, "2024-05-01 21:00:00-0700", 35, 1), myOrder(1, "2024-05-01 18:30:00-0700", 35, 1)));
        ListView list = new ListView(app);
        // Row 0 is a future order (asap 0), so its pickup-by label is hidden.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.itm_my_order_pilot_pickup_by_label).getVisibility());
        // Passing row 0's view back in as convertView checks that the adapter sets the label to
        // VISIBLE for the ASAP order and does not keep the GONE state.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.itm_my_order_pilot_pickup_by_label).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** An order as the server sends it, its restaurant status set by source minutes ago. */
    private static String json(String rstatus, String source, int minutesAgo) {
        // modified_date has no zone offset, so it is formatted in the default zone. The 60000L
        // keeps minutesAgo * 60000 in long arithmetic.
        String modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        // The same rstatus goes into both params.rstatus and restaurant_status.current_rstatus.
        return "{\"id\":1,\"params\":{\"rstatus\":\"" + rstatus + "\"},\"restaurant_status\":{\"source\":\"" + source
                + "\",\"auto_delivered_expiration\":15,\"current_rstatus\":\"" + rstatus
                + "\",\"modified_date\":\"" + modified + "\"}}";
    }

    private static AllOrderData order(String rstatus, String source, int minutesAgo) {
        return GsonSingleton.GSON.fromJson(json(rstatus, source, minutesAgo), AllOrderData.class);
    }

    private static MyOrderData myOrder(int asap, String rxtime, int padding, int type) {
        // When rxtime is null the field is left out, so "dates" holds only asap.
        return GsonSingleton.GSON.fromJson("{\"id\":7,\"ids\":{\"roid\":\"R77\"},\"dates\":{\"asap\":" + asap
                + (rxtime == null ? "" : ",\"rxtime\":\"" + rxtime + "\"") + "},\"params\":{\"rstatus\":\"assigned\","
                + "\"time_estimate_padding\":" + padding + "},\"amount\":{\"total\":9.5,\"type\":" + type + "},"
                + "\"client\":{\"name\":\"Ann\",\"phone\":\"4155550199\",\"address\":\"1 Main St\",\"zip\":\"94105\"}}",
                MyOrderData.class);
    }

    private static String clock() {
        // "h:mm a" gives text like "5:55 PM", so the result can be compared directly with the
        // notification's pickup time.
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date());
    }
}
