/*
 * Callback that reports a change in connectivity as one boolean, true when connected.
 */
package com.selbefen.driver.interfaces;

public interface InternetConnectionListener {
    public void onInternetConnectionChange(boolean connected);
}
