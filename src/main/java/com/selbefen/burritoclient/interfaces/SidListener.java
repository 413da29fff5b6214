package com.selbefen.burritoclient.interfaces;

/**
 * This listener will notified when new SID is received from the server, since it must be saved to local storage for auto-login
 * to work after app restart.
 */
public interface SidListener {
    /**
     * This Function will called when sid becomes invalid on the server <b>and</b> a new sid is received from API.
     * This function will not never called, if sid was received, but invalid and there is no way to get a new sid.
     * This function is the <b>best place to save new sid to prefs</b>
     * @param newSid newly received Session ID
     */
    void onNewSidReceived(String newSid);
}
