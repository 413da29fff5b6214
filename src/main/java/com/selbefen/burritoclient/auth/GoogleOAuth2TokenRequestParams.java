/*
 * Builds the token request body that sends a Google ID token with the GOOGLE_AUTH grant and the
 * caller's user type. OAuth2ApiService.authenticateGoogle posts this body.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.enums.GrantType;
import com.selbefen.burritoclient.enums.UserType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleOAuth2TokenRequestParams extends BaseOAuth2TokenRequestParams
    implements Serializable {
  private static final long serialVersionUID = 4183124670998389193L;

  /**
   * Sent as id_token. The grant is always google_auth.
   */
  @SerializedName("id_token")
  private String googleIdToken;

  public GoogleOAuth2TokenRequestParams(UserType usertype, String googleIdToken) {
    super(GrantType.GOOGLE_AUTH, usertype);
    this.googleIdToken = googleIdToken;
  }
}
