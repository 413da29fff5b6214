/*
 * Fetches one order by id; the reply is decoded as a HashMap from Integer keys to AllOrderData, so
 * the order arrives inside a map.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.AllOrderData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class DriverOrderGet extends BurritoRequest<HashMap<Integer, AllOrderData>> {

	public DriverOrderGet(int order_id){
		super(Api.driver.orders_get, new TypeToken<ActionResult<HashMap<Integer, AllOrderData>>>(){}.getType());
		addParameter("order_id", order_id);
	}
}
