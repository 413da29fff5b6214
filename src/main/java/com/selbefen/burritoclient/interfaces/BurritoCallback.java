package com.selbefen.burritoclient.interfaces;

/**
 * abstract callback for easier implementation
 */
public abstract class BurritoCallback<T> implements BurritoConQuesoCallback<T> {

    /**
     * Empty by default, so subclasses need only onMethodOk and onMethodFail. Exceptions are
     * dropped silently unless this is overridden.
     */
    @Override
    public void onException(Exception exception) {}

}
