/*
 * Empty Serializable base for request bodies; subclasses add the fields that Gson writes.
 */
package com.selbefen.burritoclient.encoding;

import java.io.Serializable;

public class Eat24RequestBody implements Serializable {
  private static final long serialVersionUID = 5283124670998389193L;
}
