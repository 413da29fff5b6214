/*
 * Callbacks reporting whether authentication succeeded or failed with a Throwable.
 */
package com.selbefen.burritoclient.auth;

public interface OnAuthenticatedListener {
  void onAuth();

  void onAuthFailure(Throwable throwable);
}
