/*
 * Request to the send-token endpoint carrying only the driver's phone number under the phone key;
 * its reply is an untyped Object.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.google.gson.reflect.TypeToken;

public class DriverSendToken extends BurritoRequest<Object> {
    public DriverSendToken(String driverTelephoneNumber) {
        super(Api.driver.send_token, new TypeToken<ActionResult<Object>>() {}.getType());
        addParameter("phone", driverTelephoneNumber);
    }

}
