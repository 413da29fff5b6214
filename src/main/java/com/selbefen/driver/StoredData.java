package com.selbefen.driver;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbefen.burritoclient.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Static access to the app's preferences file, Eat24.SPREFS_NAME. Every write is committed at once,
 * so a value is on disk when the put method returns.
 */
public class StoredData {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Eat24.SPREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a missing key, never null.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Returns -1 for a missing key; callers read -1 as "not set".
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    /**
     * Reads back a value stored by putSerializable, as an object of the given type. Returns null
     * for a missing key.
     */
    public static Object getSerializable(Context context, String key, Type type) {
        String json = getPreferences(context).getString(key, null);
        return json == null ? null : GsonSingleton.GSON.fromJson(json, type);
    }

    /**
     * Stores the value as Gson JSON of the given type.
     */
    public static void putSerializable(Context context, String key, Serializable value, Type type) {
        putString(context, key, GsonSingleton.GSON.toJson(value, type));
    }

    /**
     * Called from the API client's thread when the server sends a new session id.
     */
    public static void saveSid(Context context, String sid) {
        putString(context, Eat24.SID_KEY, sid);
    }

    /**
     * Returns "" when no session id was saved.
     */
    public static String getSid(Context context) {
        return getString(context, Eat24.SID_KEY);
    }
}
