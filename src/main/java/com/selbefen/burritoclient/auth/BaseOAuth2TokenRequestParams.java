/*
 * Holds the grant type and user type that the OAuth2 token request bodies share. Gson writes them
 * as grant_type and usertype next to each subclass's own fields.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.encoding.Eat24RequestBody;
import com.selbefen.burritoclient.enums.GrantType;
import com.selbefen.burritoclient.enums.UserType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseOAuth2TokenRequestParams extends Eat24RequestBody
    implements Serializable {
  private static final long serialVersionUID = 4183124670998389193L;

  @SerializedName("grant_type")
  private GrantType grantType;

  @SerializedName("usertype")
  private UserType userType;

  /**
   * Each subclass passes its own fixed grant type here, and the caller supplies the user type.
   */
  public BaseOAuth2TokenRequestParams(GrantType grantType, UserType userType) {
    this.grantType = grantType;
    this.userType = userType;
  }
}
