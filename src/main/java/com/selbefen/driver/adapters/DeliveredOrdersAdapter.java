/*
 * Binds delivered orders to list rows that show the delivery time, an optional tip, the customer
 * name and address, and either the cash total or a PREPAID label. Tapping a row records an
 * analytics event and opens the order details screen for that row's order. The whole list can be
 * swapped through setData, which triggers a redraw. Rows are recycled, with their child views
 * cached in a tag-held ViewHolder.
 */
package com.selbefen.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbefen.driver.GATracker;
import com.selbefen.driver.R;
import com.selbefen.driver.activities.OrderDetailsActivity;
import com.selbefen.driver.serializables.AllOrderData;

import java.util.List;

public class DeliveredOrdersAdapter extends BaseAdapter {

    private Context context;

    private List<AllOrderData> deliveredOrdersList;

    public DeliveredOrdersAdapter(Context context, List<AllOrderData> deliveredOrdersList) {
        this.context = context;
        this.deliveredOrdersList = deliveredOrdersList;
    }

    /**
     * Replaces the list reference wholesale, then calls notifyDataSetChanged so the attached view
     * re-queries getCount and getView. Without the notify, the list would keep showing stale rows.
     */
    public void setData(List<AllOrderData> deliveredOrdersList) {
        this.deliveredOrdersList = deliveredOrdersList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deliveredOrdersList.size();
    }

    @Override
    public Object getItem(int position) {
        return deliveredOrdersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so an id refers to whichever order currently sits at that
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            //Get A New View Here
            convertView = LayoutInflater.from(context).inflate(R.layout.itm_delivered_order, null, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Order data for this row
        final AllOrderData deliveredOrder = ((AllOrderData) getItem(position));

        // The listener is reset on every bind so that it captures this row's order. A listener set
        // only at inflation would keep opening the order that first used a recycled view.
        viewHolder.itm_delivered_order_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Analytics stuff
                GATracker.trackEvent(context, "Completed Orders", "Order Snapshot", "View");

                OrderDetailsActivity.StartNewForCompleted(context, deliveredOrder);
            }
        });

        //Show time
        viewHolder.itm_delivered_order_deliver_by_time.setText(deliveredOrder.getDeliveredTime());
        // INVISIBLE rather than GONE keeps the tip area's space, so rows with and without a tip
        // keep the same layout.
        if(deliveredOrder.getAmount().hasTip()) {
            viewHolder.itm_delivered_tip_container.setVisibility(View.VISIBLE);
            // The tip value is shown after a dollar sign exactly as returned, with no further
            // formatting here.
            viewHolder.itm_delivered_tip_amount.setText("$"+deliveredOrder.getAmount().getTip());
        } else {
            viewHolder.itm_delivered_tip_container.setVisibility(View.INVISIBLE);
        }
        viewHolder.itm_delivered_order_cust_name.setText(deliveredOrder.getClient().getName());
        viewHolder.itm_delivered_order_cust_address.setText(deliveredOrder.getClient().getFullAddress());

        // Cash orders show the formatted total in white text on the cash background, and every
        // other order shows PREPAID in the non-pressed action color. Both branches set the text
        // color, background and text, so a recycled row never mixes styles from its previous
        // order.
        if (deliveredOrder.getAmount().isCashOrder()) {
            viewHolder.itm_delivered_cash_order.setTextColor(context.getResources().getColor(android.R.color.white));
            viewHolder.itm_delivered_cash_order.setBackgroundResource(R.drawable.cash_bg);
            viewHolder.itm_delivered_cash_order.setText("$" + deliveredOrder.getAmount().getFormattedTotal());
        } else {
            viewHolder.itm_delivered_cash_order.setTextColor(context.getResources()
                    .getColor(R.color.wdg_all_order_action_non_pressed));
            viewHolder.itm_delivered_cash_order.setBackgroundResource(R.drawable.prepaid_bg);
            viewHolder.itm_delivered_cash_order.setText("PREPAID");
        }

        return convertView;
    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated and reused on
     * every later bind of the same view.
     */
    private class ViewHolder {
        public View itm_delivered_order_container;
        public TextView itm_delivered_order_deliver_by_label;
        public TextView itm_delivered_order_deliver_by_time;
        public TextView itm_delivered_tip_amount;
        public TextView itm_delivered_order_cust_name;
        public TextView itm_delivered_order_cust_address;
        public TextView itm_delivered_cash_order;
        public View itm_delivered_tip_container;

        public ViewHolder(View view) {

            itm_delivered_order_container = view.findViewById(R.id.itm_delivered_order_container);
            itm_delivered_order_deliver_by_label =
                    (TextView) view.findViewById(R.id.itm_delivered_order_deliver_by_label);
            itm_delivered_order_deliver_by_time =
                    (TextView) view.findViewById(R.id.itm_delivered_order_deliver_by_time);
            itm_delivered_tip_amount =
                    (TextView) view.findViewById(R.id.itm_delivered_tip_amount);
            itm_delivered_order_cust_name =
                    (TextView) view.findViewById(R.id.itm_delivered_order_cust_name);
            itm_delivered_order_cust_address =
                    (TextView) view.findViewById(R.id.itm_delivered_order_cust_address);
            itm_delivered_cash_order =
                    (TextView) view.findViewById(R.id.itm_delivered_cash_order);
            itm_delivered_tip_container =
                    view.findViewById(R.id.itm_delivered_tip_container);
        }
    }
}
