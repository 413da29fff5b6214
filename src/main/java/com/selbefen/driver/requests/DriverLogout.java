/*
 * Request to the logout endpoint sending the driver and restaurant ids; its reply is decoded as an
 * untyped Object.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.google.gson.reflect.TypeToken;

public class DriverLogout extends BurritoRequest<Object> {
	public DriverLogout(int driver_id, int restaurant_id) {
		super(Api.driver.logout, new TypeToken<ActionResult<Object>>() {}.getType());
		addParameter("driver_id", driver_id);
		addParameter("restaurant_id", restaurant_id);
	}
}
