package com.selbefen.burritoclient.interfaces;

/**
 * Hooks that mark the start and the end of a request's job, for showing and hiding busy views.
 */
public interface ProgressListener {
    /**
     * You can use this function to start some views animating
     */
    void onJobStarted();

    /**
     * You can use this function to stop some views animating
     */
    void onJobEnded();
}
