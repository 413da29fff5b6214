/*
 * One order as the driver app receives it: ids, customer, dates, amounts, items, restaurant,
 * status parameters, note and pin. Its getters turn missing parts into fallback values (empty
 * strings, false, or the default padding) so display code need not check for null, and its status
 * checks combine OrderParams with RestaurantStatusData.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MyOrderData implements Serializable {
	private static final long serialVersionUID = -8581079655188138968L;
	public int id;
	public String cdate;
    public int restaurant_id;
    public boolean can_assign;
    public Map<String, String> ids;
	public List<DriverItem> items;
	public Client client;
	public Dates dates;
    public Amount amount;
	public Restaurant restaurant;
    public RestaurantStatusData restaurant_status;
    public OrderParams params;
    public String note;
    public String pin;

    /**
     * Without params the padding falls back to OrderParams.DEFAULT_PADDING_VALUE (35); once params
     * exist, their own padding value is returned even when it is zero.
     */
    public int getDeliveryProviderPaddingValue() { return this.params != null ? params.getDeliveryProviderPaddingValueToBeSubtracted() : OrderParams.DEFAULT_PADDING_VALUE; }

    public boolean hasRestaurant() { return this.restaurant != null; }
	public Restaurant getRestaurant() { return this.restaurant; }
    public String getRestaurantName() { return this.hasRestaurant() ? this.restaurant.name : ""; }
    public int getRestaurantId() { return this.restaurant_id; }
    public boolean canAssignToDriver() { return this.can_assign; }

    public boolean keepAutoDeliveredOrderVisible() { return this.restaurant_status != null && this.restaurant_status.keepAutoDeliveredOrderVisible(); }
    /**
     * Delivered only when params report DELIVERED or COMPLETED and the restaurant status does not
     * ask to keep an automatically delivered order visible; inside that window the order counts as
     * not delivered.
     */
    public boolean isDelivered() { return this.params != null && this.params.isDelivered() && !keepAutoDeliveredOrderVisible(); }
    public boolean isAssignedToPilotDriver() { return this.params != null && this.params.isAssignedToPilotDriver(); }
	
	public int getId() { return this.id; }
	public List<DriverItem> getItems() { return this.items; }
	public Client getClient() { return this.client; }
	public Dates getDates() { return this.dates; }
    public Amount getAmount() { return this.amount; }
    public String getTip() { return this.amount == null ? "" : this.amount.getTip(); }
    /**
     * True only for non-empty tip text, so a missing amount counts as no tip.
     */
    public boolean hasTip() { return !this.getTip().isEmpty(); }
	public String getCustomerName() { return this.client == null ? "" : this.client.getName(); }
	public String getCustomerAddress() { return this.client == null ? "" : this.client.getFullAddress(); }
    public String getSpecialInstructions() { return this.note; }
    public boolean hasSpecialInstructions() { return this.note != null && !this.note.isEmpty(); }
    /**
     * Decided by the formatted payment-type text matching "Cash" exactly, case included; a missing
     * amount means not cash.
     */
    public boolean isCashOrder() { return this.amount == null ? false : this.amount.getFormattedPaymentType().equals("Cash"); }
    /**
     * Reads the "roid" entry of the ids map; a null map and a missing key both give an empty
     * string.
     */
    public String getReorderId() { return this.ids == null ? "" : this.ids.containsKey("roid") ? this.ids.get("roid") : ""; }

    /**
     * Only null is checked, so an empty pin still counts as present and getOrderPin returns that
     * empty string.
     */
    public boolean hasOrderPin(){ return this.pin != null; }
    public String getOrderPin(){ return this.hasOrderPin() ? this.pin : ""; }
}
