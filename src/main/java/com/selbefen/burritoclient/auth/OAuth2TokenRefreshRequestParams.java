/*
 * Builds the body that trades a refresh token for a new access token. The grant is fixed to
 * REFRESH_TOKEN and the token is sent as refresh_token; OAuth2ApiService.refreshAccessToken posts
 * it.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.enums.GrantType;
import com.selbefen.burritoclient.enums.UserType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OAuth2TokenRefreshRequestParams extends BaseOAuth2TokenRequestParams
    implements Serializable {
  private static final long serialVersionUID = 4183124670998389193L;

  @SerializedName("refresh_token")
  private String refreshToken;

  public OAuth2TokenRefreshRequestParams(UserType usertype, String refreshToken) {
    super(GrantType.REFRESH_TOKEN, usertype);
    this.refreshToken = refreshToken;
  }
}
