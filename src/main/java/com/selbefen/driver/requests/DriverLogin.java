/*
 * Builds the login request from the restaurant id, phone, token and app build name, and decodes
 * the reply into DriverData.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.DriverData;
import com.google.gson.reflect.TypeToken;

public class DriverLogin extends BurritoRequest<DriverData> {

	public DriverLogin(int restaurant_id, String phone, String token, String push_token, String appVersionName) {
		super(Api.driver.login, new TypeToken<ActionResult<DriverData>>() {}.getType());
		addParameter("restaurant_id", restaurant_id);
		// push_token is added only when it is non-null, while push_token_type is always sent as
		// android, even without a token.
		if (push_token != null) {
			addParameter("push_token", push_token);
		}
		addParameter("push_token_type", "android");
		addParameter("phone", phone);

		addParameter("token", token);
		addParameter("build", appVersionName);
	}
}
