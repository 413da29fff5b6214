/*
 * Permission name strings in this app's package, kept as constants for code that needs them.
 */
package com.selbefen.driver;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.selbefen.driver.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE  = "com.selbefen.driver.permission.C2D_MESSAGE"; // For GCM
    }
}
