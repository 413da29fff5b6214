package com.selbefen.burritoclient;

import com.selbefen.burritoclient.interfaces.BurritoConQuesoCallback;

/**
 * For callers that handle only success. Failures are ignored, and BurritoRequest routes exceptions
 * for this type to the global exception listener.
 */
public abstract class SuccessCallback<T> implements BurritoConQuesoCallback<T> {
    @Override
    public void onMethodFail(ActionResult actionResult) {
        // Implemented only for simple success callback
    }

    @Override
    public void onException(Exception e) {
        // Implemented only for simple success callback
    }
}
