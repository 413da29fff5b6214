/*
 * Builds the password-grant body. The username and password fields have no SerializedName, so Gson
 * uses the field names as JSON keys; OAuth2ApiService.authenticate posts it.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.enums.GrantType;
import com.selbefen.burritoclient.enums.UserType;

import java.io.Serializable;

public class OAuth2TokenRequestParams extends BaseOAuth2TokenRequestParams
    implements Serializable {
  private static final long serialVersionUID = 4183124670998389193L;

  private String username;

  private String password;

  public OAuth2TokenRequestParams(UserType usertype, String username, String password) {
    super(GrantType.PASSWORD, usertype);
    this.username = username;
    this.password = password;
  }
}
