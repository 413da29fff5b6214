/*
 * Keeps the current driver's open orders in myOrders and shows them through MyOrdersAdapter in a
 * pull-to-refresh list that falls back to an empty view. loadMyOrders replaces the whole list from
 * a DriverMyOrders request, while updateForOrder edits it one order at a time and moves orders
 * that became delivered into the delivered list held by SessionDataManager. After either path the
 * new count goes to MyOrdersLoadedListener, which onActivityCreated sets to the hosting
 * OrdersMonitorActivity before the first load. A pull gesture asks the activity to reload both
 * order fragments.
 */
package com.selbefen.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.Utils;
import com.selbefen.driver.activities.OrdersMonitorActivity;
import com.selbefen.driver.adapters.MyOrdersAdapter;
import com.selbefen.driver.requests.DriverMyOrders;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.serializables.MyOrderData;
import com.selbefen.driver.widgets.NoInternetConnectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyOrdersFragment extends Eat24Fragment implements OnRefreshListener {

    private static final String TAG = "MyOrdersFragment";
	private View frg_my_orders_empty;
	private NoInternetConnectionListView frg_my_orders_list;
	private MyOrdersAdapter myOrdersAdapter;
	private List<MyOrderData> myOrders;
    /**
     * Negative so it never matches a real list position; the lookup helpers return it when no
     * order has the id.
     */
    private final int NOT_IN_LIST = -2;
    private Context context;

    private PullToRefreshLayout frg_my_order_refresh; // Pull to refresh view

    /**
     * Set when the user pulls and cleared only by a successful load while the fragment is
     * attached.
     */
    private boolean isRefreshing = false;

	public static MyOrdersFragment newInstance() {
		MyOrdersFragment fragment = new MyOrdersFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

	private MyOrdersLoadedListener myOrdersLoadedListener;

	/**
	 * Receives the size of myOrders after every full load and after each single-order update.
	 */
	public interface MyOrdersLoadedListener {
		public void onMyOrdersLoaded(int count);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			// The host must be an OrdersMonitorActivity, or the cast on the next line throws.
			super.onActivityCreated(savedInstanceState);
			setMyOrdersLoadedListener((OrdersMonitorActivity)getActivity());
			loadMyOrders();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.frg_my_orders, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        frg_my_order_refresh = (PullToRefreshLayout) view.findViewById(R.id.frg_my_order_refresh);
		frg_my_orders_list = (NoInternetConnectionListView)view.findViewById(R.id.frg_my_orders_list);
		frg_my_orders_empty = view.findViewById(R.id.frg_my_orders_empty);

        // The empty view is pullable as well, so a refresh can still be started when the driver
        // has no orders.
        ActionBarPullToRefresh.from(getActivity())
                // Here we mark just the ListView and its Empty View as pullable
                .theseChildrenArePullable(frg_my_orders_empty, frg_my_orders_list)
                .listener(this)
                .setup(frg_my_order_refresh);

        // The list shows frg_my_orders_empty whenever the adapter has no rows.
        frg_my_orders_list.setEmptyView(frg_my_orders_empty);
        DefaultHeaderTransformer transformer = (DefaultHeaderTransformer) frg_my_order_refresh.getHeaderTransformer();
        transformer.setProgressBarColor(getResources().getColor(R.color.pull_to_refresh_color));
	}

    public void setRefreshing(boolean value) {
        // Can be called before onViewCreated, when the layout does not exist yet; then nothing
        // happens.
        if (frg_my_order_refresh != null) {
            frg_my_order_refresh.setRefreshing(value);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        isRefreshing = true;
        ((OrdersMonitorActivity) getActivity()).reloadDataForBothFragments(OrdersMonitorActivity.MY_ORDERS);
    }

	public void showInternetConnectionView(boolean connectionAvailable) {
		if (frg_my_orders_list != null) {
            frg_my_orders_list.updateInternetConnectionView(connectionAvailable);
        }
	}

	/**
	 * Linear scan by id; an empty list gives false.
	 */
	private boolean isInMyOrders(List<MyOrderData> orders, int order_id) {
		for (MyOrderData myOrderData : orders) {
			if (myOrderData.getId() == order_id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first position whose id equals the given order's id, or NOT_IN_LIST.
	 */
	private int getIndexOfOrderInList(AllOrderData allOrderData, List<MyOrderData> myOrderDataList) {
		int index = NOT_IN_LIST;
		for (MyOrderData orderData : myOrderDataList) {
			if (allOrderData.getId() == orderData.getId()) {
				index = myOrderDataList.indexOf(orderData);
				break;
			}
		}
		return index;
	}

	private int getIndexOfOrderInList(int order_id, List<MyOrderData> myOrderDataList) {
        int index = NOT_IN_LIST;
        for (MyOrderData orderData : myOrderDataList) {
            if (order_id == orderData.getId()) {
                index = myOrderDataList.indexOf(orderData);
                break;
            }
        }
        return index;
    }

	/**
	 * A null order is never treated as this driver's.
	 */
	private boolean isMyOrder(AllOrderData order) {
		if(order == null)
			return false;

        return order.isAssignedToDriver(SessionDataManager.getDriverId());
    }

	/**
	 * Adds, updates or removes the given order in the "My Orders" list and refreshes the view.
	 * A null order removes the order with the given id from the list.
	 */
	public void updateForOrder(AllOrderData order, int order_id) {

        // A null order means "drop this id": it is removed only if the list exists and holds that
        // id; otherwise no branch below applies and only the listener and adapter are notified.
        if (order == null && myOrders != null && !myOrders.isEmpty() && isInMyOrders(myOrders, order_id)) {
            int index = getIndexOfOrderInList(order_id, myOrders);
            myOrders.remove(index);
            Eat24Logger.d(TAG, "removing order");
        } else if (isMyOrder(order)) {
            // The AllOrderData is converted once; the id lookup and any add or replace use the
            // converted copy.
            MyOrderData myOrderData = Utils.allOrderToMyOrder(order);
            // 1. If the list is already populated, add, update or remove the order in it
            if (myOrders != null) {

                // 2. Find the order's index in the list
                int index = NOT_IN_LIST;
                // Re-reference the current order to get the correct index
                for (MyOrderData orderData : myOrders) {
                    if (myOrderData.getId() == orderData.getId()) {
                        index = myOrders.indexOf(orderData);
                        break;
                    }
                }

                // Example: an undelivered, assignable order with id 7 that is not in the list is
                // appended; if it already sits at index 2, it replaces that entry.
                if (index == NOT_IN_LIST) {
                    // 3. Add this order if it isn't in the list yet, is not delivered and can still be assigned
                    if (!myOrderData.isDelivered() && myOrderData.canAssignToDriver()) {
                        myOrders.add(myOrderData);
                        Eat24Logger.d(TAG, "adding completly new order");
                    }
                } else {
                    // 4. If this order is not delivered and it can still be assigned -> just update the order information
                    if (!myOrderData.isDelivered() && myOrderData.canAssignToDriver()) {
                        // This is an order already in the list and needs to be updated here.
                        myOrders.set(index, myOrderData);
                        Eat24Logger.d(TAG, "updating existing order");
                    } else if (myOrderData.isDelivered()) {
                        // 5. If this order is delivered, move it to the completed orders list and remove it here
                        List<AllOrderData> completedOrders = SessionDataManager.getDeliveredOrders();
                        // A delivered order goes to the front of the completed list, which is
                        // created when SessionDataManager has none yet. The original AllOrderData
                        // is stored there, not the converted copy.
                        if (completedOrders == null)
                            completedOrders = new ArrayList<AllOrderData>();
                        //add to front
                        completedOrders.add(0, order);
                        SessionDataManager.setDeliveredOrders(completedOrders);
                        myOrders.remove(index);
                        Eat24Logger.d(TAG, "removing order which has been marked delivered by someone else");
                    } else {
                        // 6. Remove the current order if it can no longer be assigned
                        myOrders.remove(index);
                        Eat24Logger.d(TAG, "removing order");
                    }
                }
            } else {
                // First update before any load has finished: the list is created even when the
                // order is not added, so the count below reports 0.
                myOrders = new ArrayList<MyOrderData>();

                if (!myOrderData.isDelivered() && myOrderData.canAssignToDriver()) {
                    myOrders.add(myOrderData);
                    Eat24Logger.d(TAG, "adding new order to empty list");
                }
            }
        } else if (myOrders != null && order != null && !isMyOrder(order) && isInMyOrders(myOrders, order.getId())) {
            // 7. The order is no longer assigned to this driver but is still in the list, so remove it
            int index = getIndexOfOrderInList(order, myOrders);
            myOrders.remove(index);
            Eat24Logger.d(TAG, "remove order that was previously assigned to me");
        }

        // Now finally redraw the view
        if (myOrdersLoadedListener != null && myOrders != null) {
            myOrdersLoadedListener.onMyOrdersLoaded(myOrders.size());
        } else {
            Eat24Logger.e(TAG, "myOrdersLoadedListener is null");
        }
        // All edits above change myOrders in place, so the rows are redrawn only through this
        // call.
        if (myOrdersAdapter != null) {
            myOrdersAdapter.notifyDataSetChanged();
        } else {
            Eat24Logger.e(TAG, "myOrdersAdapter null");
        }
	}

	public void loadMyOrders() {
		loadMyOrders(true);
	}

	public void loadMyOrders(boolean showProgress) {
		int driver_id = SessionDataManager.getDriverId();
		String phone = SessionDataManager.getPhone();
		int restaurant_id = SessionDataManager.getRestaurantId();

		DriverMyOrders driverMyOrders = new DriverMyOrders(restaurant_id, driver_id, phone);
		driverMyOrders.load(new BurritoCallback<List<MyOrderData>>() {

			@Override
			public void onMethodOk(List<MyOrderData> resultData) {
				// The server's order is reversed in place before filtering, so the reversed order
				// is what the list shows.
				Collections.reverse(resultData);
				List<MyOrderData> tempList = Utils.filterForDeliveredMyOrders(resultData, false);
				// If the fragment is no longer attached, the result is dropped and isRefreshing
				// stays set.
				if (grabActivity() != null) {
					// When the filter returns null, myOrders and the adapter keep their previous
					// contents and the refresh indicator is not stopped here.
					if (tempList != null) {
						myOrders = tempList;
						// The first successful load creates the adapter; later loads give the
						// existing adapter the new list.
						if (myOrdersAdapter == null) {
							setFancyAdapter(myOrders);
						} else {
							myOrdersAdapter.setData(myOrders);
						}
                        if (myOrdersLoadedListener != null) {
                            myOrdersLoadedListener.onMyOrdersLoaded(myOrders.size());
                        }

                        // Finally, let the pull to refresh layout know the refresh action is complete.
                        frg_my_order_refresh.setRefreshComplete();
                        frg_my_order_refresh.setRefreshing(false);
					}
                    isRefreshing = false;
				}
			}

            @Override
            public void onMethodFail(ActionResult actionResult) {
                // Finally, let the pull to refresh layout know the refresh action is complete.
                frg_my_order_refresh.setRefreshComplete();
                frg_my_order_refresh.setRefreshing(false);
            }
        });
	}

	/**
	 * Binds a new adapter to the list view, so it needs onViewCreated to have run first.
	 */
	private void setFancyAdapter(List<MyOrderData> myOrderDataList) {
		myOrdersAdapter = new MyOrdersAdapter(myOrderDataList);
		frg_my_orders_list.setAdapter(myOrdersAdapter);
	}

	public boolean hasMyOrdersLoadedListener() {
		return myOrdersLoadedListener != null;
	}

	public void setMyOrdersLoadedListener(MyOrdersLoadedListener myOrdersLoadedListener) {
		this.myOrdersLoadedListener = myOrdersLoadedListener;
	}

}
