/*
 * Request to the hide-orders endpoint for one restaurant id, expecting a Boolean result inside the
 * ActionResult envelope.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.google.gson.reflect.TypeToken;

public class DriverHideAllOrders extends BurritoRequest<Boolean> {
    public DriverHideAllOrders(int restaurant_id) {
        super(Api.driver.hide_orders, new TypeToken<ActionResult<Boolean>>() {}.getType());
        addParameter("restaurant_id", restaurant_id);
    }
}
