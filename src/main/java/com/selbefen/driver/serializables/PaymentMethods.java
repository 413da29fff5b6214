/*
 * Two integer payment method codes, held as static constants.
 */
package com.selbefen.driver.serializables;

public class PaymentMethods {
    public final static int CASH = 10;
    public final static int YELP_CASH = 16;
}
