/*
 * Holds the logged-in driver's session values in one enum instance and mirrors each value to
 * persistent storage through StoredData. init must run first. It records the context, marks the
 * instance initialised and loads the ids, names and phone from storage. Every other public method
 * except getInstance, checkInitialised and the two GPS methods calls checkInitialised, so it
 * throws IllegalStateException before init. Setters write the in-memory field and then the stored
 * key, and return the instance so calls can be chained. Getters return the cached value and
 * re-read storage only while the field is -1, empty or null.
 */
package com.selbefen.driver;

import android.content.Context;

import com.selbefen.driver.serializables.AllOrderData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public enum  SessionDataManager {
    INSTANCE;

    private static final String TAG = SessionDataManager.class.getSimpleName();

    private static final String KEY_DRIVER_ID = "KEY_DRIVER_ID";
    private static final String KEY_RESTAURANT_ID = "KEY_RESTAURANT_ID";
    private static final String KEY_RESTAURANT_NAME = "KEY_RESTAURANT_NAME";
    private static final String KEY_DRIVER_PHONE_NUMBER = "KEY_DRIVER_PHONE_NUMBER";
    private static final String KEY_DRIVER_NAME = "KEY_DRIVER_NAME";
    private static final String KEY_DELIVERED_ORDERS = "KEY_DELIVERED_ORDERS";
    private static final String KEY_NOT_READY_ORDERS = "KEY_NOT_READY_ORDERS";
    private static final String KEY_GPS_RUNNING = "KEY_GPS_RUNNING";

    /**
     * Set only by init. Every storage call uses it except the two GPS methods, which take their
     * own context.
     */
    private Context context;

    /**
     * -1 means not yet known. Any other value, including 0, is returned from memory without
     * touching storage.
     */
    private int restaurant_id = -1;
    private int driver_id = -1;
    private String phone = "";
    private String driverName = "";
    private String restaurantName = "";
    /**
     * Both lists stay null until they are first read or set, and a null field is what triggers
     * loading from storage.
     */
    private List<AllOrderData> deliveredOrders;
    private List<Integer> foodNotReadyYetList;

    /**
     * Set at the top of init. checkInitialised throws until then.
     */
    private boolean wasInitialised = false;

    /**
     * Loads the scalar values eagerly and leaves both lists for lazy loading. Calling it again
     * re-reads storage and replaces the stored context.
     */
    public static void init(Context context) {
        INSTANCE.wasInitialised = true;

        INSTANCE.context = context;
        INSTANCE.driver_id = StoredData.getInt(context, KEY_DRIVER_ID);
        INSTANCE.phone = StoredData.getString(INSTANCE.context, KEY_DRIVER_PHONE_NUMBER);
        INSTANCE.driverName =  StoredData.getString(INSTANCE.context, KEY_DRIVER_NAME);
        INSTANCE.restaurantName = StoredData.getString(INSTANCE.context, KEY_RESTAURANT_NAME);
        INSTANCE.restaurant_id = StoredData.getInt(INSTANCE.context, KEY_RESTAURANT_ID);


    }

    private SessionDataManager() {
    }

    public static SessionDataManager setRestaurantId(int id) {
        checkInitialised();
        INSTANCE.restaurant_id = id;
        StoredData.putInt(INSTANCE.context, KEY_RESTAURANT_ID, id);
        return INSTANCE;
    }

    public static int getRestaurantId() {
        checkInitialised();
        // Once a real id is cached, storage is never consulted again by this getter.
        if(INSTANCE.restaurant_id == -1) {
            INSTANCE.restaurant_id = StoredData.getInt(INSTANCE.context, KEY_RESTAURANT_ID);

        }
        return INSTANCE.restaurant_id;
    }

    public static SessionDataManager setDriverId(int id) {
        checkInitialised();
        INSTANCE.driver_id = id;
        StoredData.putInt(INSTANCE.context, KEY_DRIVER_ID, id);
        return INSTANCE;
    }

    public static int getDriverId() {
        checkInitialised();
        if(INSTANCE.driver_id == -1) {
            INSTANCE.driver_id = StoredData.getInt(INSTANCE.context, KEY_DRIVER_ID);
        }
        return INSTANCE.driver_id;
    }

    /**
     * The setters must not be given null, because the text getters call isEmpty on the cached
     * string.
     */
    public static SessionDataManager setPhone(String phone) {
        checkInitialised();
        INSTANCE.phone = phone;
        StoredData.putString(INSTANCE.context, KEY_DRIVER_PHONE_NUMBER, phone);
        return INSTANCE;
    }

    public static String getPhone() {
        checkInitialised();

        if(INSTANCE.phone.isEmpty()) {
            INSTANCE.phone = StoredData.getString(INSTANCE.context, KEY_DRIVER_PHONE_NUMBER);
        }

        return INSTANCE.phone;
    }

    public static SessionDataManager setRestaurantName(String name) {
        checkInitialised();
        INSTANCE.restaurantName = name;
        StoredData.putString(INSTANCE.context, KEY_RESTAURANT_NAME, name);
        return INSTANCE;
    }

    public static String getRestaurantName() {
        checkInitialised();

        if(INSTANCE.restaurantName.isEmpty()) {
            INSTANCE.restaurantName = StoredData.getString(INSTANCE.context, KEY_RESTAURANT_NAME);
        }

        return INSTANCE.restaurantName;
    }

    public static SessionDataManager setDriverName(String name) {
        checkInitialised();
        INSTANCE.driverName =name;
        StoredData.putString(INSTANCE.context,KEY_DRIVER_NAME, name);
        return INSTANCE;
    }

    public static String getDriverName() {
        checkInitialised();

        if(INSTANCE.driverName.isEmpty()) {
            INSTANCE.driverName = StoredData.getString(INSTANCE.context, KEY_DRIVER_NAME);
        }

        return INSTANCE.driverName;
    }

    /**
     * Returns the cached list object itself. Changes made by a caller are seen by later getters
     * but reach storage only through setFoodNotReadyList. If nothing is stored, an empty ArrayList
     * is created and cached.
     */
    public static List<Integer> getFoodNotReadyList() {
        checkInitialised();
        if(INSTANCE.foodNotReadyYetList == null) {
            INSTANCE.foodNotReadyYetList = (List<Integer>) StoredData.getSerializable(INSTANCE.context, KEY_NOT_READY_ORDERS, new TypeToken<List<Integer>>() {}.getType());

            if(INSTANCE.foodNotReadyYetList == null) {
                INSTANCE.foodNotReadyYetList = new ArrayList<Integer>();
            }
        }
        return INSTANCE.foodNotReadyYetList;
    }

    /**
     * ids must be an ArrayList because it is cast before serialisation. The same object becomes
     * the cache, so later edits by the caller change the in-memory copy too.
     */
    public static SessionDataManager setFoodNotReadyList(List<Integer> ids) {
        checkInitialised();
        INSTANCE.foodNotReadyYetList = ids;
        StoredData.putSerializable(INSTANCE.context, KEY_NOT_READY_ORDERS, (ArrayList<Integer>)ids, new TypeToken<ArrayList<Integer>>() {}.getType());
        return INSTANCE;
    }

    /**
     * Empties the cached list in memory only, and the stored list stays as it was. If the list was
     * never loaded, nothing happens, and the next getFoodNotReadyList loads whatever was last
     * stored.
     */
    public static void clearFoodNotReadyList() {
        checkInitialised();
        if(INSTANCE.foodNotReadyYetList != null) {
            INSTANCE.foodNotReadyYetList.clear();
        }
    }

    /**
     * Unlike the not-ready list, there is no empty-list fallback. Whatever storage returns is
     * cached and returned, and a null result is retried on the next call.
     */
    public static List<AllOrderData> getDeliveredOrders() {
        checkInitialised();

        if(INSTANCE.deliveredOrders == null) {
            INSTANCE.deliveredOrders = (ArrayList<AllOrderData>) StoredData.getSerializable(INSTANCE.context, KEY_DELIVERED_ORDERS, new TypeToken<ArrayList<AllOrderData>>() {}.getType());
        }

        return INSTANCE.deliveredOrders;
    }

    public static SessionDataManager setDeliveredOrders(List<AllOrderData> deliveredOrders) {
        checkInitialised();
        INSTANCE.deliveredOrders = deliveredOrders;

        // An empty list replaces the cache but is not written, so storage keeps the previous
        // orders. deliveredOrders must be non-null, and when it is non-empty it must be an
        // ArrayList.
        if(deliveredOrders.size() > 0) {
            StoredData.putSerializable(INSTANCE.context, KEY_DELIVERED_ORDERS, (ArrayList<AllOrderData>)deliveredOrders, new TypeToken<ArrayList<AllOrderData>>() {}.getType());
        }
        return INSTANCE;
    }

    /**
     * Skips checkInitialised, so it can be called before init.
     */
    public static SessionDataManager getInstance() {
        return INSTANCE;
    }

    public static void checkInitialised() {
        if(!INSTANCE.wasInitialised) {
            throw new IllegalStateException("SessionDataManager init() not called.");
        }
    }

    /**
     * The GPS flag bypasses the cached fields and needs no init. Reads pass false as the default
     * when nothing is stored.
     */
    public static void saveGpsState(Context context, boolean bool) {
        StoredData.putBoolean(context, KEY_GPS_RUNNING, bool);
    }

    public static boolean getSavedGpsState(Context context) {
        return StoredData.getBoolean(context, KEY_GPS_RUNNING, false);
    }
}
