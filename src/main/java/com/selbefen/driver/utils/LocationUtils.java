/*
 * Checks whether two coordinate pairs are the same point, treating any missing coordinate as no
 * match.
 */
package com.selbefen.driver.utils;

public class LocationUtils {
    public static boolean compareLatLngs(Double lat1, Double lng1, Double lat2, Double lng2){
        if(lat1 == null
                || lng1 == null
                || lat2 == null
                || lng2 == null){
            return false;
        }
        // Double.equals compares exact values, so 0.0 and -0.0 differ while NaN equals NaN.
        return lat1.equals(lat2) && lng1.equals(lng2);
    }

    private LocationUtils() {
    }
}
