/*
 * Receives the token endpoint's reply. The snake_case field names match the JSON keys, and the
 * getters expose both tokens.
 */
package com.selbefen.burritoclient.auth;

import java.io.Serializable;

public class OAuth2TokenResponse implements Serializable {
  private static final long serialVersionUID = 4183124670998389193L;

  private String access_token;

  private String refresh_token;

  public String getAccessToken() {
    return access_token;
  }

  public String getRefreshToken() {
    return refresh_token;
  }
}
