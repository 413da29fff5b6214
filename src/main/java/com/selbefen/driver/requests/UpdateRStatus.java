/*
 * Builds the order status update sent by the driver, with the order, restaurant and driver ids, a
 * status string and a note.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.google.gson.reflect.TypeToken;

public class UpdateRStatus extends BurritoRequest<Object> {

	public UpdateRStatus(int order_id, int restaurant_id, int driver_id, String status, String note, float accuracy){
		super(Api.driver.update_rstatus,new TypeToken<ActionResult<Object>>(){}.getType());

		addParameter("driver_id", driver_id);
		addParameter("order_id", order_id);
		addParameter("restaurant_id", restaurant_id);
		addParameter("status", status);
		// source is fixed to driver_app for every update.
		addParameter("source", "driver_app");
		addParameter("note", note);
        // As in DriverLocationSet2, accuracy is omitted only when it compares equal to 0.0f.
        if(Float.compare(accuracy, 0.0f) != 0)
        	addParameter("accuracy", accuracy);
	}
}
