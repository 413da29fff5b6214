/*
 * Shows one delivery order to a driver (customer, pinned map location, item rows, price summary)
 * and sends the driver's status change for it to the server. The order comes in the launching
 * intent as either an unassigned AllOrderData or an assigned MyOrderData, and onCreate picks which
 * one drives the page, then fills views and the map from it. The main button's meaning follows
 * that choice: assign to me, mark picked up, or mark delivered. Each request that succeeds sets a
 * result code and finishes, so the launcher started through StartNew learns the outcome via
 * REQUEST_CODE. A separate "food not ready" action logs a waiting event and remembers the order in
 * the session list so the action is not offered again.
 */
package com.selbefen.driver.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.LocationUtils;
import com.selbefen.driver.R;
import com.selbefen.driver.RestaurantStatus;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.adapters.DriverItemAdapter;
import com.selbefen.driver.dialogs.YesNoDialog;
import com.selbefen.driver.interfaces.YesNoDialogListener;
import com.selbefen.driver.requests.DriverEvents;
import com.selbefen.driver.requests.UpdateRStatus;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.serializables.Amount;
import com.selbefen.driver.serializables.Client;
import com.selbefen.driver.serializables.Dates;
import com.selbefen.driver.serializables.DriverEventData;
import com.selbefen.driver.serializables.DriverItem;
import com.selbefen.driver.serializables.MyOrderData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; exactly one of the two data keys is expected, and the completed flag is
     * only added by StartNewForCompleted together with AllOrderData.
     */
    private static final String KEY_MY_ORDER_DATA = "KEY_MY_ORDER_DATA";
    private static final String KEY_ALL_ORDER_DATA = "KEY_ALL_ORDER_DATA";
    private static final String KEY_IS_COMPLETED = "KEY_IS_COMPLETED";
    private SupportMapFragment act_order_details_map;

    private AllOrderData allOrderData;
    private MyOrderData myOrderData;
    private DriverItemAdapter driverItemAdapter;
    private LinearLayout act_order_details_items_container;
    /**
     * True only for pages opened with KEY_IS_COMPLETED; it switches the deliver-by field to the
     * delivered time and reveals the tip.
     */
    private boolean isCompleted;
    private String customerPhoneNumber;
    private String pickupByTime;
    public TextView act_order_details_food_not_ready;
    /**
     * Set as a side effect of isMyOrderPage; it stays false unless the extras carry
     * KEY_MY_ORDER_DATA without KEY_ALL_ORDER_DATA.
     */
    private boolean isMyOrder;
    /**
     * The order's getId value, taken in onCreate and used for the food-not-ready list and the
     * waiting event; assignToMe sends allOrderData.getOrderId instead.
     */
    private int order_id;

    public TextView itm_my_order_pickup_by_time;
    public TextView itm_my_order_pickup_by_label;
    private TextView itm_my_order_deliver_by_time;
    private TextView itm_my_order_tip_amount;
    private TextView itm_my_order_cust_name;
    private TextView itm_my_order_cust_address;
    private TextView itm_my_order_cust_unit_address;
    private TextView itm_my_order_special_instructions;
    private TextView itm_my_order_cash_order;

    public View itm_my_order_details_container;
    public View itm_my_order_pilot_container;
    public TextView itm_my_order_pilot_restaurant_name;
    public TextView itm_my_order_pilot_pickup_by_time;
    public TextView itm_my_pilot_order_digits;

    public View wdg_my_order_button_bar_root;
    public View wdg_my_order_pilot_button_bar_root;

    public static final int REQUEST_CODE = 43891;
    /**
     * Returned after both a successful pickup and a successful delivery, so the caller cannot tell
     * those two apart by result code alone.
     */
    public static final int RESULT_DELIVERED = 55;

    /**
     * The dialog is always built with a MyOrderData payload, which is what makes this cast hold.
     */
    private YesNoDialogListener deliveredDialogListener = new YesNoDialogListener() {
        @Override
        public <T> void onConfirm(T order) {
            markDelivered((MyOrderData) order);
        }
    };

    private YesNoDialogListener pickedUpDialogListener = new YesNoDialogListener() {
        @Override
        public <T> void onConfirm(T order) {
            markPickedUp((MyOrderData) order);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate; keep this order when changing the start of the method.
        setNavigationDrawerDisabled();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_details);

        findViewById(R.id.wdg_my_order_button_bar_root).setVisibility(View.GONE);
        findViewById(R.id.itm_my_order_shadow).setVisibility(View.GONE);

        act_order_details_map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_order_details_map));

        // Without Play Services the map's UI settings are left untouched, and plotClient still
        // runs afterwards.
        boolean isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

        if (isGooglePlayServicesAvailable) {
            // The map is a fixed preview: zoom buttons and every gesture are off, so only
            // plotClient's camera move positions it.
            act_order_details_map.getMap().getUiSettings().setZoomControlsEnabled(false);
            act_order_details_map.getMap().getUiSettings().setAllGesturesEnabled(false);
        } else if (!Utils.isGoogleDrivenDevice(this)) {
        }

        Bundle extras = getIntent().getExtras();

        // Precondition: the extras hold one of the two data keys, because the other field stays
        // null and is dereferenced below; if both are present, the all-order data wins.
        if (!isMyOrderPage(extras)) {
            allOrderData = (AllOrderData)extras.get(KEY_ALL_ORDER_DATA);
            // The pickup time is worked out once here, using the order's provider padding, and
            // reused by fillViewsAsMyOrder.
            pickupByTime = allOrderData.getDates().getPickupTimeForDriver(allOrderData.getDeliveryProviderPaddingValue());
        } else {
            myOrderData = (MyOrderData) extras.get(KEY_MY_ORDER_DATA);
            pickupByTime = myOrderData.getDates().getPickupTimeForDriver(myOrderData.getDeliveryProviderPaddingValue());
        }

        String order_roid;
        String confirmation_pin;

        // From here on exactly one of allOrderData and myOrderData is non-null, and onClick relies
        // on that to decide what the main button does.
        if (allOrderData != null) {
            ((TextView)findViewById(R.id.act_order_details_delivered_btn_text)).setText(R.string.act_order_details_assign_to_me);
            findViewById(R.id.act_order_details_delivered_btn_text).setBackgroundResource(R.drawable.wdg_assigned_button_bg_selector);

            order_roid = allOrderData.getReorderId();
            confirmation_pin = allOrderData.getOrderPin();
            order_id = allOrderData.getId();
        } else {
            order_id = myOrderData.getId();
            order_roid = myOrderData.getReorderId();
            confirmation_pin = myOrderData.getOrderPin();
        }

        setCustomActionBarTitle("ORDER " + order_roid);

        // Only the key's presence is checked, not its boolean value; the delivered button
        // container is hidden because a finished order takes no action.
        if (extras.containsKey(KEY_IS_COMPLETED)) {
            ((TextView)findViewById(R.id.itm_my_order_deliver_by_label)).setText("Delivered");
            findViewById(R.id.act_order_details_delivered_container).setVisibility(View.GONE);

            isCompleted = true;
        }

        itm_my_order_pickup_by_time = (TextView) findViewById(R.id.itm_my_order_pickup_by_time);
        itm_my_order_pickup_by_label = (TextView) findViewById(R.id.itm_my_order_pickup_by_label);

        itm_my_order_details_container = findViewById(R.id.itm_my_order_details_container);
        itm_my_order_pilot_container = findViewById(R.id.itm_my_order_pilot_container);
        itm_my_order_pilot_restaurant_name = (TextView) findViewById(R.id.itm_my_order_pilot_restaurant_name);
        itm_my_order_pilot_pickup_by_time = (TextView) findViewById(R.id.itm_my_order_pilot_pickup_by_time);
        itm_my_pilot_order_digits = (TextView) findViewById(R.id.itm_my_pilot_order_digits);

        itm_my_order_deliver_by_time = (TextView) findViewById(R.id.itm_my_order_deliver_by_time);
        itm_my_order_tip_amount = (TextView) findViewById(R.id.itm_my_order_tip_amount);
        itm_my_order_cust_name = (TextView) findViewById(R.id.itm_my_order_cust_name);
        itm_my_order_cust_address = (TextView) findViewById(R.id.itm_my_order_cust_address);
        itm_my_order_cust_unit_address = (TextView) findViewById(R.id.itm_my_order_cust_unit_address);
        itm_my_order_special_instructions = (TextView) findViewById(R.id.itm_my_order_special_instructions);
        itm_my_order_cash_order = (TextView) findViewById(R.id.itm_my_order_cash_order);

        wdg_my_order_button_bar_root = findViewById(R.id.wdg_my_order_button_bar_root);
        wdg_my_order_button_bar_root.setVisibility(View.GONE);

        wdg_my_order_pilot_button_bar_root = findViewById(R.id.wdg_my_order_pilot_button_bar_root);
        wdg_my_order_pilot_button_bar_root.setVisibility(View.GONE);

        act_order_details_food_not_ready = (TextView) findViewById(R.id.act_order_details_food_not_ready);

        // The badge shows the last two characters of the reorder id, for example "R10457" gives
        // "57", unless the stored confirmation-pin flag is on, in which case the order pin is
        // shown. The reorder id must be at least two characters long.
        if (!StoredData.getBoolean(this, "KEY_CONFIRMATION_PIN",  false)) {
            ((TextView)findViewById(R.id.itm_my_order_order_digits)).setText(order_roid.substring(order_roid.length() - 2, order_roid.length()));
        } else {
            ((TextView)findViewById(R.id.itm_my_order_order_digits)).setText(confirmation_pin);
        }

        // These reads rely on isMyOrder agreeing with which data field was filled above.
        int deliveryProviderPaddingValue = isMyOrder ? myOrderData.getDeliveryProviderPaddingValue() : allOrderData.getDeliveryProviderPaddingValue();
        Dates dates = isMyOrder ? myOrderData.getDates() : allOrderData.getDates();
        Amount amount = isMyOrder ? myOrderData.getAmount() : allOrderData.getAmount();
        Client client = isMyOrder ? myOrderData.getClient() : allOrderData.getClient();
        String restaurantName = isMyOrder ? myOrderData.getRestaurantName() : allOrderData.getRestaurantName();
        List<DriverItem> items = isMyOrder ? myOrderData.getItems() : allOrderData.getItems();

        customerPhoneNumber = client.getFormattedPhone();

        // Outside pilot mode the pickup-by row is hidden and the full detail block is shown. In
        // pilot mode the compact block is shown instead, with the restaurant, the padded pickup
        // time and always the last two reorder digits, never the pin.
        if (!Utils.isPilotModeON(this)) {

            itm_my_order_pickup_by_time.setVisibility(View.GONE);
            itm_my_order_pickup_by_label.setVisibility(View.GONE);

            itm_my_order_pilot_container.setVisibility(View.GONE);
            itm_my_order_details_container.setVisibility(View.VISIBLE);

        } else {

            itm_my_order_pilot_container.setVisibility(View.VISIBLE);
            itm_my_order_details_container.setVisibility(View.GONE);

            itm_my_order_pilot_restaurant_name.setText(restaurantName);
            itm_my_order_pilot_pickup_by_time.setText(dates.getPickupTimeForDriver(deliveryProviderPaddingValue));

            itm_my_pilot_order_digits.setText(order_roid.substring(order_roid.length() - 2, order_roid.length()));

        }

        // Only a pilot-mode driver looking at their own order assigned to a pilot driver gets
        // "picked up" on the main button, plus the food-not-ready action. That action is hidden
        // once this order id is in the session's not-ready list.
        if (Utils.isPilotModeON(this) && isMyOrder && myOrderData.isAssignedToPilotDriver()) {
            ((TextView)findViewById(R.id.act_order_details_delivered_btn_text)).setText(R.string.act_order_details_picked_up);
            // shouldWeDisplayNotReadyYetButton reads order_id, so order_id must already be set
            // above this point.
            act_order_details_food_not_ready.setVisibility(shouldWeDisplayNotReadyYetButton() ? View.VISIBLE : View.GONE);
            act_order_details_food_not_ready.setOnClickListener(this);
        }

        // fillViews also attaches the main button's click listener, so the button does nothing
        // until this call has run.
        fillViews(dates, amount, client, items);
        plotClient(client);

        // The screen name gets " Assigned" for my-order pages and " Unassigned" otherwise, the
        // same suffix onPhoneClick uses.
        GATracker.trackScreenView("Order Info -" + (isMyOrder ? " Assigned" : " Unassigned"));
    }

    /**
     * Returns true while this order has not yet been reported as not ready in this session, for
     * example an empty list gives true.
     */
    private boolean shouldWeDisplayNotReadyYetButton() {
        List<Integer> foodNotReadyList = SessionDataManager.getFoodNotReadyList();
        return !foodNotReadyList.contains(order_id);
    }

    public boolean isAssignedOrderInfo() {
        return isMyOrder;
    }

    /**
     * Writes isMyOrder as well as returning it. If neither key is present it returns the field's
     * current value, which is false on a fresh activity.
     */
    private boolean isMyOrderPage(Bundle extras) {
        if (extras.containsKey(KEY_ALL_ORDER_DATA)) {
            isMyOrder = false;
        } else if (extras.containsKey(KEY_MY_ORDER_DATA)) {
            isMyOrder = true;
        }

        return isMyOrder;
    }

    private void plotClient(Client client) {

        // With no client or no map fragment nothing is drawn and the map keeps its default camera.
        if (client == null || act_order_details_map == null) {
            return;
        }

        double lat = client.getLatitude();
        double lng = client.getLongitude();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.home_map_pin);

        MarkerOptions markerOptions = new MarkerOptions();
        LatLng position = new LatLng(lat, lng);
        markerOptions.position(position);
        markerOptions.icon(bitmapDescriptor);
        // A single home-pin marker at the client's coordinates, then the camera is centred there
        // at street-level zoom 16 without animation.
        act_order_details_map.getMap().addMarker(markerOptions);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position).zoom(16.0f).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        act_order_details_map.getMap().moveCamera(cameraUpdate);
    }

    private void fillSpecialInstructions() {

        // The instructions view is hidden when the selected order has none; otherwise it shows the
        // text.
        if (isMyOrder) {
            if (myOrderData.hasSpecialInstructions()) {
                itm_my_order_special_instructions.setText(myOrderData.getSpecialInstructions());
            } else {
                itm_my_order_special_instructions.setVisibility(View.GONE);
            }
        } else {
            if (allOrderData.hasSpecialInstructions()) {
                itm_my_order_special_instructions.setText(allOrderData.getSpecialInstructions());
            } else {
                itm_my_order_special_instructions.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Order matters: item rows must be added before fillOrderSummary appends the summary below
     * them into the same container.
     */
    private void fillViews(Dates dates, Amount amount, Client client, List<DriverItem> items) {

        fillViewsAsMyOrder(dates, amount, client);

        fillOrderItems(items);

        fillOrderSummary(amount);
    }

    private void fillViewsAsMyOrder(Dates dates, Amount amount, Client client) {

        // ASAP orders show the deliver-by and pickup-by times. Future orders show the full
        // deliver-by date and a badge, and hide the pickup row.
        if (dates.isAsap()) {
            itm_my_order_deliver_by_time.setText(dates.getDeliverByTime());
            itm_my_order_pickup_by_time.setText(pickupByTime);
        } else {
            findViewById(R.id.wdg_my_order_tip_container).setVisibility(View.GONE);
            findViewById(R.id.itm_my_order_future_order_badge).setVisibility(View.VISIBLE);

            itm_my_order_deliver_by_time.setText(dates.getFullDeliverByTimeForFutureOrder());

            itm_my_order_pickup_by_time.setVisibility(View.GONE);
            itm_my_order_pickup_by_label.setVisibility(View.GONE);
        }

        // The tip is revealed only on completed orders that have one. In every other case the
        // container is INVISIBLE, so it still takes up its layout space, and this overrides the
        // GONE set for future orders just above.
        if (amount.hasTip() && isCompleted) {
            itm_my_order_tip_amount.setText("$" + amount.getTip());
            findViewById(R.id.wdg_my_order_tip_container).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.wdg_my_order_tip_container).setVisibility(View.INVISIBLE);
        }

        if (isCompleted) {
            // Completed pages are only opened with AllOrderData, which is why the delivered time
            // is read from allOrderData here.
            itm_my_order_deliver_by_time.setText(allOrderData.getDeliveredTime());
        }

        itm_my_order_cust_name.setText(client.getName());
        itm_my_order_cust_address.setText(client.getFullAddress());

        // Unit number line
        if (!client.getUnitNumber().equals("")) {
            itm_my_order_cust_unit_address.setText("Unit " + client.getUnitNumber());
        }

        // Special Instructions
        fillSpecialInstructions();

        // Cash or Prepaid
        if (amount.isCashOrder()) {
            itm_my_order_cash_order.setTextColor(getResources().getColor(android.R.color.white));
            itm_my_order_cash_order.setBackgroundResource(R.drawable.cash_bg);
            itm_my_order_cash_order.setText("$" + amount.getFormattedTotal());
        } else {
            itm_my_order_cash_order.setTextColor(getResources().getColor(R.color.wdg_all_order_action_non_pressed));
            itm_my_order_cash_order.setBackgroundResource(R.drawable.prepaid_bg);
            itm_my_order_cash_order.setText("PREPAID");
        }

    }

    /**
     * Each row is a fresh view from the adapter, with no recycled view and no parent, added
     * straight into the linear container, so every item is laid out at once rather than scrolled
     * through a list.
     */
    private void fillOrderItems(List<DriverItem> items) {

        // Add one row per ordered item
        driverItemAdapter = new DriverItemAdapter(this, items);

        act_order_details_items_container = (LinearLayout) findViewById(R.id.act_order_details_items_container);

        for (int i = 0; i < driverItemAdapter.getCount(); i++) {
            act_order_details_items_container.addView(driverItemAdapter.getView(i, null, null));
        }

        findViewById(R.id.act_order_details_delivered_btn_text).setOnClickListener(this);
    }

    private void fillOrderSummary(Amount amount) {
        // The summary layout is inflated without a parent and added to the container first. The
        // setText and showView calls below find its children through the activity's findViewById,
        // which only works after it is attached.
        View wdg_order_details_summary = LayoutInflater.from(this).inflate(R.layout.wdg_order_details_summary, null, false);
        act_order_details_items_container.addView(wdg_order_details_summary);

        // Subtotal
        setText("$" + amount.getFormattedSubtotal(), R.id.wdg_order_summary_subtotal_value);

        // Tax
        setText("$" + amount.getFormattedTax(), R.id.wdg_order_summary_tax_value);

        // Tip
        if (amount.hasTip() && isCompleted) {
            setText("$" + amount.getTip(), R.id.wdg_order_summary_tip_value);
            showView(R.id.wdg_order_summary_tip_container);
        }

        // Gratuity
        if (amount.hasGratuity()) {
            setText("$" + amount.getGratuity(), R.id.wdg_order_summary_gratuity_value);
            showView(R.id.wdg_order_summary_gratuity_container);
        }

        // Discount
        if (amount.hasDiscount()) {
            setText("$" + amount.getFormattedDiscount(), R.id.wdg_order_summary_discount_value);
            showView(R.id.wdg_order_summary_discount_container);
        }

        // Extra Charge
        if (amount.hasExtraCharge()) {
            setText(amount.getExtraChargeName(), R.id.wdg_order_summary_extra_charge_title);
            setText("$" + amount.getFormattedExtraCharge(), R.id.wdg_order_summary_extra_charge_value);
            showView(R.id.wdg_order_summary_extra_charge_container);
        }

        // Delivery Charge
        if (amount.hasDeliveryCharge() && !Utils.isPilotModeON(this)) {
            setText("$" + amount.getFormattedDeliveryCharge(), R.id.wdg_order_summary_delivery_charge_value);
            showView(R.id.wdg_order_summary_delivery_charge_container);
        }

        // CashCoupon
        if (amount.hasCashCoupon()) {
            setText("$" + amount.getFormattedCashCoupon(), R.id.wdg_order_summary_cashcoupon_value);
            showView(R.id.wdg_order_summary_cashcoupon_container);
        }

        // Paid Order
        if (amount.isCashOrder()) {
            setText("Paid With " + amount.getFormattedPaymentType(), R.id.wdg_order_summary_paid_with_title);
        }
        else {
            setText(amount.getFormattedPaymentType(), R.id.wdg_order_summary_paid_with_title);
        }

        setText("$" + amount.getTotalPaidByCustomer(), R.id.wdg_order_summary_paid_with_value);

        // Total
        setText("$" + amount.getFormattedTotal(), R.id.wdg_order_summary_total_value);
    }

    /**
     * Looks the id up across the whole activity, so the ids must be unique between the main layout
     * and the appended summary.
     */
    private void setText(String text, int resId) {
        ((TextView)findViewById(resId)).setText(text);
    }

    private void showView(int containerResId) {
        findViewById(containerResId).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eat24_menu, menu);
        // The options menu is shared: refresh is passed false and the phone action true, so this
        // page offers calling the customer rather than a refresh.
        toggleActionItemState(menu, R.id.menu_item_refresh, false);
        toggleActionItemState(menu, R.id.menu_item_phone, true);

        return true;
    }

    @Override
    public boolean onPhoneClick() {

        // The call is only attempted when the client gave a formatted phone number; the tap is
        // tracked either way.
        if (customerPhoneNumber != null) {
            Utils.tryCallPhone(this, customerPhoneNumber);
        }

        GATracker.trackEvent(this, "Order Info -" + (isAssignedOrderInfo() ? " Assigned" : " Unassigned"), "Nav Bar", "Call");

        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The not-ready view only gets this listener in the pilot, own-order case set up in
            // onCreate.
            case R.id.act_order_details_food_not_ready:
                logDriverEvent();
                break;

            case R.id.act_order_details_delivered_btn_text:

                // An unassigned order assigns at once with no confirmation. Assigned orders first
                // ask in a yes/no dialog, and the pilot-driver case asks about pickup instead of
                // delivery.
                if (allOrderData != null) {

                    GATracker.trackEvent(this, "Order Info - Unassigned", "Assign to Me", "Assign to Me");
                    assignToMe();

                } else if (myOrderData != null) {

                    GATracker.trackEvent(this, "Order Info - Assigned", "Delivered", "Delivered");

                    if (Utils.isPilotModeON(this) && myOrderData.isAssignedToPilotDriver()) {
                        new YesNoDialog<MyOrderData>(this, "Mark this order as picked up?", myOrderData, pickedUpDialogListener).show();
                    } else {
                        new YesNoDialog<MyOrderData>(this, "Mark this order as delivered?", myOrderData, deliveredDialogListener).show();
                    }
                }

                break;
        }
    }

    private DriverEventData getWaitingEventData() {

        DriverEventData driverEventData = new DriverEventData();

        driverEventData.setEventName("Driver - Waiting");
        // Milliseconds are turned into whole seconds by truncation, for example 12,999 ms gives
        // 12.
        driverEventData.setTimeStamp(TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        driverEventData.setOrderId(order_id);
        // The restaurant id comes from the session, not from the order.
        driverEventData.setRestaurantId(SessionDataManager.getRestaurantId());

        return driverEventData;
    }

    private void logDriverEvent() {

        // The request carries a list holding exactly one waiting event for this order and the
        // session's driver.
        ArrayList<DriverEventData> driverEventsList = new ArrayList<DriverEventData>();
        driverEventsList.add(getWaitingEventData());
        int driver_id = SessionDataManager.getDriverId();

        new DriverEvents(driver_id, driverEventsList).load(new BurritoCallback<Object>() {
            @Override
            public void onMethodOk(Object responseObject) {
                List<Integer> foodNotReadyList = SessionDataManager.getFoodNotReadyList();

                // Adds the order only if absent, so repeat reports never duplicate it. The list is
                // written back so that shouldWeDisplayNotReadyYetButton hides the action the next
                // time this order is opened.
                if (!foodNotReadyList.contains(order_id)) {
                    foodNotReadyList.add(order_id);
                    SessionDataManager.setFoodNotReadyList(foodNotReadyList);
                }

                Toast.makeText(OrderDetailsActivity.this, "Thank you for letting us know.", Toast.LENGTH_SHORT).show();

                // The page closes only on success; on failure it stays open so the driver can tap
                // again.
                finish();
            }

            @Override
            public void onMethodFail(ActionResult actionResult) {
                Toast.makeText(OrderDetailsActivity.this, "OOPS! Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends PICKED_UP for the order's own restaurant with the app name and version as the note and
     * the last known location accuracy. On success it returns RESULT_DELIVERED and closes.
     */
    private void markPickedUp(MyOrderData myOrderData) {
        int driver_id = SessionDataManager.getDriverId();
        // These locals shadow the fields of the same name; only the dialog's order is used here.
        int order_id = myOrderData.getId();
        String status = RestaurantStatus.PICKED_UP.toString();
        String note = Utils.getAppNameAndVersion();
        float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(this);

        UpdateRStatus updateRStatus = new UpdateRStatus(order_id, myOrderData.getRestaurantId(), driver_id, status, note, accuracy);

        updateRStatus.load(new SuccessCallback<Object>() {
            @Override
            public void onMethodOk(Object responseObject) {

                setResult(RESULT_DELIVERED);

                finish();
            }
        });
    }

    /**
     * Same request as markPickedUp but with status COMPLETED, and the restaurant id taken from the
     * order.
     */
    private void markDelivered(MyOrderData myOrderData) {
        int driver_id = SessionDataManager.getDriverId();
        int order_id = myOrderData.getId();
        int restaurant_id = myOrderData.getRestaurantId();
        String status = RestaurantStatus.COMPLETED.toString();
        String note = Utils.getAppNameAndVersion();
        float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(this);

        UpdateRStatus updateRStatus = new UpdateRStatus(order_id, restaurant_id, driver_id, status, note, accuracy);

        updateRStatus.load(new SuccessCallback<Object>() {
            @Override
            public void onMethodOk(Object responseObject) {

                setResult(RESULT_DELIVERED);

                finish();
            }
        });
    }

    /**
     * Sends ASSIGNED for this driver. The order id comes from getOrderId and the restaurant id
     * from the session, and success returns RESULT_OK.
     */
    private void assignToMe() {
        int driver_id = SessionDataManager.getDriverId();
        int restaurant_id = SessionDataManager.getRestaurantId();
        int order_id = allOrderData.getOrderId();
        String status = RestaurantStatus.ASSIGNED.toString();
        String note = Utils.getAppNameAndVersion();
        float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(this);

        UpdateRStatus updateRStatus = new UpdateRStatus(order_id, restaurant_id, driver_id, status, note, accuracy);

        updateRStatus.load(new SuccessCallback<Object>() {
            @Override
            public void onMethodOk(Object responseObject) {

                setResult(Activity.RESULT_OK);

                finish();
            }
        });

    }

    /**
     * Opens a read-only completed view with startActivity, so no result comes back, and the extras
     * carry AllOrderData as fillViewsAsMyOrder needs.
     */
    public static void StartNewForCompleted(Context context, AllOrderData allOrderData) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra(KEY_ALL_ORDER_DATA, allOrderData);
        intent.putExtra(KEY_IS_COMPLETED, true);
        context.startActivity(intent);
    }

    /**
     * Both StartNew overloads use startActivityForResult with REQUEST_CODE. The caller then gets
     * RESULT_OK after an assignment, or RESULT_DELIVERED after a pickup or delivery.
     */
    public static void StartNew(Activity context, AllOrderData allOrderData) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra(KEY_ALL_ORDER_DATA, allOrderData);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void StartNew(Activity context, MyOrderData myOrderData) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra(KEY_MY_ORDER_DATA, myOrderData);
        context.startActivityForResult(intent, REQUEST_CODE);
    }
}
