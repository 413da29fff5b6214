package com.selbefen.burritoclient.interfaces;

import com.selbefen.burritoclient.exceptions.BurritoRequestException;

/**
 * Receives each BurritoRequestException, whose message already holds the API path and the masked
 * parameters.
 */
public interface RequestExceptionListener
{
    /**
     * Can be used to monitor frequency of particular error.
     * Can be used to send exceptions to error statistics server. Like Crashlytics.
     * @param exception request exception
     */
    void onException(BurritoRequestException exception);
}
