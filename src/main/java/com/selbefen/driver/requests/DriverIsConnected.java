/*
 * Request to the is-connected endpoint carrying only the driver id; its reply is decoded as a
 * plain Object, with no typed fields.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.google.gson.reflect.TypeToken;

public class DriverIsConnected extends BurritoRequest<Object> {
    public DriverIsConnected(int driver_id) {
        super(Api.driver.is_connected, new TypeToken<ActionResult<Object>>() {}.getType());

        addParameter("driver_id", driver_id);
    }
}
