package com.selbefen.burritoclient.interfaces;

import retrofit2.Response;

/**
 * A single request that can bypass the cache and report progress. skipCache and
 * setProgressListener return a BurritoCall, so they can be chained before load or loadBlocking.
 */
public interface BurritoCall<T> {

    /**
     * loads request and calls appropriate functions with data
     * @param callback - implementation of {@link com.selbefen.burritoclient.interfaces.RetrofitBurritoCallback}
     */
    void load(RetrofitBurritoCallback<T> callback);

    /**
     * Requests from network directly without checking caches.
     */
    BurritoCall<T> skipCache();

    /**
     * Set listener which will be updated with job started/ended data
     * @param listener - implementation of {@link com.selbefen.burritoclient.interfaces.ProgressListener}
     */
    BurritoCall<T> setProgressListener(ProgressListener listener);

    /**
     * cancels this request
     */
    void cancel();

    /**
     * Loads data from network.
     * <b>This operation should be done in background thread</b>
     * @return Response object, which may have body successfully parsed, body of useful exception or just HTTP response error info; null when the request itself failed.
     */
    Response<T> loadBlocking();
}
