/*
 * Status parameters of an order: the restaurant status and a time-estimate padding. Both status
 * checks go through getRestaurantStatus, which maps a missing status to RESTAURANT_STATUS_UNKNOWN,
 * so they return false rather than failing when rstatus is null.
 */
package com.selbefen.driver.serializables;

import com.selbefen.driver.RestaurantStatus;

import java.io.Serializable;

public class OrderParams implements Serializable {
    private static final long serialVersionUID = 5341160164347152375L;
    /**
     * MyOrderData and AllOrderData use this only when an order has no params at all.
     */
    public static final int DEFAULT_PADDING_VALUE = 35;

    public RestaurantStatus rstatus;
    public int time_estimate_padding;

    public boolean isDelivered() {
        RestaurantStatus restoStatus = this.getRestaurantStatus();

        return RestaurantStatus.DELIVERED == restoStatus || RestaurantStatus.COMPLETED == restoStatus;
    }

    public boolean isAssignedToPilotDriver() {
        RestaurantStatus restoStatus = this.getRestaurantStatus();

        // Any of these three in-progress states counts as assigned; delivered, completed and
        // unknown do not.
        return RestaurantStatus.ASSIGNED == restoStatus
            || RestaurantStatus.OUT_FOR_DELIVERY == restoStatus
            || RestaurantStatus.READY_FOR_PICKUP == restoStatus;
    }

    public int getDeliveryProviderPaddingValueToBeSubtracted() { return this.time_estimate_padding; }
    public RestaurantStatus getRestaurantStatus() { return this.rstatus == null ? RestaurantStatus.RESTAURANT_STATUS_UNKNOWN : this.rstatus; }
}
