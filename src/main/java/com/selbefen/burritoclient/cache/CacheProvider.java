/*
 * Contract for storing and looking up Serializable results keyed by an ActionRequest, with clear
 * to drop every entry.
 */
package com.selbefen.burritoclient.cache;

import com.selbefen.burritoclient.ActionRequest;

import java.io.Serializable;

public interface CacheProvider {
  boolean haveData(ActionRequest actionRequest);

  Object getObject(ActionRequest actionRequest);

  void setObject(ActionRequest actionRequest, Serializable data);

  void clear();
}
