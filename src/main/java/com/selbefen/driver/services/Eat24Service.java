/*
 * Tracks the driver's location in the background and keeps one notification that lists the
 * driver's active orders. Push messages arrive as local broadcasts from GcmIntentService at
 * servicePushNotificationReceiver. A disconnect for this driver stops tracking. An order id
 * triggers a DriverOrderGet request, and its result adds, changes or removes that order's line in
 * notificationAlertMap and rebuilds the notification. Location polling is a runnable on a
 * main-looper handler that reschedules itself: each run reads SmartLocation's last fix, sends it
 * with DriverLocationSet2 if it moved, and the request callbacks schedule the next run. The
 * tracking flag is persisted through SessionDataManager so onCreate can resume it, and the static
 * _instance exposes the live service.
 */
package com.selbefen.driver.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.interfaces.BurritoConQuesoCallback;
import com.selbefen.driver.CrashlyticsHelper;
import com.selbefen.driver.Eat24;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.Utils;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.interfaces.InternetConnectionListener;
import com.selbefen.driver.requests.DriverLocationSet2;
import com.selbefen.driver.requests.DriverOrderGet;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.serializables.DriverLocationSet2Response;
import com.selbefen.driver.utils.LocationUtils;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Eat24Service extends Service implements InternetConnectionListener {
    private String TAG = "Eat24Service";

    /**
     * Returned from onBind, so a bound client can reach the running service and call
     * startLocation, stopLocation or clearNotification directly.
     */
    public class Eat24ServiceBinder extends Binder {
        public Eat24Service getService() {
            return Eat24Service.this;
        }
    }

    ///////////////////////////////////////////////////////////////
    // FIELDS
    ///////////////////////////////////////////////////////////////

    private static Eat24Service _instance = null;

    //Location params
    private static final int MINIMUM_POLL_FREQUENCY = 5;
    /**
     * 5 * 60 seconds, which is 300000 ms between location polls until the server supplies its own
     * interval.
     */
    private static final long DEFAULT_LOCATION_UPDATE_PERIOD = TimeUnit.SECONDS.toMillis(5 * 60);
    /**
     * Mutable and static, so an interval set by sendDriverLocation outlives this service instance
     * within the process; it is read both when the first poll is scheduled and on every
     * reschedule.
     */
    private static long CONTROLLED_UPDATE_PERIOD = DEFAULT_LOCATION_UPDATE_PERIOD;

    //Last known location params
    private Double lastLatSent;
    /**
     * Both stay null until the first successful send, and they change only in the success
     * callback, so a failed send is retried on the next poll even if the fix has not moved.
     */
    private Double lastLngSent;

    private final IBinder eat24ServiceBinder = new Eat24ServiceBinder();

    /**
     * Guards startLocation so that repeated calls, one per notification update, do not reset the
     * pending poll; it mirrors the state saved through SessionDataManager.
     */
    private boolean shouldLocationBeActive = false;

    //Handler for getting the current location
    private final Handler LOCATION_HANDLER = new Handler(Looper.getMainLooper());

    //Map containing all the delivery orders associated with readable information
    public Map<String, String> notificationAlertMap = new ConcurrentHashMap<>();

    //Push notification id
    public static final int ORDERS_NOTIFICATION_ID = 24;

    ///////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ///////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        if (Eat24.debug) {
            Eat24Logger.e(TAG, "onCreate()");
        }
        // Set before startLocation because locationPollRunnable takes its SmartLocation context
        // from getInstance().
        _instance = this;

        // Removed again in onDestroy().
        OrdersMonitorActivity.ConnectivityReceiver.addInternetConnectionListener(this);

        // Restores tracking when the system recreates the sticky service after killing it, using
        // the state last saved by startLocation or stopLocation.
        boolean savedLocationShouldBeActive = SessionDataManager.getSavedGpsState(this);
        if (savedLocationShouldBeActive) {
            Eat24Logger.e(TAG, "onCreate() savedLocationShouldBeActive");
            startLocation();
        }

        //Registers service's broadcast receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(servicePushNotificationReceiver, new IntentFilter(GcmIntentService.LOCAL_INTENT_FILTER));
    }

    /**
     * A null order, for example when the response map lacks the requested id, counts as not
     * assigned to this driver.
     */
    private boolean isMyOrder(AllOrderData order) {
        if (order == null) {
            return false;
        }

        return order.isAssignedToDriver(SessionDataManager.getDriverId());
    }

    /**
     * In pilot mode the details are always fetched; otherwise they are fetched only while the
     * app's package is not on top, so no order notification is built from a push while the app is
     * showing.
     */
    private void checkIfDriverHasToBeNotified(final int order_id) {
        if(Utils.isPilotModeON(getApplicationContext())) {
            getOrderDetails(order_id);
        } else {
            if(!isForeground(getApplicationContext().getPackageName())) {
                getOrderDetails(order_id);
            }
        }
    }

    /**
     * Rebuilds the whole notification from notificationAlertMap each time and posts it under the
     * fixed ORDERS_NOTIFICATION_ID, which replaces the previous one. ConcurrentHashMap iteration
     * order is unspecified, so the line order may differ from the order the entries arrived in.
     */
    private void updateDriverNotification(boolean shouldVibrate) {
        Eat24Logger.e("NotificationAlert", "trying to build notification");

        StringBuilder contentText = new StringBuilder();
        for (String roid : notificationAlertMap.keySet()) {
            Eat24Logger.d(TAG, "notification: " + roid);
            contentText.append(roid + " - " + notificationAlertMap.get(roid) + "\n");
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.driver_notification)
                        .setContentTitle("Eat24 Driver")
                        .setAutoCancel(true)
                        .setContentText(contentText.toString())
                        .setColor(Color.parseColor("#0d83cd"))
                        .setLights(Color.BLUE, 1500, 1000);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Eat24 Driver");
        for (String roid : notificationAlertMap.keySet()) {
            Eat24Logger.d("NotificationAlert", "notification: " + roid);
            inboxStyle.addLine(roid + " - " + notificationAlertMap.get(roid));
        }

        // Picks the plural by count: two entries give "2 delivery orders", one gives "1 delivery
        // order".
        if (notificationAlertMap.size() > 1) {
            inboxStyle.setSummaryText(notificationAlertMap.size() + " delivery orders");
        } else {
            inboxStyle.setSummaryText(notificationAlertMap.size() + " delivery order");
        }

        mBuilder.setStyle(inboxStyle);

        // Vibration and the default notification ringtone are added only in pilot mode and only
        // when the caller asks; a failure to play the ringtone is logged and the notification is
        // still posted.
        if (shouldVibrate) {
            if(Utils.isPilotModeON(getApplicationContext())) {
                mBuilder.setVibrate(new long[]{800, 1500, 2000});

                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    Eat24Logger.printDebugStackTrace(e);
                }
            }
        }

        Intent resultIntent = new Intent(this, OrdersMonitorActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(OrdersMonitorActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so tapping opens
        // OrdersMonitorActivity on top of its declared parent stack.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(ORDERS_NOTIFICATION_ID, mBuilder.build());
        // Any order that reaches the notification also turns location tracking on; once tracking
        // is active this only restarts SmartLocation updates.
        startLocation();
    }

    /**
     * Cancels the notification and empties the map together, so the next update starts from no
     * entries.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(ORDERS_NOTIFICATION_ID);

        notificationAlertMap.clear();
    }

    /**
     * Acts only when the order's reorder id is already listed: removing the last entry cancels the
     * notification, and otherwise the remaining entries are reposted without vibration.
     */
    public void checkIfNotificationHasToBeUpdated(AllOrderData order) {
        if (order != null) {
            if (notificationAlertMap.containsKey(order.getReorderId())) {
                notificationAlertMap.remove(order.getReorderId());

                if (notificationAlertMap.size() == 0) {
                    clearNotification();
                } else {
                    updateDriverNotification(false);
                }
            }
        }
    }

    /**
     * Get order details from the API: if the order is associated to the current driver, update the
     * notification bubble
     *
     * @param order_id associated with the broadcast notification received
     */
    private void getOrderDetails(final int order_id) {
        DriverOrderGet driverOrderGet = new DriverOrderGet(order_id);

        driverOrderGet.load(new BurritoConQuesoCallback<HashMap<Integer, AllOrderData>>() {
            @Override
            public void onMethodOk(HashMap<Integer, AllOrderData> allOrderDataHashMap) {
                // The response map is keyed by order id, so the result is looked up by the id that
                // was requested.
                AllOrderData resultData = allOrderDataHashMap.get(order_id);
                if (isMyOrder(resultData)) {
                    // Statuses not listed leave the notification unchanged. For example, ASSIGNED
                    // in pilot mode stores "Pickup at: " plus the pickup time and vibrates, while
                    // ASSIGNED outside pilot mode stores "Deliver by: " plus the deliver-by time.
                    switch (resultData.getCurrentRestaurantStatus()) {
                        case DELIVERED:
                        case COMPLETED:
                            checkIfNotificationHasToBeUpdated(resultData);
                            break;

                        case ASSIGNED:
                        case OUT_FOR_DELIVERY:
                        case READY_FOR_PICKUP:
                            if (Utils.isPilotModeON(getApplicationContext())) {
                                notificationAlertMap.put(resultData.getReorderId(), "Pickup at: " + resultData.getDates().getPickupTimeForDriver(resultData.getDeliveryProviderPaddingValue()));
                            } else {
                                notificationAlertMap.put(resultData.getReorderId(), "Deliver by: " + resultData.getDates().getDeliverByTime());
                            }

                            updateDriverNotification(true);
                            break;

                        //Picked up orders update the notification without vibrating
                        case PICKED_UP:
                            // Uses the deliver-by time whether or not pilot mode is on.
                            notificationAlertMap.put(resultData.getReorderId(), "Deliver by: " + resultData.getDates().getDeliverByTime());
                            updateDriverNotification(false);
                            break;
                    }
                } else {
                    // An order that is no longer this driver's, or a missing result, drops its
                    // line if one was listed.
                    checkIfNotificationHasToBeUpdated(resultData);
                }
            }

            @Override
            public void onMethodFail(ActionResult actionResult) {

            }

            @Override
            public void onException(Exception e) {
                // Goes through the same error path as the location request, so this exception also
                // reschedules location polling while tracking is on.
                handleApiError(e);
            }
        });
    }

    /**
     * Compares only the top activity of the most recent task. With no task, nothing of the app is
     * in the foreground.
     */
    public boolean isForeground(String PACKAGE_NAME) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName componentInfo = tasks.get(0).topActivity;
        if(componentInfo.getPackageName().equals(PACKAGE_NAME)) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        if (Eat24.debug) {
            Eat24Logger.e(TAG, "onDestroy()");
        }
        // After this, getInstance() returns null, so the receivers and the location runnable go too.
        _instance = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(servicePushNotificationReceiver);
        OrdersMonitorActivity.ConnectivityReceiver.removeInternetConnectionListener(this);
        // Removes any pending poll so the runnable does not fire after the service is gone.
        LOCATION_HANDLER.removeCallbacks(locationPollRunnable);
    }

    ///////////////////////////////////////////////////////////////
    // INSTANCE CONTROL
    ///////////////////////////////////////////////////////////////

    public static Eat24Service getInstance() {
        return _instance;
    }

    ///////////////////////////////////////////////////////////////
    // SERVICE METHODS
    ///////////////////////////////////////////////////////////////

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Eat24.debug) {
            Eat24Logger.e(TAG, "onStartCommand()");
        }
        // Asks the system to recreate the service after it is killed; onCreate then restores
        // tracking from the saved state.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return eat24ServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    ///////////////////////////////////////////////////////////////
    // SERVICE PUBLIC METHODS
    ///////////////////////////////////////////////////////////////


    @Override
    public void onInternetConnectionChange(boolean connectionAvailable) {
    }

    ///////////////////////////////////////////////////////////////
    // LOCATION MANAGEMENT
    ///////////////////////////////////////////////////////////////

    public void startLocation() {
        // Continuous updates with navigation parameters and no listener; fixes are read later
        // through getLastLocation in the poll runnable. SmartLocation is started on every call,
        // even when tracking is already on.
        LocationParams smartLocationConfig = LocationParams.NAVIGATION;

        SmartLocation
                .with(this)
                .location()
                .continuous()
                .config(smartLocationConfig)
                .start(null);

        // Only the first activation schedules a poll, and its first run comes after a full
        // CONTROLLED_UPDATE_PERIOD (300000 ms by default), not immediately.
        if (!shouldLocationBeActive) {
            LOCATION_HANDLER.removeCallbacks(locationPollRunnable);
            LOCATION_HANDLER.postDelayed(locationPollRunnable, CONTROLLED_UPDATE_PERIOD);

            Eat24Logger.d(TAG, "startLocation()");
            shouldLocationBeActive = true;

            SessionDataManager.saveGpsState(this, shouldLocationBeActive);
        }
    }

    public void stopLocation() {
        Eat24Logger.d(TAG, "stopLocation()");
        SmartLocation
                .with(this)
                .location()
                .stop();

        if (locationPollRunnable != null) {
            // SmartLocation is stopped on every call, but the flag, the saved state and the
            // pending poll change only if tracking was on.
            if (shouldLocationBeActive) {
                shouldLocationBeActive = false;

                SessionDataManager.saveGpsState(this, shouldLocationBeActive);

                LOCATION_HANDLER.removeCallbacks(locationPollRunnable);
            }
        }
    }

    private Runnable locationPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the static instance as the context, so this depends on _instance having been
            // set in onCreate.
            Location location = SmartLocation
                    .with(Eat24Service.getInstance())
                    .location()
                    .getLastLocation();

            // The send callbacks or handleApiError schedule the next run. When the location is
            // null or equal to the last one sent, nothing is sent and the next run is scheduled here.
            if (location != null && !LocationUtils.compareLatLngs(location.getLatitude(), location.getLongitude(), lastLatSent, lastLngSent)) {
                Eat24Logger.d(TAG, "locationPollRunnable() run() (" + location.getLatitude() + ", " + location.getLongitude() + ", " + location.getAccuracy() + ")");

                sendDriverLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            } else {
                Eat24Logger.d(TAG, "locationPollRunnable() run() location null");
                LOCATION_HANDLER.postDelayed(locationPollRunnable, CONTROLLED_UPDATE_PERIOD);
            }
        }
    };

    ///////////////////////////////////////////////////////////////
    // REQUESTS
    ///////////////////////////////////////////////////////////////

    private void sendDriverLocation(final Double lat, final Double lng, final float accuracy) {
        // Both ids are read when each send happens, so a change of session is picked up on the
        // next poll.
        int driver_id = SessionDataManager.getDriverId();    //current driver
        int restaurant_id = SessionDataManager.getRestaurantId();

        DriverLocationSet2 driverLocationSet2 = new DriverLocationSet2(driver_id, restaurant_id, lat, lng, accuracy);

        driverLocationSet2.load(new BurritoConQuesoCallback<DriverLocationSet2Response>() {
            @Override
            public void onMethodOk(DriverLocationSet2Response resultData) {
                // Recorded only on success, so the runnable's change check compares against the
                // last fix the server accepted.
                lastLatSent = lat;
                lastLngSent = lng;

                Eat24Logger.d(TAG, "onMethodOk() postDelayed()");
                // Removing before posting keeps at most one pending poll.
                LOCATION_HANDLER.removeCallbacks(locationPollRunnable);

                if (resultData != null) {
                    // The interval is in seconds and is applied only if greater than 5: a value of
                    // 60 sets 60000 ms, while 5 or less keeps the current period.
                    if (resultData.getNextPollingInterval() > MINIMUM_POLL_FREQUENCY) {
                        CONTROLLED_UPDATE_PERIOD = TimeUnit.SECONDS.toMillis(resultData.getNextPollingInterval());
                    }
                }
                LOCATION_HANDLER.postDelayed(locationPollRunnable, CONTROLLED_UPDATE_PERIOD);
            }

            @Override
            public void onMethodFail(ActionResult actionResult) {
                // A failure reported by the server turns tracking off, saves that state and stops
                // the service.
                stopLocation();
                stopSelf();
            }

            @Override
            public void onException(Exception e) {
                handleApiError(e);
            }
        });
    }

    ///////////////////////////////////////////////////////////////
    // HELPERS
    ///////////////////////////////////////////////////////////////

    private void handleApiError(Exception e) {
        // Shared by the order-details and location requests, so an exception from either one
        // reschedules location polling while tracking is on.
        CrashlyticsHelper.logException(e);

        Eat24Logger.d(TAG, "onErrorOccurred() postDelayed()");
        // While tracking is off, this only cancels a pending poll and schedules none.
        LOCATION_HANDLER.removeCallbacks(locationPollRunnable);
        if (shouldLocationBeActive) {
            LOCATION_HANDLER.postDelayed(locationPollRunnable, CONTROLLED_UPDATE_PERIOD);
        }
    }

    ///////////////////////////////////////////////////////////////
    // BROADCAST RECEIVERS
    ///////////////////////////////////////////////////////////////

    private BroadcastReceiver servicePushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Eat24Logger.d(TAG, "pushNotificationReceiver() onReceive() ()");

            // -1 stands for a missing extra; GcmIntentService puts only one of the two keys in
            // each broadcast.
            int driver_id = intent.getIntExtra(GcmIntentService.KEY_DRIVER_ID, -1) ;
            int order_id = intent.getIntExtra(GcmIntentService.KEY_ORDER_ID, -1) ;

            //The current driver was disconnected
            if(driver_id != -1 && driver_id == SessionDataManager.getDriverId()) {
                stopLocation();
            } else {
                //An order was updated, is it assigned to the current driver?
                if(order_id != -1) {
                    checkIfDriverHasToBeNotified(order_id);
                }
            }
        }
    };
}
