package com.selbefen.burritoclient.exceptions;

import com.selbefen.burritoclient.utils.ExceptionUtils;

import okhttp3.Request;

/**
 * Holds the request's API path and parameters in exception's message.
 */
public class BurritoRequestException extends Exception {

    private static final long serialVersionUID = -2335959018269060905L;

    /**
     * The message holds the request's encoded path and its masked parameters, and the cause is
     * kept as the chained throwable.
     */
    public BurritoRequestException(Throwable throwable, Request request) {
        super("API: " + request.url().encodedPath() + " Params: " + ExceptionUtils.getJsonParameters(request), throwable);
    }
}
