/*
 * Request to the utils terms endpoint with no parameters, decoding the reply into TermsData.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.driver.api.Api;
import com.selbefen.driver.serializables.TermsData;
import com.google.gson.reflect.TypeToken;

public class Terms extends BurritoRequest<TermsData> {

    public Terms() {

        super(Api.utils.terms, new TypeToken<ActionResult<TermsData>>() {}.getType());
    }
}
