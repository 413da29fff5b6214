package com.selbefen.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Display;

import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.serializables.DriverData;
import com.selbefen.driver.serializables.MyOrderData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens, dialogs and the service.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * The same name and version as in Eat24's user agent.
     */
    private static final String APP_NAME = "Driver/Android";
    private static final String APP_VERSION = "2.2.4";

    /**
     * Prints only in debug mode, and ignores null.
     */
    public static void printDebugStackTrace(Exception e) {
        Eat24Logger.printDebugStackTrace(e);
    }

    /**
     * Shows a plain message with an OK button that only dismisses it. The activity must still be
     * running.
     */
    public static void ShowConnectionErrorDialog(Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage("Unable to connect. Please check your internet connection and try again.")
                .setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The rule of DriverData.getInitials: the first character of at most the first two words after
     * symbols are stripped, e.g. "Mary-Jane O'Neil" gives "MO". Null or empty gives "".
     */
    public static String getInitials(String name) {
        DriverData driver = new DriverData();
        driver.name = name;
        return driver.getInitials();
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as it is, e.g. "joe's pizza"
     * gives "Joe's Pizza". Whitespace is kept unchanged.
     */
    public static String capitializeWords(String text) {
        StringBuilder capitalized = new StringBuilder(text.length());
        boolean wordStart = true;

        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                capitalized.append(c);
            } else if (wordStart) {
                wordStart = false;
                capitalized.append(Character.toUpperCase(c));
            } else {
                capitalized.append(c);
            }
        }

        return capitalized.toString();
    }

    /**
     * Pilot mode is the flag toggled by tapping the login title five times.
     */
    public static boolean isPilotModeON(Context context) {
        return StoredData.getBoolean(context, "KEY_DRIVER_PILOT", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns "" when no push id is stored, or when it was stored by another app version, so a new
     * one must be registered.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = StoredData.getString(context, "KEY_PUSH_REGID");
        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = StoredData.getInt(context, "KEY_PUSH_APPVERSION");
        if (registeredVersion != getAppVersion(context)) {
            return "";
        }

        return registrationId;
    }

    /**
     * The versionCode of this app.
     */
    public static int getAppVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * The versionName of this app, sent as the login build.
     */
    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True when Google Play services are available. Needs no Activity, so no error dialog is shown.
     */
    public static boolean checkPlayServices(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * True on a device with working Google Play services.
     */
    public static boolean isGoogleDrivenDevice(Context context) {
        return checkPlayServices(context);
    }

    /**
     * Opens the dialer with the number filled in. Nothing happens if no app can dial.
     */
    public static void tryCallPhone(Context context, String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Eat24Logger.e(TAG, "No activity to dial " + phone);
        }
    }

    /**
     * Opens an SMS app with the number and text filled in; the driver still sends it. Nothing
     * happens if no app can send SMS.
     */
    public static void trySendSms(Context context, String phone, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", body);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Eat24Logger.e(TAG, "No activity to send SMS to " + phone);
        }
    }

    /**
     * Sent as the note of status updates, e.g. "Driver/Android 2.2.4".
     */
    public static String getAppNameAndVersion() {
        return APP_NAME + " " + APP_VERSION;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * With usableArea the size excludes system decorations such as the navigation bar; without it
     * the whole display is measured.
     */
    public static Point getScreenSize(Activity activity, boolean usableArea) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (usableArea) {
            display.getSize(size);
        } else {
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * Copies the fields the two models share. The fields are not deep-copied. AllOrderData has no
     * restaurant_id, so it is taken from the order's restaurant; status updates send it.
     */
    public static MyOrderData allOrderToMyOrder(AllOrderData order) {
        MyOrderData myOrderData = new MyOrderData();
        myOrderData.id = order.id;
        myOrderData.cdate = order.cdate;
        if (order.hasRestaurant()) {
            myOrderData.restaurant_id = order.restaurant.id;
        }
        myOrderData.can_assign = order.can_assign;
        myOrderData.ids = order.ids;
        myOrderData.items = order.items;
        myOrderData.client = order.client;
        myOrderData.dates = order.dates;
        myOrderData.amount = order.amount;
        myOrderData.restaurant = order.restaurant;
        myOrderData.restaurant_status = order.restaurant_status;
        myOrderData.params = order.params;
        myOrderData.note = order.note;
        myOrderData.pin = order.pin;
        return myOrderData;
    }

    /**
     * Keeps the orders whose isDelivered() equals delivered, in their original order. The result is
     * a new ArrayList the caller may change.
     */
    public static List<MyOrderData> filterForDeliveredMyOrders(List<MyOrderData> orders, boolean delivered) {
        List<MyOrderData> filteredOrders = new ArrayList<MyOrderData>();
        for (MyOrderData myOrderData : orders) {
            if (myOrderData.isDelivered() == delivered) {
                filteredOrders.add(myOrderData);
            }
        }
        return filteredOrders;
    }

    /**
     * For the Delivered Orders page: keeps the orders assigned to this driver whose isDelivered()
     * equals delivered. The result is a new ArrayList the caller may change.
     */
    public static List<AllOrderData> filterForCompletedOrdersPage(List<AllOrderData> orders, int driverId, boolean delivered) {
        return filterByDriver(orders, driverId, delivered, true);
    }

    /**
     * For the All Orders list: keeps the orders not assigned to this driver whose isDelivered()
     * equals delivered. The result is a new ArrayList the caller may change.
     */
    public static List<AllOrderData> filterForDeliveredOrders(List<AllOrderData> orders, int driverId, boolean delivered) {
        return filterByDriver(orders, driverId, delivered, false);
    }

    private static List<AllOrderData> filterByDriver(List<AllOrderData> orders, int driverId, boolean delivered, boolean assigned) {
        List<AllOrderData> filteredOrders = new ArrayList<AllOrderData>();
        for (AllOrderData allOrderData : orders) {
            if (allOrderData.isDelivered() == delivered && allOrderData.isAssignedToDriver(driverId) == assigned) {
                filteredOrders.add(allOrderData);
            }
        }
        return filteredOrders;
    }
}
