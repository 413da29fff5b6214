/*
 * Serializable holder of three public fields: a coupon number, a version text and a
 * delivery_service value.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class Option implements Serializable {
	private static final long serialVersionUID = -4596165812962575057L;
	public int coupon;
    public String version;
    public int delivery_service;
}
