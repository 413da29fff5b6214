/*
 * Response holding one value, the next polling interval, exposed read-only through a getter.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class DriverLocationSet2Response implements Serializable {
    private static final long serialVersionUID = -8281079655188138968L;
    private int nextPollingInterval;

    public int getNextPollingInterval() { return this.nextPollingInterval; }
}
