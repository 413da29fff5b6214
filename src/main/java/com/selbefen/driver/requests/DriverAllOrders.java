/*
 * Builds the request for all orders of one restaurant and driver. The reply is decoded as a map
 * from string keys to AllOrderData, and that map then passes through onIntercept before the caller
 * gets it.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.burritoclient.interfaces.ModifyDataListener;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.AllOrderData;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class DriverAllOrders extends BurritoRequest<Map<String, AllOrderData>> implements ModifyDataListener<Map<String, AllOrderData>> {

    public DriverAllOrders(int restaurant_id, int driver_id) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can decode the
        // nested map inside ActionResult.
        super(Api.driver.orders_all, new TypeToken<ActionResult<Map<String, AllOrderData>>>() {}.getType());

        addParameter("restaurant_id", restaurant_id);
        addParameter("driver_id", driver_id);

		setModifyDataListener(this);
    }

    /**
     * Returns the decoded map unchanged, so callers see the server's entries as sent.
     */
    @Override
    public Map<String, AllOrderData> onIntercept(Map<String, AllOrderData> data) {
        return data;
    }
}
