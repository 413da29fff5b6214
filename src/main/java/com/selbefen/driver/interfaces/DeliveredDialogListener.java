/*
 * Callback that hands back the MyOrderData whose delivery was confirmed.
 */
package com.selbefen.driver.interfaces;

import com.selbefen.driver.serializables.MyOrderData;

public interface DeliveredDialogListener {
    public void onConfirmDelivered(MyOrderData myOrderData);
}
