/*
 * Restaurant id, name, phone, address, next schedule entry and order count, with two checks.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class Restaurant implements Serializable {
	private static final long serialVersionUID = 5793729529984802335L;
	public int id;
	public String name;
	public String phone;
    public String address;
	public Next next;
	public int orders;

    public boolean hasRestaurantAddress() { return this.address != null; }
    /**
     * Open means a next entry exists whose work_status is false; a missing next counts as closed.
     */
    public boolean isOpen() { return this.next != null && this.next.work_status == false; }
}
