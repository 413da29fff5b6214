/*
 * Forwards each incoming push broadcast to GcmIntentService with all of its extras, keeping the
 * device awake while the service starts.
 */
package com.selbefen.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.selbefen.driver.services.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Eat24Logger.e(TAG, "onReceive()");

        // Start the service, keeping the device awake while it is launching.
        Intent gcmIntent = new Intent(context, GcmIntentService.class);
        gcmIntent.putExtras(intent.getExtras());
        // startWakefulService holds a wake lock that the service has to release when its work is
        // done.
        this.startWakefulService(context, gcmIntent);
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}
