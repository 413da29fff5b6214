/*
 * Lists the OAuth2 grant types. SerializedName makes Gson write each constant as its lowercase
 * wire string, and getGrantType returns the same string for code that needs it outside Gson.
 */
package com.selbefen.burritoclient.enums;

import com.google.gson.annotations.SerializedName;

public enum GrantType {

  @SerializedName("password")
  PASSWORD("password"),

  @SerializedName("refresh_token")
  REFRESH_TOKEN("refresh_token"),

  @SerializedName("client_credentials")
  CLIENT_CREDENTIALS("client_credentials"),

  @SerializedName("google_auth")
  GOOGLE_AUTH("google_auth");

  private String grantType;

  GrantType(String grantType) {
    this.grantType = grantType;
  }

  public String getGrantType() {
    return grantType;
  }
}
