/*
 * Maps delivery status strings to enum constants in both directions: Gson reads and writes each
 * constant by its lowercase wire value, and toString returns that same value.
 */
package com.selbefen.driver;

import com.google.gson.annotations.SerializedName;

public enum RestaurantStatus {
    @SerializedName("completed")
    COMPLETED("completed"),
    @SerializedName("assigned")
    ASSIGNED("assigned"),
    @SerializedName("picked_up")
    PICKED_UP("picked_up"),
    @SerializedName("ready_for_pickup")
    READY_FOR_PICKUP("ready_for_pickup"),
    @SerializedName("out_for_delivery")
    OUT_FOR_DELIVERY("out_for_delivery"),
    @SerializedName("delivered")
    DELIVERED("delivered"),
    @SerializedName("")
    RESTAURANT_STATUS_UNKNOWN("");

    private final String rstatus;

    RestaurantStatus(String rstatus) {
        this.rstatus = rstatus;
    }

    /**
     * Returns the wire string rather than the constant name, so PICKED_UP prints as picked_up.
     */
    public String toString() {
        return this.rstatus;
    }

}
