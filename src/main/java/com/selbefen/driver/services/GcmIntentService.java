/*
 * Handles push message intents on the IntentService worker thread and turns two message types into
 * local broadcasts for Eat24Service. A "monitor" message carries an order id in "message", and a
 * "disconnect" message carries a driver id. Each id is parsed to an int and broadcast on
 * LOCAL_INTENT_FILTER under KEY_ORDER_ID or KEY_DRIVER_ID.
 */
package com.selbefen.driver.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GcmIntentService";
    /**
     * Both broadcasts share this action, so the receiver tells them apart by which extra is
     * present.
     */
    public static final String LOCAL_INTENT_FILTER = "com.selbefen.driver.services.UPDATE_ORDER";
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_DRIVER_ID = "KEY_DRIVER_ID";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Eat24Logger.e(TAG, "onHandleIntent()");

        Bundle extras = intent.getExtras();

        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                // Logs every extra of the message before any type check.
                Eat24Logger.e(TAG, "key : " + key + " value: " + extras.get(key));
            }

            if (extras.containsKey("type")) {
                if (extras.getString("type").equals("monitor")) {
                    String order_id_string = extras.getString("message");
                    if (order_id_string != null && !order_id_string.isEmpty()) {
                        // -1 marks an unparsable id, such as "abc", and suppresses the broadcast;
                        // a message of "-1" is suppressed the same way.
                        int order_id = -1;
                        try {
                            order_id = Integer.parseInt(order_id_string);
                        } catch (NumberFormatException e) {
                        }

                        if (order_id != -1) {
                            sendBroadcastToUpdateOrders(order_id);
                        }
                    }
                } else if (extras.getString("type").equals("disconnect")) {
                    String driverIdString = extras.getString("message");

                    if (driverIdString != null && !driverIdString.isEmpty()) {
                        int driver_id = -1;

                        try {
                            driver_id = Integer.parseInt(driverIdString);
                        } catch(NumberFormatException e) {

                        }

                        if(driver_id != -1) {
                            sendBroadcastOfDisconnectedDriver(driver_id);
                        }
                    }
                }
            }
        }
        // Placed after all the branches, so messages of unknown type or with a bad id also hand
        // the intent back to GcmBroadcastReceiver.completeWakefulIntent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendBroadcastToUpdateOrders(int order_id) {
        Eat24Logger.e(TAG, "sendBroadcastToUpdateOrders + order_id : " + order_id);

        // Local broadcasts stay inside this app's process and reach
        // servicePushNotificationReceiver only while the service is registered.
        Intent broadcastIntent = new Intent(LOCAL_INTENT_FILTER);

        broadcastIntent.putExtra(KEY_ORDER_ID, order_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void sendBroadcastOfDisconnectedDriver(int driver_id) {
        Eat24Logger.e(TAG, "sendBroadcastOfDisconnectedDriver + driver_id : " + driver_id);

        Intent broadcastIntent = new Intent(LOCAL_INTENT_FILTER);

        broadcastIntent.putExtra(KEY_DRIVER_ID, driver_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
