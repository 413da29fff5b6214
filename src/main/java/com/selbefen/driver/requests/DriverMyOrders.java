/*
 * Requests the order list for a driver, identified by driver id and phone, and decodes the reply
 * as a List of MyOrderData.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.MyOrderData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DriverMyOrders extends BurritoRequest<List<MyOrderData>> {

	public DriverMyOrders(int restaurant_id, int driver_id, String phone){
		super(Api.driver.orders_list, new TypeToken<ActionResult<List<MyOrderData>>>(){}.getType());

		// A restaurant_id of -1 is not sent at all, so the request then carries only driver_id and
		// phone.
		if(restaurant_id != -1){
			addParameter("restaurant_id",restaurant_id);
		}
		addParameter("driver_id", driver_id);
		addParameter("phone", phone);
	}
}
