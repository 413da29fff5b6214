package com.selbefen.burritoclient.interfaces;

/**
 * Can be used for intercepting data in {@link com.selbefen.burritoclient.ActionResult}'s data field.
 * <b>DO NOT MODIFY DATA. This function should be used to return the same data, which we passed in, but changed.
 * It may be used for caching objects to local database.</b>
 */
public interface ModifyDataListener<T> {
    /**
     * Returns the value to use in place of data, which should be the same object that was passed
     * in.
     */
    T onIntercept(T data);
}
