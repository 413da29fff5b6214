/*
 * Builds the client-credentials body, which carries only grant_type fixed to CLIENT_CREDENTIALS.
 * It extends Eat24RequestBody directly, so it has no usertype field.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.encoding.Eat24RequestBody;
import com.selbefen.burritoclient.enums.GrantType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserlessOAuth2TokenRequestParams extends Eat24RequestBody
    implements Serializable {
  private static final long serialVersionUID = 4183124670998389190L;

  @SerializedName("grant_type")
  private final GrantType grantType = GrantType.CLIENT_CREDENTIALS;
}
