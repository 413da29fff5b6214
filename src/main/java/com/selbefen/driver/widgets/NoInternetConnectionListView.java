/*
 * A ListView that shows an offline banner as its header while disconnected and removes it once
 * connected. The banner is inflated once in the constructor and reused, and callers push
 * connectivity through updateInternetConnectionView, which is written to be called repeatedly with
 * the same state.
 */
package com.selbefen.driver.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.R;

public class NoInternetConnectionListView extends ListView{
    private static final String TAG = "NoInternetConnectionListView";

    private View wdg_no_internet_connection;

    public NoInternetConnectionListView(Context context) {
        this(context, null);
    }

    public NoInternetConnectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wdg_no_internet_connection = LayoutInflater.from(context).inflate(R.layout.wdg_no_internet_connection, null);
    }

    public void updateInternetConnectionView(boolean isConnected){
        if(wdg_no_internet_connection != null) {
            if (!isConnected) {
                // Checking the header count keeps repeated offline calls from adding the banner
                // twice, assuming it is the only header.
                if(getHeaderViewsCount() == 0) {
                    try{
                        // The false flag makes the banner row not selectable.
                        addHeaderView(wdg_no_internet_connection, null, false);
                    }catch (RuntimeException ignored){

                    }
                }
            } else if (isConnected && getHeaderViewsCount() == 1) {
                // Removal happens only when exactly one header exists, taken to be the banner.
                try{
                    removeHeaderView(wdg_no_internet_connection);
                }catch (RuntimeException ignored){}
            }
        } else {
            Eat24Logger.e(TAG, "wdg_no_internet_connection is null");
        }
    }
}
