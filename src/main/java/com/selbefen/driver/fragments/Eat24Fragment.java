package com.selbefen.driver.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base class of the order list fragments.
 */
public class Eat24Fragment extends Fragment {

    /**
     * Returns the host activity, or null once the fragment is detached, e.g. when a request
     * answers after the user has left the screen.
     */
    public Activity grabActivity() {
        return getActivity();
    }
}
