/*
 * Renders the driver's own orders as list rows and turns taps on each row into navigation,
 * contact, detail screens or status updates. setData replaces the list, sorts it by receive time
 * and redraws. getView binds a recycled row through a ViewHolder and stores on each tappable view
 * the object that onClick later casts back. The Context used for starting activities, dialogs and
 * status requests is taken from the list's parent in getView, so clicks and status updates rely on
 * at least one row having been drawn. Confirming the delivered or picked-up dialog runs
 * markDelivered or markPickedUp, which send an UpdateRStatus request and, on success, reload the
 * orders screen.
 */
package com.selbefen.driver.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.LocationUtils;
import com.selbefen.driver.R;
import com.selbefen.driver.RestaurantStatus;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.activities.OrderDetailsActivity;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.dialogs.ContactCustomerDialog;
import com.selbefen.driver.dialogs.YesNoDialog;
import com.selbefen.driver.interfaces.YesNoDialogListener;
import com.selbefen.driver.requests.UpdateRStatus;
import com.selbefen.driver.serializables.Client;
import com.selbefen.driver.serializables.MyOrderData;
import com.selbefen.driver.serializables.Restaurant;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyOrdersAdapter extends BaseAdapter implements
    View.OnClickListener
{
  /**
   * Taken from the parent on every getView call rather than from the constructor, so it is null
   * until the first row is bound.
   */
  private Context context;
  /**
   * Backing list for the rows; setData sorts it in place, the constructor stores it unsorted.
   */
  private List<MyOrderData> myOrdersDataList;

  /**
   * Handed to the delivered confirmation dialog; onConfirm receives the order that was given to
   * that dialog and casts it back to MyOrderData before sending the status request.
   */
  private YesNoDialogListener deliveredDialogListener = new YesNoDialogListener()
  {
    @Override
    public <T> void onConfirm(T order)
    {
      markDelivered((MyOrderData) order);
    }
  };

  /**
   * Handed to the picked-up confirmation dialog; it works like the delivered listener but sends
   * the picked-up status.
   */
  private YesNoDialogListener pickedUpDialogListener = new YesNoDialogListener()
  {
    @Override
    public <T> void onConfirm(T order)
    {
      markPickedUp((MyOrderData) order);
    }
  };

  /**
   * Orders rows by receive time, earliest first: receive times of 1000 and 2000 give -1, so the
   * 1000 order comes first. Equal times give 0, and because Collections.sort is stable those
   * orders keep their existing relative order.
   */
  private Comparator<MyOrderData> myOrderDataComparator = new Comparator<MyOrderData>()
  {
    @Override
    public int compare(MyOrderData lhs, MyOrderData rhs)
    {
      int result = 0;

      if (lhs.getDates().getRxTime().getTime() != rhs.getDates().getRxTime()
          .getTime())
      {
        if (lhs.getDates().getRxTime().getTime() > rhs.getDates().getRxTime()
            .getTime())
        {
          result = 1;
        } else if (lhs.getDates().getRxTime().getTime() < rhs.getDates()
            .getRxTime().getTime())
        {
          result = -1;
        }
      }

      return result;
    }
  };

  /**
   * Stores the list as given, without sorting; only setData applies the receive-time order.
   */
  public MyOrdersAdapter(List<MyOrderData> myOrderDataList)
  {
    this.myOrdersDataList = myOrderDataList;
  }

  public void setData(List<MyOrderData> myOrderDataList)
  {
    this.myOrdersDataList = myOrderDataList;
    // The caller's list object is reordered in place, so the caller also sees the sorted order.
    Collections.sort(myOrdersDataList, myOrderDataComparator);
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return myOrdersDataList.size();
  }

  @Override
  public Object getItem(int i)
  {
    return myOrdersDataList.get(i);
  }

  @Override
  public long getItemId(int i)
  {
    // The position doubles as the id, so ids change whenever setData reorders or replaces the
    // list.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Refreshed on each bind so later clicks and status requests use the Context of the list's
    // parent.
    context = parent.getContext();

    ViewHolder viewHolder;
    // Inflates only when there is no recycled row. A recycled row reuses its cached ViewHolder, so
    // each view below is set again for the new order.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(
          R.layout.itm_my_order, null, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    MyOrderData myOrderData = (MyOrderData) getItem(position);

    // Each tag holds exactly the type onClick casts it to: MyOrderData for most buttons, the
    // Client for customer navigation and the Restaurant for restaurant navigation.
    viewHolder.itm_my_order_view_order.setTag(myOrderData);
    viewHolder.itm_my_order_view_order.setOnClickListener(this);

    viewHolder.itm_my_order_navigation.setTag(myOrderData.getClient());
    viewHolder.itm_my_order_navigation.setOnClickListener(this);

    viewHolder.itm_my_order_contact.setTag(myOrderData);
    viewHolder.itm_my_order_contact.setOnClickListener(this);

    viewHolder.itm_my_order_delivered.setTag(myOrderData);
    viewHolder.itm_my_order_delivered.setOnClickListener(this);

    viewHolder.itm_my_order_container.setTag(myOrderData);
    viewHolder.itm_my_order_container.setOnClickListener(this);

    viewHolder.itm_my_pilot_restaurant_navigation.setTag(myOrderData.restaurant);
    // Shown only when the order has a restaurant with an address. onClick still checks for a null
    // restaurant or address before navigating.
    viewHolder.itm_my_pilot_restaurant_navigation.setVisibility(myOrderData.hasRestaurant() && myOrderData.getRestaurant().hasRestaurantAddress() ? View.VISIBLE : View.GONE);
    viewHolder.itm_my_pilot_restaurant_navigation.setOnClickListener(this);

    viewHolder.itm_my_pilot_order_picked_up.setTag(myOrderData);
    viewHolder.itm_my_pilot_order_picked_up.setOnClickListener(this);

    // ASAP orders show the deliver-by time and a pickup time padded by the delivery provider
    // value. Future orders hide the pickup label, show the badge and show the full deliver-by date
    // instead.
    if (myOrderData.getDates().isAsap()) {
      viewHolder.itm_my_order_future_order_badge.setVisibility(View.GONE);
      viewHolder.itm_my_order_deliver_by_time.setText(myOrderData.getDates()
          .getDeliverByTime());
      viewHolder.itm_my_order_pickup_by_time
          .setText(myOrderData.getDates().getPickupTimeForDriver(
              myOrderData.getDeliveryProviderPaddingValue()));
    } else {
      viewHolder.itm_my_order_future_order_badge.setVisibility(View.VISIBLE);
      viewHolder.itm_my_order_pickup_by_label.setVisibility(View.GONE);
      viewHolder.itm_my_order_deliver_by_time.setText(myOrderData
          .getDates().getFullDeliverByTimeForFutureOrder());
    }

    //show the tip
    if (myOrderData.hasTip() && myOrderData.isDelivered()) {
      // Only delivered orders with a tip get the amount text, with a dollar sign in front.
      viewHolder.itm_my_order_tip_amount.setText("$" + myOrderData.getTip());
    }

    //if the order does not have a tip, to keep alignment then make the view invisible
    viewHolder.wdg_my_order_tip_container.setVisibility(myOrderData.hasTip() ? View.VISIBLE
        : View.INVISIBLE);

    // the tip container is always kept hidden
    viewHolder.wdg_my_order_tip_container.setVisibility(View.INVISIBLE);

    viewHolder.itm_my_order_cust_name.setText(myOrderData.getCustomerName());
    viewHolder.itm_my_order_cust_address.setText(myOrderData
        .getCustomerAddress());
    // Expects a non-null unit number. An empty one hides the unit line; otherwise the line reads
    // "Unit: " followed by the number.
    if (!myOrderData.getClient().getUnitNumber().equals("")) {
      viewHolder.itm_my_order_cust_unit_address.setText("Unit: "
          + myOrderData.getClient().getUnitNumber());
      viewHolder.itm_my_order_cust_unit_address.setVisibility(View.VISIBLE);
    } else {
      viewHolder.itm_my_order_cust_unit_address.setVisibility(View.GONE);
    }
    // The special-instructions line is shown only when the order has instructions and is hidden
    // otherwise, so a recycled row never keeps old text visible.
    if (myOrderData.hasSpecialInstructions()) {
      viewHolder.itm_my_order_special_instructions.setVisibility(View.VISIBLE);
      viewHolder.itm_my_order_special_instructions.setText(myOrderData
          .getSpecialInstructions());
    } else {
      viewHolder.itm_my_order_special_instructions.setVisibility(View.GONE);
    }

    // Cash orders show the formatted total in white on the cash background. Prepaid orders show
    // the fixed label on the prepaid background.
    if (myOrderData.isCashOrder()) {
      viewHolder.itm_my_order_cash_order.setTextColor(context.getResources()
          .getColor(android.R.color.white));
      viewHolder.itm_my_order_cash_order
          .setBackgroundResource(R.drawable.cash_bg);
      viewHolder.itm_my_order_cash_order.setText("$"
          + myOrderData.getAmount().getFormattedTotal());
    } else {
      viewHolder.itm_my_order_cash_order.setTextColor(context.getResources()
          .getColor(R.color.wdg_all_order_action_non_pressed));
      viewHolder.itm_my_order_cash_order
          .setBackgroundResource(R.drawable.prepaid_bg);
      viewHolder.itm_my_order_cash_order.setText("PREPAID");
    }

    String reorderId = myOrderData.getReorderId();
    String confirmation_pin = myOrderData.getOrderPin();
    // With the confirmation-PIN setting off, which is its default, the badge shows the last two
    // characters of the reorder id, so "10457" gives "57"; this needs an id of at least two
    // characters. With the setting on, the order PIN is shown instead.
    if (!StoredData.getBoolean(context, "KEY_CONFIRMATION_PIN", false)) {
      viewHolder.itm_my_order_order_digits.setText(reorderId.substring(reorderId.length() - 2, reorderId.length()));
    } else {
      viewHolder.itm_my_order_order_digits.setText(confirmation_pin);
    }


    // Outside pilot mode the pickup fields, the pilot layout and the pilot button bar are hidden,
    // and the standard details and button bar are shown.
    if(!Utils.isPilotModeON(context))
    {
      viewHolder.itm_my_order_pickup_by_time.setVisibility(View.GONE);
      viewHolder.itm_my_order_pickup_by_label.setVisibility(View.GONE);
      viewHolder.itm_my_order_pilot_container.setVisibility(View.GONE);
      viewHolder.itm_my_order_details_container.setVisibility(View.VISIBLE);
      viewHolder.wdg_my_order_button_bar_root.setVisibility(View.VISIBLE);
      viewHolder.wdg_my_order_pilot_button_bar_root.setVisibility(View.GONE);
    }
    else
    {
      viewHolder.itm_my_order_pilot_container.setVisibility(View.VISIBLE);
      viewHolder.itm_my_order_details_container.setVisibility(View.GONE);
      // The pilot layout always shows the last two reorder-id characters, whatever the PIN setting
      // is.
      viewHolder.itm_my_pilot_order_digits.setText(reorderId.substring(reorderId.length() - 2, reorderId.length()));
      viewHolder.itm_my_order_pilot_restaurant_name.setText(myOrderData.getRestaurantName());

      // Pilot rows always get pickup-by and deliver-by times, but the pickup label is shown only
      // for ASAP orders.
      viewHolder.itm_my_order_pilot_pickup_by_label.setVisibility(myOrderData.getDates().isAsap() ? View.VISIBLE : View.GONE);

      viewHolder.itm_my_order_pilot_pickup_by_time.setText(myOrderData
          .getDates().getPickupTimeForDriver(myOrderData.getDeliveryProviderPaddingValue()));
      viewHolder.itm_my_order_pilot_deliver_by_time.setText(myOrderData.getDates()
          .getDeliverByTime());

      // Orders assigned to a pilot driver get the pilot button bar instead of the standard one.
      if(myOrderData.isAssignedToPilotDriver())
      {
        viewHolder.wdg_my_order_button_bar_root.setVisibility(View.GONE);
        viewHolder.wdg_my_order_pilot_button_bar_root.setVisibility(View.VISIBLE);
      }
      else
      {
        viewHolder.wdg_my_order_button_bar_root.setVisibility(View.VISIBLE);
        viewHolder.wdg_my_order_pilot_button_bar_root.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  /**
   * Starts whichever activity handles a geo search on the address; the 0,0 position leaves the
   * query text to pick the place. It uses the context captured in getView.
   */
  private void startNavigation(String address)
  {
    // Encoded, so "#" or "&" in the address stays part of the search text.
    Uri routeUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
    Intent intent = new Intent(Intent.ACTION_VIEW, routeUri);
    context.startActivity(intent);
  }

  /**
   * Reports the order as COMPLETED for the current driver and the order's restaurant. It attaches
   * the app name and version as the note, along with the accuracy of the last known location.
   */
  private void markDelivered(MyOrderData myOrderData)
  {
    int driver_id = SessionDataManager.getDriverId();
    int order_id = myOrderData.getId();
    String status = RestaurantStatus.COMPLETED.toString();
    String note = Utils.getAppNameAndVersion();
    float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(context);

    new UpdateRStatus(order_id, myOrderData.getRestaurantId(), driver_id,
        status, note, accuracy).load(new SuccessCallback<Object>()
    {
      // Runs only after the request succeeds. The reload and toast happen only when the context is
      // the orders monitor screen; any other host gets neither.
      @Override
      public void onMethodOk(Object object)
      {
        // Refresh Orders on Success
        if (context instanceof OrdersMonitorActivity) {
          ((OrdersMonitorActivity) context).reloadDataForBothFragments();
          Toast.makeText(context, "Your order has been completed.", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Sends the same request as markDelivered, with the PICKED_UP status and its own toast text.
   */
  private void markPickedUp(MyOrderData myOrderData)
  {
    int driver_id = SessionDataManager.getDriverId();
    int order_id = myOrderData.getId();
    String status = RestaurantStatus.PICKED_UP.toString();
    String note = Utils.getAppNameAndVersion();
    float accuracy = LocationUtils.getLocationLastKnowLocationAccuracy(context);

    new UpdateRStatus(order_id, myOrderData.getRestaurantId(), driver_id,
        status, note, accuracy).load(new SuccessCallback<Object>()
    {
      @Override
      public void onMethodOk(Object object)
      {
        // Refresh Orders on Success
        if (context instanceof OrdersMonitorActivity) {
          ((OrdersMonitorActivity) context).reloadDataForBothFragments();
          Toast.makeText(context, "Your order has been marked picked up.", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  @Override
  public void onClick(View v)
  {
    // Dispatches on the view id, and each case reads back the tag that getView set on that view.
    switch (v.getId())
    {
      // The whole row and the view button both open order details and differ only in their
      // tracking label. Both cast context to Activity, so the list has to live inside an Activity.
      case R.id.itm_my_order_container:
        GATracker.trackEvent(context, "My Orders", "Order Snapshot", "View");
        MyOrderData myOrderData = (MyOrderData) v.getTag();
        OrderDetailsActivity.StartNew((Activity) context, myOrderData);
        break;
      case R.id.itm_my_order_view_order:
        GATracker.trackEvent(context, "My Orders", "Quick Action", "View");
        MyOrderData orderToView = (MyOrderData) v.getTag();
        OrderDetailsActivity.StartNew((Activity) context, orderToView);
        break;
      case R.id.itm_my_order_navigation:
        GATracker.trackEvent(context, "My Orders", "Quick Action", "Navigation");
        Client client = (Client) v.getTag();
        startNavigation(client.getFullAddress());
        break;
      case R.id.itm_my_order_contact:
        GATracker.trackEvent(context, "My Orders", "Quick Action", "Contact");
        MyOrderData orderToContact = (MyOrderData) v.getTag();
        new ContactCustomerDialog(context, orderToContact).show();
        break;
      // The delivered and picked-up taps only ask for confirmation; the status request is sent
      // from the dialog listeners after the driver confirms.
      case R.id.itm_my_order_delivered:
        GATracker.trackEvent(context, "My Orders", "Quick Action", "Delivered");
        final MyOrderData orderToDeliver = (MyOrderData) v.getTag();
        new YesNoDialog<>(context, "Mark this order as delivered?",
            orderToDeliver, deliveredDialogListener).show();
        break;
      // The pilot actions record no tracking event. The restaurant tag can be null, so navigation
      // starts only when both the restaurant and its address are present.
      case R.id.itm_my_pilot_restaurant_navigation:
        Restaurant restaurant = (Restaurant) v.getTag();
        if(restaurant != null && restaurant.address != null) {
          startNavigation(restaurant.address);
        }
        break;

      case R.id.itm_my_pilot_order_picked_up:
        final MyOrderData orderToPickUp = (MyOrderData) v.getTag();
        new YesNoDialog<>(context, "Mark this order as picked up?",
            orderToPickUp, pickedUpDialogListener).show();
        break;
    }
  }

  /**
   * Caches a row's views once per inflated layout, so rebinding a recycled row skips findViewById.
   * Each id has to exist in itm_my_order, and the views cast to TextView have to be TextViews
   * there.
   */
  private class ViewHolder
  {
    public View itm_my_order_container;
    public TextView itm_my_order_deliver_by_label;
    public TextView itm_my_order_deliver_by_time;
    public TextView itm_my_order_tip_amount;
    public View itm_my_order_tip_label;
    public View wdg_my_order_tip_container;
    public TextView itm_my_order_cust_name;
    public TextView itm_my_order_cust_address;
    public TextView itm_my_order_cust_unit_address;
    public TextView itm_my_order_special_instructions;
    public TextView itm_my_order_cash_order;
    public View itm_my_order_delivered;
    public View itm_my_order_contact;
    public View itm_my_order_navigation;
    public View itm_my_order_view_order;
    public View itm_my_order_future_order_badge;
    public TextView itm_my_order_order_digits;
    public TextView itm_my_order_pickup_by_time;
    public TextView itm_my_order_pickup_by_label;
    public View itm_my_order_details_container;
    public View itm_my_order_pilot_container;
    public TextView itm_my_pilot_order_digits;
    public TextView itm_my_order_pilot_restaurant_name;
    public TextView itm_my_order_pilot_pickup_by_time;
    public TextView itm_my_order_pilot_pickup_by_label;
    public TextView itm_my_order_pilot_deliver_by_time;
    public View wdg_my_order_pilot_button_bar_root;
    public View wdg_my_order_button_bar_root;
    public View itm_my_pilot_restaurant_navigation;
    public View itm_my_pilot_order_picked_up;

    public ViewHolder(View view)
    {
      itm_my_order_container = view
          .findViewById(R.id.itm_my_order_container);
      itm_my_order_deliver_by_label = (TextView) view
          .findViewById(R.id.itm_my_order_deliver_by_label);
      itm_my_order_deliver_by_time = (TextView) view
          .findViewById(R.id.itm_my_order_deliver_by_time);
      itm_my_order_tip_amount = (TextView) view
          .findViewById(R.id.itm_my_order_tip_amount);
      itm_my_order_tip_label = view.findViewById(R.id.itm_my_order_tip_label);
      wdg_my_order_tip_container = view.findViewById(R.id.wdg_my_order_tip_container);
      itm_my_order_cust_name = (TextView) view
          .findViewById(R.id.itm_my_order_cust_name);
      itm_my_order_cust_address = (TextView) view
          .findViewById(R.id.itm_my_order_cust_address);
      itm_my_order_cust_unit_address = (TextView) view
          .findViewById(R.id.itm_my_order_cust_unit_address);
      itm_my_order_special_instructions = (TextView) view
          .findViewById(R.id.itm_my_order_special_instructions);
      itm_my_order_cash_order = (TextView) view
          .findViewById(R.id.itm_my_order_cash_order);
      itm_my_order_delivered = view
          .findViewById(R.id.itm_my_order_delivered);
      itm_my_order_contact = view.findViewById(R.id.itm_my_order_contact);
      itm_my_order_navigation = view
          .findViewById(R.id.itm_my_order_navigation);
      itm_my_order_view_order = view
          .findViewById(R.id.itm_my_order_view_order);
      itm_my_order_future_order_badge = view
          .findViewById(R.id.itm_my_order_future_order_badge);
      itm_my_order_order_digits = (TextView) view
          .findViewById(R.id.itm_my_order_order_digits);
      itm_my_order_pickup_by_time = (TextView) view
          .findViewById(R.id.itm_my_order_pickup_by_time);
      itm_my_order_pickup_by_label = (TextView) view
          .findViewById(R.id.itm_my_order_pickup_by_label);
      itm_my_order_details_container = view
          .findViewById(R.id.itm_my_order_details_container);
      itm_my_order_pilot_container = view
          .findViewById(R.id.itm_my_order_pilot_container);
      itm_my_pilot_order_digits = (TextView) view
          .findViewById(R.id.itm_my_pilot_order_digits);
      itm_my_order_pilot_restaurant_name = (TextView) view
          .findViewById(R.id.itm_my_order_pilot_restaurant_name);
      itm_my_order_pilot_pickup_by_time = (TextView) view
          .findViewById(R.id.itm_my_order_pilot_pickup_by_time);
      itm_my_order_pilot_pickup_by_label = (TextView) view
          .findViewById(R.id.itm_my_order_pilot_pickup_by_label);
      itm_my_order_pilot_deliver_by_time = (TextView) view
          .findViewById(R.id.itm_my_order_pilot_deliver_by_time);
      wdg_my_order_pilot_button_bar_root = view
          .findViewById(R.id.wdg_my_order_pilot_button_bar_root);
      wdg_my_order_button_bar_root = view
              .findViewById(R.id.wdg_my_order_button_bar_root);

      itm_my_pilot_restaurant_navigation = view
          .findViewById(R.id.itm_my_pilot_restaurant_navigation);
      itm_my_pilot_order_picked_up = view
          .findViewById(R.id.itm_my_pilot_order_picked_up);
    }
  }
}
