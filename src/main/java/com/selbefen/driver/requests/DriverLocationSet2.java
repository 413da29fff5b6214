/*
 * Builds a location report for a driver and restaurant, sending latitude and longitude, and
 * decodes the reply into DriverLocationSet2Response.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.DriverLocationSet2Response;
import com.google.gson.reflect.TypeToken;

public class DriverLocationSet2 extends BurritoRequest<DriverLocationSet2Response> {
    public DriverLocationSet2(int driver_id, int restaurant_id, double lat, double lng, float accuracy) {
        super(Api.driver.location_set2, new TypeToken<ActionResult<DriverLocationSet2Response>>() {}.getType());

        addParameter("driver_id", driver_id);
        addParameter("restaurant_id", restaurant_id);
        addParameter("lat", lat);
        addParameter("lng", lng);
        
        // An accuracy that compares equal to 0.0f is left out of the request. Float.compare tells
        // -0.0f apart from 0.0f, so -0.0f is still sent.
        if(Float.compare(accuracy, 0.0f) != 0)
        	addParameter("accuracy", accuracy);
    }

}
