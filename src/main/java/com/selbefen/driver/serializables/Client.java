/*
 * Customer contact and location details of an order. Several getters replace missing strings with
 * empty ones, and getFormattedPhone lays out a ten-digit number.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class Client implements Serializable {

    private static final long serialVersionUID = 1638430294982081865L;
    public String name;
    public String phone;
    public double lat;
    public double lng;
    public String address;
    public String zip;
    public String unit_number;

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Assumes at least ten unpunctuated digits, grouped as (0-2) 3-5-6-9. A shorter string throws
     * StringIndexOutOfBoundsException, and digits past the tenth are dropped.
     */
    public String getFormattedPhone() {
        return phone == null ? "" : "(" + phone.substring( 0,3) + ") " + phone.substring(3,6) + "-" + phone.substring(6,10);
    }

    public String getUnitNumber() {
        return unit_number == null ? "" : unit_number;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    /**
     * Joins address and zip with ", ". With only a zip the result starts with ", ", and with
     * neither it is empty.
     */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();

        if (address != null) {
            sb.append(address);
        }
        if (zip != null) {
            sb.append(", " + zip);
        }

        return sb.toString();
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }
}
