/*
 * Callback that hands back the AllOrderData entry confirmed for driver reassignment.
 */
package com.selbefen.driver.interfaces;

import com.selbefen.driver.serializables.AllOrderData;

public interface ReassignDriverDialogListener {
    public void onConfirmReassign(AllOrderData allOrderDataEntry);
}
