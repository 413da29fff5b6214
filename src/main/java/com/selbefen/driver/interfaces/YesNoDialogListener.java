/*
 * Generic confirmation callback, so each caller can pass back data of any type.
 */
package com.selbefen.driver.interfaces;

public interface YesNoDialogListener {
    public <T> void onConfirm(T data);
}
