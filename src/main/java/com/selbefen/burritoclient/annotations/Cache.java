/*
 * Marks a method, readable at runtime, with the CachePolicy for its result; if none is given, the
 * policy is NEVER.
 */
package com.selbefen.burritoclient.annotations;

import com.selbefen.burritoclient.enums.CachePolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
  CachePolicy policy() default CachePolicy.NEVER;
}
