package com.selbefen.driver.fragments;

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
import com.selbefen.driver.adapters.AllOrdersAdapter;
import com.selbefen.driver.requests.DriverAllOrders;
import com.selbefen.driver.serializables.AllOrderData;
import com.selbefen.driver.widgets.NoInternetConnectionListView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Shows orders this driver could take: not delivered, assignable and not yet assigned to this
 * driver. Full loads replace the list, and updateForOrder changes it one order at a time.
 */
public class AllOrdersFragment extends Eat24Fragment implements OnRefreshListener {

    private static final String TAG = "AllOrdersFragment";
	private NoInternetConnectionListView frg_all_orders_list;
	private List<AllOrderData> allOrderDatas;
	private AllOrdersAdapter allOrdersAdapter;
    /**
     * Marks "no order with this id". It is distinct from the -1 that List.indexOf returns on a
     * miss.
     */
    private final int NOT_IN_LIST = -2;

    private PullToRefreshLayout frg_all_order_refresh; // Pull to refresh view

	public static AllOrdersFragment newInstance() {
		AllOrdersFragment fragment = new AllOrdersFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

	private AllOrdersLoadedListener allOrdersLoadedListener;

	public interface AllOrdersLoadedListener {
		public void onAllOrdersLoaded(int count);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The host must be an OrdersMonitorActivity, or this cast throws. The listener is set
			// before the load starts, so the first result's count reaches the activity.
			setAllOrdersLoadedListener((OrdersMonitorActivity)getActivity());
			loadAllOrders();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent. The fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.frg_all_orders, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		frg_all_orders_list = (NoInternetConnectionListView)view.findViewById(R.id.frg_all_orders_list);
        frg_all_order_refresh = (PullToRefreshLayout) view.findViewById(R.id.frg_my_order_refresh);
        // Only the list starts a pull. The pull is handled by onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                // Here we mark just the ListView as pullable
                .theseChildrenArePullable(frg_all_orders_list)
                .listener(this)
                .setup(frg_all_order_refresh);

        // This cast assumes the library's default header transformer.
        DefaultHeaderTransformer transformer = (DefaultHeaderTransformer) frg_all_order_refresh.getHeaderTransformer();
        transformer.setProgressBarColor(getResources().getColor(R.color.pull_to_refresh_color));

        // Orders that arrived before this view existed are shown now.
        if (allOrdersAdapter != null) {
            setFancyAdapter(allOrderDatas);
        }
	}

    @Override
    public void onRefreshStarted(View view) {
        ((OrdersMonitorActivity) getActivity()).reloadDataForBothFragments(OrdersMonitorActivity.ALL_ORDERS);
    }

    /**
     * Callable only after onViewCreated has set the refresh layout.
     */
    public void setRefreshing(boolean value) {
        frg_all_order_refresh.setRefreshing(value);
    }

    public void showInternetConnectionView(boolean connectionAvailable) {
        if (frg_all_orders_list != null) {
            frg_all_orders_list.updateInternetConnectionView(connectionAvailable);
        }
    }


	/**
	 * Adds, updates or removes the given order in the all orders list and refreshes the view.
	 */
	public void updateForOrder(AllOrderData allOrderData) {

        // Orders are matched by id. The index stays NOT_IN_LIST when the list is null or holds no
        // order with that id.
        int index = NOT_IN_LIST;
        // Re-reference the current order to get the correct index
        if (allOrderData != null && allOrderDatas != null) {
            for (AllOrderData orderData : allOrderDatas) {
                if (allOrderData.getId() == orderData.getId()) {
                    index = allOrderDatas.indexOf(orderData);
                    break;
                }
            }
        }

        // 1. Add only orders that are not delivered, can be assigned, and are not assigned to this driver.
        if (index == NOT_IN_LIST) {
            // An update can arrive before the first load. Starting an empty list lets the order
            // still be added.
            if (allOrderDatas == null) {
                allOrderDatas = new ArrayList<AllOrderData>();
            }
            //Add new order to list if can be assigned, and not assigned to this driver entirely
            if (!allOrderData.isDelivered() && (allOrderData.canAssignToDriver()) && !allOrderData.isAssignedToDriver(SessionDataManager.getDriverId())) {
                allOrderDatas.add(allOrderData);
                Eat24Logger.e(TAG, "adding new order " + allOrderData.getId());
            }
        } else {

            // 2. Update any existing order so long as it's still NOT assigned to this driver
            if (!allOrderData.isDelivered() && (!allOrderData.isAssignedToDriver(SessionDataManager.getDriverId())) && allOrderData.canAssignToDriver()) {
                // This is an order already in the list and needs to be updated here.
                Eat24Logger.e(TAG, "updating existing order " + allOrderData.getId());
                allOrderDatas.set(index, allOrderData);

            } else {
                // 3. Remove the current order if it is delivered, can no longer be assigned or is assigned to this driver
                allOrderDatas.remove(index);
                Eat24Logger.e(TAG, "removing order " + allOrderData.getId());
            }
        }

        // Now finally redraw the view
        if (allOrdersAdapter != null) {
            // The adapter exists only after the first successful load has created it.
            allOrdersAdapter.setData(allOrderDatas);
        } else {
            Eat24Logger.e(TAG, "allOrdersAdapter is null");
        }
        if (allOrdersLoadedListener != null) {
            // The count is reported after every call, even when nothing changed.
            allOrdersLoadedListener.onAllOrdersLoaded(allOrderDatas.size());
        } else {
            Eat24Logger.e(TAG, "allOrdersLoadedListener null");
        }
	}

	public void loadAllOrders() {
		loadAllOrders(true);
	}

	/**
	 * Fetches every order for the restaurant and rebuilds the list. The pull-to-refresh is ended
	 * on both success and failure.
	 */
	public void loadAllOrders(boolean showProgress) {
		int driver_id = SessionDataManager.getDriverId();
		int restaurant_id = SessionDataManager.getRestaurantId();

		DriverAllOrders driverAllOrders = new DriverAllOrders(restaurant_id, driver_id);
		driverAllOrders.load(new BurritoCallback<Map<String, AllOrderData>>() {

			@Override
			public void onMethodOk(Map<String, AllOrderData> ordersMap) {
                // Map keys are dropped. The order follows the map's iteration order.
                List<AllOrderData> allOrders = new ArrayList<AllOrderData>(ordersMap.values());
                // Orders that cannot be assigned are discarded before the split, so neither
                // resulting list contains them.
                List<AllOrderData> resultData = filterAssignableOrders(allOrders);

                int driver_id = SessionDataManager.getDriverId();
                // Delivered orders are stored in the session for the completed-orders page.
                // MyOrdersFragment prepends to this same session list.
                List<AllOrderData> delivered = Utils.filterForCompletedOrdersPage(resultData, driver_id, true);
                SessionDataManager.setDeliveredOrders(delivered);

                // The displayed list is replaced, not merged, with the orders that are not
                // delivered.
                List<AllOrderData> notDelivered = Utils.filterForDeliveredOrders(resultData, driver_id, false);
				// A null result leaves the list, adapter and reported count untouched.
				if (notDelivered != null) {
					allOrderDatas = notDelivered;
					// The adapter is created once, on the first successful load. Later loads hand
					// it the new list.
					if (allOrdersAdapter == null) {
						//This call will create and apply the list view animations.
						setFancyAdapter(allOrderDatas);
					} else {
						allOrdersAdapter.setData(allOrderDatas);
					}
					if (allOrdersLoadedListener != null) {
						allOrdersLoadedListener.onAllOrdersLoaded(allOrderDatas.size());
					} else {
						Eat24Logger.e(TAG, "allOrdersLoadedListener null");
					}

                    // Finally, let the pull to refresh layout know the refresh action is complete.
                    if (frg_all_order_refresh != null) {
                        // The refresh is ended only after the data and count have been applied.
                        frg_all_order_refresh.setRefreshComplete();
                        frg_all_order_refresh.setRefreshing(false);
                    }
				}
			}

            @Override
            public void onMethodFail(ActionResult actionResult) {
                // Finally, let the pull to refresh layout know the refresh action is complete.
                if (frg_all_order_refresh != null) {
                    frg_all_order_refresh.setRefreshComplete();
                    frg_all_order_refresh.setRefreshing(false);
                }
            }
        });
	}

    /**
     * Keeps only orders with canAssignToDriver(), in their original order. Null input yields an
     * empty list, never null.
     */
    private List<AllOrderData> filterAssignableOrders(List<AllOrderData> unfilteredOrders) {
        List<AllOrderData> filteredOrders = new ArrayList<AllOrderData>();
        if (unfilteredOrders != null) {
            for (AllOrderData allOrderData : unfilteredOrders) {
                if (allOrderData.canAssignToDriver()) {
                    filteredOrders.add(allOrderData);
                }
            }
        }
        return filteredOrders;
    }

	/**
	 * Wraps the adapter so rows fade in. If the list view is not created yet, the adapter is kept
	 * and onViewCreated attaches a new one.
	 */
	private void setFancyAdapter(List<AllOrderData> allOrderDataList) {
		allOrdersAdapter = new AllOrdersAdapter(allOrderDataList);
		final AlphaInAnimationAdapter cardsAnimationAdapter = new AlphaInAnimationAdapter(allOrdersAdapter);
		if (frg_all_orders_list != null) {
			cardsAnimationAdapter.setAbsListView(frg_all_orders_list);
			frg_all_orders_list.setAdapter(cardsAnimationAdapter);
		}
	}

	public boolean hasAllOrdersLoadedListener() {
		return allOrdersLoadedListener != null;
	}

	public void setAllOrdersLoadedListener(AllOrdersLoadedListener allOrdersLoadedListener) {
		this.allOrdersLoadedListener = allOrdersLoadedListener;
	}

}
