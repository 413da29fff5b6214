/*
 * Shows the session's delivered orders, newest first, in a list whose rows fade in. onCreate
 * copies the orders from SessionDataManager into an array, sorts the array by each order's mdate
 * text, and hands the sorted list to the adapter. When there are no orders, it shows the message
 * view instead. parseTime supplies a second parse attempt for date text that has a leading part
 * before a comma.
 */
package com.selbefen.driver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.adapters.DeliveredOrdersAdapter;
import com.selbefen.driver.serializables.AllOrderData;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeliveredOrdersActivity extends BaseActivity {

    private ListView act_delivered_orders_list;
    private TextView act_delivered_orders_msg;
    private DeliveredOrdersAdapter deliveredOrdersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setNavigationDrawerDisabled();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_delivered_orders);

        setCustomActionBarTitle("Delivered Orders");

        act_delivered_orders_list = (ListView) findViewById(R.id.act_delivered_orders_list);
        act_delivered_orders_msg = (TextView) findViewById(R.id.act_delivered_orders_msg);

        List<AllOrderData> deliveredOrders = SessionDataManager.getDeliveredOrders();
        // A null list and an empty list both take the message branch below.
        if (deliveredOrders != null && deliveredOrders.isEmpty() == false) {

            act_delivered_orders_msg.setVisibility(View.GONE);
            // Sorting a copy leaves the list held by SessionDataManager in its original order.
            // Arrays.asList below wraps the sorted array as a fixed-size list.
            AllOrderData[] array = new AllOrderData[deliveredOrders.size()];
            deliveredOrders.toArray(array);
            Arrays.sort(array, new Comparator<AllOrderData>() {
                @Override
                public int compare(AllOrderData lhs, AllOrderData rhs) {
                    // Dates are read as "yyyy-MM-dd HH:mm" in the US locale, and a new format
                    // object is made on each comparison.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    Date lhsDate = null;
                    Date rhsDate = null;

                    try {
                        lhsDate = format.parse(lhs.mdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // When the full text does not parse, the part after the first comma is
                        // tried. If that also fails, the date stays null.
                        try {
                            lhsDate = format.parse(parseTime(lhs.mdate));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }

                    try {
                        rhsDate = format.parse(rhs.mdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            rhsDate = format.parse(parseTime(rhs.mdate));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Orders whose date cannot be parsed come last.
                    if (lhsDate != null && rhsDate != null) {
                        // Negating the comparison sorts in descending order, so a later date comes
                        // before an earlier one.
                        return lhsDate.compareTo(rhsDate) * -1;
                    }

                    // Two nulls compare equal. A null left side returns 1 and so sorts after a
                    // parsed date, and a null right side returns -1.
                    return lhsDate == rhsDate ? 0 : (lhsDate == null ? 1 : -1);
                }
            });

            deliveredOrders = Arrays.asList(array);

            deliveredOrdersAdapter = new DeliveredOrdersAdapter(this, deliveredOrders);
            // The animation adapter is given the list view before it is set as the list's adapter.
            final AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(deliveredOrdersAdapter);
            animationAdapter.setAbsListView(act_delivered_orders_list);
            act_delivered_orders_list.setAdapter(animationAdapter);

        } else {
            act_delivered_orders_msg.setVisibility(View.VISIBLE);
            Eat24Logger.e(TAG, "deliveredOrders null or empty");
        }

        GATracker.trackScreenView("Completed Orders");
    }

    /**
     * Returns the text after the first comma, including the space that follows it. It returns ""
     * when the input is null, empty or has no ", ", and parsing "" then fails, which leaves the
     * date null.
     */
    private String parseTime(final String fullTime) {

        if (fullTime == null || fullTime.isEmpty() || fullTime.contains(", ") == false) {
            return "";
        }

        return fullTime.substring(fullTime.indexOf(",") + 1, fullTime.length());
    }

    /**
     * Starts the screen without expecting a result.
     */
    public static void StartNew(final Context context) {
        Intent intent = new Intent(context, DeliveredOrdersActivity.class);
        context.startActivity(intent);
    }
}
