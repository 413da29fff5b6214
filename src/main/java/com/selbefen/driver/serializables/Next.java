/*
 * Holds a time text, a work_status flag read by Restaurant.isOpen, and an integer timestamp.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class Next implements Serializable {
	private static final long serialVersionUID = 7564973202330130819L;
	public String time;
	public boolean work_status;
	public int timestamp;
}
