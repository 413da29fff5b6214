/*
 * Thin wrappers over android.util.Log that write nothing unless Eat24.debug is true, and that
 * replace a null tag or message with an empty string.
 */
package com.selbefen.driver;

import android.util.Log;

public class Eat24Logger {

    /**
     * Each method reads the flag on every call, so changing Eat24.debug at runtime takes effect on
     * the next log call.
     */
    public static void d(String tag, String message) {
        if(Eat24.debug) {
            Log.d(tag == null ? "" : tag, message == null ? "" : message);
        }
    }

    public static void d(String tag, String message, Exception exception) {
        if(Eat24.debug) {
            Log.d(tag == null ? "" : tag, message == null ? "" : message, exception);
        }
    }

    public static void e(String tag, String message) {
        if(Eat24.debug) {
            Log.e(tag == null ? "" : tag, message == null ? "" : message);
        }
    }

    public static void i(String tag, String message) {
        if(Eat24.debug) {
            Log.i(tag == null ? "" : tag, message == null ? "" : message);
        }
    }

    public static void i(String tag, String message, Exception exception) {
        if(Eat24.debug) {
            Log.i(tag == null ? "" : tag, message == null ? "" : message, exception);
        }
    }

    public static void w(String tag, String message) {
        if(Eat24.debug) {
            Log.w(tag == null ? "" : tag, message == null ? "" : message);
        }
    }

    public static void v(String tag, String message) {
        if(Eat24.debug) {
            Log.v(tag == null ? "" : tag, message == null ? "" : message);
        }
    }

    /**
     * Prints only for a non-null exception and only in debug mode. Output goes to standard error,
     * not through the Log methods.
     */
    public static void printDebugStackTrace(Exception e)
    {
        if ( e != null )
            if (Eat24.debug)
                e.printStackTrace();
    }
}
