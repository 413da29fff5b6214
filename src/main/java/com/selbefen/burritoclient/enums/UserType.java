package com.selbefen.burritoclient.enums;

import com.google.gson.annotations.SerializedName;

/**
 * SerializedName gives Gson the wire value sent as usertype, and getUserType returns the same
 * string.
 */
public enum UserType {

  @SerializedName("driver")
  DRIVER("driver");

  private String userType;

  UserType(String userType) {
    this.userType = userType;
  }

  public String getUserType() {
    return userType;
  }
}
