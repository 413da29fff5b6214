/*
 * Wraps android.util.Log so that every call is dropped unless the static debug flag is true; the
 * flag starts false and, being public and shared, switches all logging at once. Each method
 * replaces a null tag or message with an empty string before forwarding, so callers may pass null.
 */
package com.selbefen.driver.serializables;

import android.util.Log;

public class Eat24APILogger {
    public static boolean debug = false;

    public static void d(String tag, String message){ if (debug) { Log.d(tag != null ? tag : "", message != null ? message : ""); } }
    public static void d(String tag, String message, Exception e){ if (debug) { Log.d(tag != null ? tag : "", message != null ? message : "", e); } }
    public static void e(String tag, String message){ if (debug) { Log.e(tag != null ? tag : "", message != null ? message : ""); } }
    public static void i(String tag, String message){ if (debug) { Log.i(tag != null ? tag : "", message != null ? message : ""); } }
    public static void i(String tag, String message, Exception e){ if (debug) { Log.i(tag != null ? tag : "", message != null ? message : "", e); } }
    public static void w(String tag, String message){ if (debug) { Log.w(tag != null ? tag : "", message != null ? message : ""); } }
    public static void v(String tag, String message){ if (debug) { Log.v(tag != null ? tag : "", message != null ? message : ""); } }
}
