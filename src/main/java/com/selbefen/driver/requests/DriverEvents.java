/*
 * Request that posts a driver's list of DriverEventData entries along with the driver id. Its
 * reply is decoded as an untyped Object.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.DriverEventData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DriverEvents extends BurritoRequest<Object> {
    public DriverEvents(int driver_id, ArrayList<DriverEventData> events) {
        super(Api.driver.events, new TypeToken<ActionResult<Object>>() {}.getType());

        addParameter("driver_id", driver_id);
        // The whole list goes in as a single parameter under the events key.
        addParameter("events", events);
    }
}
