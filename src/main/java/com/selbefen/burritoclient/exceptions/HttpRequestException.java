package com.selbefen.burritoclient.exceptions;

import com.selbefen.burritoclient.utils.ExceptionUtils;

import okhttp3.Request;

/**
 * Class, which must hold HTTP's code information for any type of HTTP error
 */
public class HttpRequestException extends Exception {

    private int statusCode;

    /**
     * Unlike BurritoRequestException, the message uses the URL with host rather than only the path.
     * The query string is left out there, since the masked parameters follow. The code is also
     * kept for getStatusCode().
     */
    public HttpRequestException(Request request, int code) {
        super("Error code " + code + " Received for API endpoint: " + request.url().newBuilder().query(null).build() + " Params: " + ExceptionUtils.getJsonParameters(request));
        statusCode = code;
    }

    /**
     * Returns the HTTP status code
     * (e.g. HTTP 404)
     *
     * @return HTTP status code of this exception
     */
    public int getStatusCode() {
        return statusCode;
    }
}
