/*
 * Driver event record built only through setters: an event name, a timestamp, and the order and
 * restaurant ids it concerns, carried as a serializable object.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class DriverEventData implements Serializable {
    private static final long serialVersionUID = 1110980995318314167L;
    private String event_name;
    private long timestamp;
    private int order_id;
    private int restaurant_id;

    public void setEventName(String eventName) { this.event_name = eventName; }
    public void setTimeStamp(long timeStamp) { this.timestamp = timeStamp; }
    public void setOrderId(int orderId) { this.order_id = orderId; }
    public void setRestaurantId(int restaurantId) { this.restaurant_id = restaurantId; }
}
