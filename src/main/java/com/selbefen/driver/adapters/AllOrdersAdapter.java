/*
 * Renders the all-orders list as two sections: an "UNASSIGNED" header followed by unassigned
 * orders, then an "ASSIGNED TO OTHERS" header followed by assigned ones. sortList flattens the
 * input into one list that mixes header markers and orders, and getView picks a layout by element
 * type, reusing a recycled row only when its holder tag matches that type. The context field is
 * captured in getView and later used by the click handlers, so they rely on a row having been
 * bound first. The assign button opens a confirmation dialog whose listener calls assignToMe,
 * which sends the status update and, on success, asks the orders screen to reload.
 */
package com.selbefen.driver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.LocationUtils;
import com.selbefen.driver.R;
import com.selbefen.driver.RestaurantStatus;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.activities.BaseActivity;
import com.selbefen.driver.activities.OrderDetailsActivity;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.dialogs.ConfirmReassignDialog;
import com.selbefen.driver.interfaces.ReassignDriverDialogListener;
import com.selbefen.driver.requests.UpdateRStatus;
import com.selbefen.driver.serializables.AllOrderData;

import java.util.ArrayList;
import java.util.List;

public class AllOrdersAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds Subtitle markers and AllOrderData items in display order; both headers are always
     * present, so an empty input still yields two rows.
     */
    private List<Object> sortedAllOrderDataList;

    /**
     * Overwritten with the parent's context on every getView call; onClick and assignToMe use
     * whichever value was stored last.
     */
    private Context context;

    /**
     * Sorting happens at construction, so the input list must not be null.
     */
    public AllOrdersAdapter(List<AllOrderData> allOrderDataList){
        sortedAllOrderDataList = sortList(allOrderDataList);
    }

    /**
     * Rebuilds the sectioned list from the new data and tells the list view to redraw.
     */
    public void setData(List<AllOrderData> allOrderDataList){
        sortedAllOrderDataList = sortList(allOrderDataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sortedAllOrderDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return sortedAllOrderDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever setData changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = getItem(position);
        // The casts to BaseActivity and Activity in the click handlers require this context to be
        // such an activity.
        context = parent.getContext();

        if (object instanceof Subtitle) {

            Subtitle subtitle = (Subtitle) object;

            final SubtitleViewHolder subtitleViewHolder;

            // A recycled row tagged with an order ViewHolder has the wrong layout, so a fresh
            // subtitle row is inflated instead of reusing it.
            if (convertView == null || (convertView != null && convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.wdg_all_order_subtitle, null, false);
                subtitleViewHolder = new SubtitleViewHolder(convertView);
                convertView.setTag(subtitleViewHolder);
            } else {
                subtitleViewHolder = (SubtitleViewHolder) convertView.getTag();
            }

            subtitleViewHolder.wdg_all_order_subtitle_text.setText(subtitle.isAssigned() ? "ASSIGNED TO OTHERS" : "UNASSIGNED");

        } else {
            final ViewHolder viewHolder;

            // Mirror of the subtitle check: a recycled subtitle row is replaced by a newly
            // inflated order row.
            if (convertView == null || (convertView != null && convertView.getTag() instanceof SubtitleViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.itm_all_order, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The cast holds because sortList only puts Subtitle markers and AllOrderData into the
            // list.
            final AllOrderData allOrderData = (AllOrderData) getItem(position);

            // Listeners are set on every bind so a recycled row opens the order it now shows, not
            // the one it showed before.
            convertView.findViewById(R.id.itm_all_order_header_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent(context, "All Orders", "Order Snapshot", "View");
                    OrderDetailsActivity.StartNew((BaseActivity)context, allOrderData);
                }
            });

            convertView.findViewById(R.id.itm_all_order_name_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent(context, "All Orders", "Order Snapshot", "View");
                    OrderDetailsActivity.StartNew((BaseActivity)context, allOrderData);
                }
            });

            // The order is stored as each button's tag because both buttons share the adapter's
            // single onClick, which reads it back from there.
            viewHolder.itm_all_order_view_order.setTag(allOrderData);
            viewHolder.itm_all_order_view_order.setOnClickListener(this);

            viewHolder.itm_all_order_assign_to_me.setTag(allOrderData);
            viewHolder.itm_all_order_assign_to_me.setOnClickListener(this);

            // ASAP orders hide the future-delivery row; orders for later show it with the
            // deliver-by time, in both display modes.
            if (allOrderData.getDates().isAsap()) {
                viewHolder.itm_all_order_future_container.setVisibility(View.GONE);

                // In pilot mode the pickup time, adjusted by the order's delivery provider padding
                // value, is shown under "PICKUP BY" and the pilot container replaces the details
                // container; otherwise the received time is shown with the details container.
                if(Utils.isPilotModeON(context)){ // pilot mode restaurant
                    viewHolder.itm_all_order_received_time.setText(allOrderData.getDates().getPickupTimeForDriver(allOrderData.getDeliveryProviderPaddingValue()));
                    viewHolder.itm_all_order_received_label.setText("PICKUP BY");

                    viewHolder.itm_all_order_pilot_container.setVisibility(View.VISIBLE);
                    viewHolder.itm_all_order_details_container.setVisibility(View.GONE);

                    viewHolder.itm_all_order_pilot_restaurant_name.setText(allOrderData.getRestaurantName());
                    viewHolder.itm_all_order_pilot_pickup_time.setText(allOrderData.getDates().getPickupTimeForDriver(allOrderData.getDeliveryProviderPaddingValue()));

                }
                else { // regular restaurant
                    viewHolder.itm_all_order_received_time.setText(allOrderData.getReceivedTime());
                    viewHolder.itm_all_order_received_label.setText("RECEIVED");

                    viewHolder.itm_all_order_pilot_container.setVisibility(View.GONE);
                    viewHolder.itm_all_order_details_container.setVisibility(View.VISIBLE);

                }

            } else {

                if(Utils.isPilotModeON(context)){ // pilot mode restaurant
                    viewHolder.itm_all_order_received_time.setText(allOrderData.getDates().getPickupTimeForDriver(allOrderData.getDeliveryProviderPaddingValue()));
                    viewHolder.itm_all_order_received_label.setText("PICKUP BY");

                    viewHolder.itm_all_order_pilot_container.setVisibility(View.VISIBLE);
                    viewHolder.itm_all_order_details_container.setVisibility(View.GONE);

                    viewHolder.itm_all_order_pilot_restaurant_name.setText(allOrderData.getRestaurantName());
                    viewHolder.itm_all_order_pilot_pickup_time.setText(allOrderData.getDates().getPickupTimeForDriver(allOrderData.getDeliveryProviderPaddingValue()));
                }
                else { // regular restaurant
                    viewHolder.itm_all_order_received_time.setText(allOrderData.getReceivedTime());
                    viewHolder.itm_all_order_received_label.setText("RECEIVED");

                    viewHolder.itm_all_order_pilot_container.setVisibility(View.GONE);
                    viewHolder.itm_all_order_details_container.setVisibility(View.VISIBLE);

                }

                viewHolder.itm_all_order_future_container.setVisibility(View.VISIBLE);
                viewHolder.itm_all_order_future_time.setText("Deliver By " + allOrderData.getDates().getFullDeliverByTimeForFutureOrder());
            }

            // The formatted total is shown with a dollar sign in front.
            viewHolder.itm_all_order_total_value.setText("$" + allOrderData.getAmount().getFormattedTotal());

            viewHolder.itm_all_order_customer_name.setText(allOrderData.getClient().getName());

            viewHolder.itm_all_order_customer_address.setText(allOrderData.getClient().getFullAddress());

            // An empty unit number hides the unit row so text from a recycled row is not left
            // visible.
            if (!allOrderData.getClient().getUnitNumber().equals("")) { // has unit number
                viewHolder.itm_all_order_cust_unit_address.setText("Unit " + allOrderData.getClient().getUnitNumber());
                viewHolder.itm_all_order_cust_unit_address.setVisibility(View.VISIBLE);

            } else {// no unit number
                viewHolder.itm_all_order_cust_unit_address.setVisibility(View.GONE);

            }

            // Assigned orders show a badge with the assigned driver's initials; the badge is
            // hidden otherwise so a recycled row does not keep it.
            if (allOrderData.isAssignedToDriver()) {
                viewHolder.itm_all_order_confirmed_badge.setVisibility(View.VISIBLE);
                viewHolder.itm_all_order_confirmed_badge.setText("" + allOrderData.getDriverInfo().getInitials());
                viewHolder.itm_all_order_total_label.setVisibility(View.VISIBLE);
                viewHolder.itm_all_order_total_value.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itm_all_order_confirmed_badge.setVisibility(View.GONE);
            }

            viewHolder.itm_all_order_total_label.setVisibility(View.GONE);
            viewHolder.itm_all_order_total_value.setVisibility(View.GONE);

            String reorderId = allOrderData.getReorderId();
            String confirmation_pin = allOrderData.getOrderPin();

            // With the confirmation PIN setting off, the last two characters of the reorder id are
            // shown, so "10457" gives "57"; with it on, the order PIN is shown instead.
            if (!StoredData.getBoolean(context, "KEY_CONFIRMATION_PIN", false)) {
                viewHolder.itm_my_order_order_digits.setText(reorderId.substring(reorderId.length() - 2, reorderId.length()));
            } else {
                viewHolder.itm_my_order_order_digits.setText(confirmation_pin);
            }
        }

        return convertView;
    }

    /**
     * Links the confirmation dialog back to this adapter: confirming the reassignment sends the
     * assign request.
     */
    private ReassignDriverDialogListener reassignDriverDialogListener = new ReassignDriverDialogListener() {
        @Override
        public void onConfirmReassign(AllOrderData order) {
            assignToMe(order);
        }
    };

    /**
     * Handles both quick-action buttons; the order comes from the tag set in getView, and any
     * other view id is ignored.
     */
    @Override
    public void onClick(View v) {

        AllOrderData allOrderData;

        switch (v.getId()) {
            case R.id.itm_all_order_view_order:

                GATracker.trackEvent(context, "All Orders", "Quick Action", "View");

                allOrderData = (AllOrderData) v.getTag();

                OrderDetailsActivity.StartNew((Activity) context, allOrderData);

                break;

            case R.id.itm_all_order_assign_to_me:

                GATracker.trackEvent(context, "All Orders", "Quick Action", "Assign To Me");

                allOrderData = (AllOrderData) v.getTag();

                // Nothing is sent here; the request goes out only when the dialog calls the
                // listener above on confirmation.
                new ConfirmReassignDialog(context, allOrderData, reassignDriverDialogListener).show();

                break;

            default:
                break;
        }
    }

    /**
     * Marks the order as ASSIGNED to the current driver, using the session's driver and restaurant
     * ids, the app name and version as the note, and the last known location accuracy. Only the
     * success callback is handled here, reloading both order lists when the adapter is hosted by
     * OrdersMonitorActivity.
     */
    private void assignToMe(AllOrderData allOrderData) {

        final int driver_id = SessionDataManager.getDriverId();
        int restaurant_id = SessionDataManager.getRestaurantId();
        int order_id = allOrderData.getOrderId();
        String status = RestaurantStatus.ASSIGNED.toString();
        String note = Utils.getAppNameAndVersion();
        float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(context);

        new UpdateRStatus(order_id, restaurant_id, driver_id, status, note, accuracy).load(new SuccessCallback<Object>() {
            @Override
            public void onMethodOk(Object resultData) {
                // The instanceof check keeps the cast and reload from running when the adapter
                // sits in another activity.
                if ((context instanceof OrdersMonitorActivity)) {
                    ((OrdersMonitorActivity) context).reloadDataForBothFragments(true);
                }
            }
        });
    }

    /**
     * Keeps the orders whose assigned flag equals the requested value, in their input order.
     */
    private List<Object> getAssignedOrUnassigned(List<AllOrderData> allOrderDataList, boolean assigned) {

        List<Object> sortedList = new ArrayList<Object>();

        for (AllOrderData allOrderData : allOrderDataList) {
            if (allOrderData.isAssignedToDriver() == assigned) {
                sortedList.add(allOrderData);
            }
        }

        return sortedList;
    }

    /**
     * Builds the display list with both headers always added. For example, orders A unassigned, B
     * assigned and C unassigned give [UNASSIGNED header, A, C, ASSIGNED TO OTHERS header, B]; each
     * order lands in the section matching its assigned flag.
     */
    private List<Object> sortList(List<AllOrderData> allOrderDataList) {
        List<Object> sortedList = new ArrayList<Object>(allOrderDataList.size());

        List<Object> unassignedList = getAssignedOrUnassigned(allOrderDataList, false);
        List<Object> assignedList = getAssignedOrUnassigned(allOrderDataList, true);

        sortedList.add(new Subtitle(false));

        if (!unassignedList.isEmpty()) {
            sortedList.addAll(unassignedList);
        }

        sortedList.add(new Subtitle(true));

        if (!assignedList.isEmpty()) {
            sortedList.addAll(assignedList);
        }

        return sortedList;
    }

    /**
     * Caches the header text view so a reused subtitle row skips the lookup.
     */
    private class SubtitleViewHolder {

        public TextView wdg_all_order_subtitle_text;

        public SubtitleViewHolder(View convertView) {
            wdg_all_order_subtitle_text = (TextView) convertView.findViewById(R.id.wdg_all_order_subtitle_text);
        }

    }

    /**
     * Caches the views of an order row, found once when the row is inflated and reused on later
     * binds of that row.
     */
    private class ViewHolder {

        public View itm_all_order_container;

        public TextView itm_all_order_received_time;
        public TextView itm_all_order_received_label;

        public TextView itm_all_order_total_value;
        public View itm_all_order_total_label;

        public TextView itm_all_order_customer_name;
        public TextView itm_all_order_customer_address;

        public TextView itm_all_order_cust_unit_address;
        public TextView itm_all_order_confirmed_badge;

        public View wdg_all_order_button_bar_root;
        public View itm_all_order_view_order;
        public View itm_all_order_assign_to_me;

        public View itm_all_order_future_container;
        public TextView itm_all_order_future_time;

        public TextView itm_my_order_order_digits;

        public View itm_all_order_pilot_container;
        public View itm_all_order_details_container;

        public TextView itm_all_order_pilot_restaurant_name;
        public TextView itm_all_order_pilot_pickup_time;

        public ViewHolder(View convertView) {

            itm_all_order_container = convertView.findViewById(R.id.itm_all_order_container);

            itm_all_order_received_time = (TextView) convertView.findViewById(R.id.itm_all_order_received_time);
            itm_all_order_received_label = (TextView) convertView.findViewById(R.id.itm_all_order_received_label);

            itm_all_order_total_value = (TextView) convertView.findViewById(R.id.itm_all_order_total_value);
            itm_all_order_total_label = convertView.findViewById(R.id.itm_all_order_total_label);

            itm_all_order_customer_name = (TextView) convertView.findViewById(R.id.itm_all_order_customer_name);
            itm_all_order_customer_address = (TextView) convertView.findViewById(R.id.itm_all_order_customer_address);

            itm_all_order_cust_unit_address = (TextView) convertView.findViewById(R.id.itm_all_order_cust_unit_address);

            itm_all_order_confirmed_badge = (TextView) convertView.findViewById(R.id.itm_all_order_confirmed_badge);

            wdg_all_order_button_bar_root = convertView.findViewById(R.id.wdg_all_order_button_bar_root);

            itm_all_order_view_order = convertView.findViewById(R.id.itm_all_order_view_order);
            itm_all_order_assign_to_me = convertView.findViewById(R.id.itm_all_order_assign_to_me);

            itm_all_order_future_container = convertView.findViewById(R.id.itm_all_order_future_container);
            itm_all_order_future_time = (TextView) convertView.findViewById(R.id.itm_all_order_future_time);

            itm_my_order_order_digits = (TextView) convertView.findViewById(R.id.itm_my_order_order_digits);

            itm_all_order_pilot_container = convertView.findViewById(R.id.itm_all_order_pilot_container);
            itm_all_order_details_container = convertView.findViewById(R.id.itm_all_order_details_container);

            itm_all_order_pilot_restaurant_name = (TextView) convertView.findViewById(R.id.itm_all_order_pilot_restaurant_name);
            itm_all_order_pilot_pickup_time = (TextView) convertView.findViewById(R.id.itm_all_order_pilot_pickup_time);


        }

    }

    /**
     * List marker for a section header; its flag picks which header text getView shows.
     */
    private class Subtitle {

        private boolean isAssigned;

        public Subtitle(boolean isAssigned) {
            this.isAssigned = isAssigned;
        }

        public boolean isAssigned() {
            return isAssigned;
        }

    }

}
