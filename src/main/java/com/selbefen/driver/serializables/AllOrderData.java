/*
 * Serializable order record decoded from the server's JSON, with accessors that turn missing parts
 * into defaults for display. Delivery state, restaurant status and padding come from the nested
 * OrderParams when it is present. RestaurantStatusData can keep an auto-delivered order visible,
 * which overrides isDelivered. Received and delivered times are formatted through ApiUtils from
 * the raw cdate and mdate strings.
 */
package com.selbefen.driver.serializables;

import com.selbefen.driver.RestaurantStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AllOrderData implements Serializable {

    private static final long serialVersionUID = 8757326531578793735L;
    public List<DriverItem> items;
    public int id;
    public int status;
    public String note;
    public DriverData driver;
    public Dates dates;
    public Client client;
    public Amount amount;
    public Restaurant restaurant;
    public OrderParams params;
    public HashMap<String, String> ids;
    public boolean can_assign;
    public RestaurantStatusData restaurant_status;
    public String cdate;
    public String mdate;
    public String pin;

    public boolean hasRestaurant() {
        return restaurant != null;
    }

    /**
     * Returns an empty string rather than null when the order has no restaurant.
     */
    public String getRestaurantName() {
        return hasRestaurant() ? restaurant.name : "";
    }

    public int getDeliveryProviderPaddingValue() {
        // Falls back to OrderParams.DEFAULT_PADDING_VALUE when params is absent; otherwise the order
        // params supply the value.
        return params != null ? params.getDeliveryProviderPaddingValueToBeSubtracted() : OrderParams.DEFAULT_PADDING_VALUE;
    }

    public boolean keepAutoDeliveredOrderVisible() {
        return restaurant_status != null && restaurant_status.keepAutoDeliveredOrderVisible();
    }

    /**
     * Returns RESTAURANT_STATUS_UNKNOWN when no params were sent.
     */
    public RestaurantStatus getCurrentRestaurantStatus() {
        return params != null ? params.getRestaurantStatus() : RestaurantStatus.RESTAURANT_STATUS_UNKNOWN;
    }

    /**
     * An order counts as delivered only when params says so and the restaurant status does not ask
     * to keep auto-delivered orders visible. With no params it never counts as delivered.
     */
    public boolean isDelivered() {
        return params != null && params.isDelivered() && !keepAutoDeliveredOrderVisible();
    }

    public boolean canAssignToDriver() {
        return can_assign;
    }

    public DriverData getDriverInfo() {
        return driver;
    }

    public Dates getDates() {
        return dates;
    }

    public Client getClient() {
        return client;
    }

    public Amount getAmount() {
        return amount;
    }

    /**
     * Same value as getId.
     */
    public int getOrderId() {
        return id;
    }

    public int getId() {
        return id;
    }

    /**
     * parseDate keeps characters 11 to 16 of cdate, the HH:mm of a yyyy-MM-dd HH:mm:ss value. A
     * null or empty cdate gives "", which tryFormatTime fails to parse and so returns unchanged.
     */
    public String getReceivedTime() {
        return  ApiUtils.tryFormatTime(ApiUtils.parseDate(cdate));
    }

    public String getDeliveredTime() {
        String formatted_date;
        if(mdate == null) {
            formatted_date = "";
        } else{
            // Expects mdate laid out as yyyy-MM-dd HH:mm..., with characters 11 to 16 as the time
            // and 0 to 10 as the date. A string shorter than 16 characters throws
            // StringIndexOutOfBoundsException.
            String time = ApiUtils.tryFormatTime( mdate.substring(11,16) );
            String date = ApiUtils.tryFormatFullDate( mdate.substring(0,10) );
            formatted_date = date + ", " + time;
        }
        return formatted_date;
    }

    public boolean isAssignedToDriver() {
        return driver != null;
    }

    /**
     * Matches by driver id; an unassigned order never matches, whatever id is passed.
     */
    public boolean isAssignedToDriver(int driver_id) {
        return driver != null && driver.getId() == driver_id;
    }

    public List<DriverItem> getItems() {
        return items;
    }

    public String getSpecialInstructions() {
        return note;
    }

    public boolean hasSpecialInstructions() {
        return note != null && !note.isEmpty();
    }

    /**
     * A map that is present but has no roid key also yields an empty string.
     */
    public String getReorderId() {
        // The "ids" map may be missing entirely
        return ids == null ? "" : ids.containsKey("roid") ? ids.get("roid") : "";
    }

    public boolean hasOrderPin() {
        return pin != null;
    }

    /**
     * Returns "" when pin is null.
     */
    public String getOrderPin() {
        return hasOrderPin() ? pin : "";
    }
}
