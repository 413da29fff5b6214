/*
 * Lifetimes that a Cache annotation can request: three minutes, never, or until restart.
 */
package com.selbefen.burritoclient.enums;

public enum CachePolicy {
  THREE_MINUTES,
  NEVER,
  UNTIL_RESTART
}
