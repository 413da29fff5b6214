package com.selbefen.burritoclient.interfaces;

import java.io.Serializable;

import okhttp3.Request;

/**
 * Use this callback to implement your own cache provider, or use the default {@link com.selbefen.burritoclient.cache.DefaultMidkitCacheProvider}
 */
public interface YiiCacheProvider {

    /**
     * Locates an element from cache by {@link Request}'s parameters hash
     * @param request {@link Request}'s object
     * @return cached object. Must be of the same type you pushed into implementation in {@link #setObject(okhttp3.Request, Serializable)}
     */
    Object getObject(Request request);

    /**
     * Sets an element to cache's container using {@link Request}'s parameters hash as a key.
     * You should be able to get your object with this key type when you search for it in {@link #getObject(okhttp3.Request)}
     * @param request {@link Request}'s object
     * @param object Serializable object which is to be cached
     */
    void setObject(Request request, Serializable object);

    /**
     * Returns if there is a matching cached result for this request
     * @param request {@link Request}'s object
     * @return true if a cached result exists
     */
    boolean contains(Request request);

    /**
     * Clears the existing cache
     */
    void clear();

}
