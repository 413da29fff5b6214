/*
 * Money breakdown of an order, with each amount formatted to two decimals through
 * ApiUtils.formatDecimalTwoPlaces. The has checks test either the raw double or its formatted
 * text, so they treat tiny or negative values differently. The numeric payment type maps to either
 * Cash or Prepaid.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class Amount implements Serializable {

    private static final long serialVersionUID = -8152861136469038439L;
    public double discount;
    public double tip;
    public double gratuity;
    public double cashback;
    public double subtotal;
    public double tax;
    public double delivery_charge;
    public double extra_charge;
    public int type;
    public double total;
    public String extra_charge_name;

    public double getCashCoupon() {
        return cashback;
    }

    public String getFormattedCashCoupon() {
        return ApiUtils.formatDecimalTwoPlaces(cashback);
    }

    public String getFormattedSubtotal() {
        return ApiUtils.formatDecimalTwoPlaces(subtotal);
    }

    public String getFormattedTax() {
        return ApiUtils.formatDecimalTwoPlaces(tax);
    }

    public double getDiscount() {
        return discount;
    }

    public String getFormattedDiscount() {
        return ApiUtils.formatDecimalTwoPlaces(discount);
    }

    public String getFormattedExtraCharge() {
        return ApiUtils.formatDecimalTwoPlaces(extra_charge);
    }

    public String getExtraChargeName() {
        return extra_charge_name;
    }

    public String getFormattedDeliveryCharge() {
        return ApiUtils.formatDecimalTwoPlaces(delivery_charge);
    }

    public int getPaymentType() {
        return type;
    }

    /**
     * Both YELP_CASH and CASH map to Cash; every other code, including unknown ones, is Prepaid.
     */
    public String getFormattedPaymentType() {
        switch(getPaymentType()) {
        case PaymentMethods.YELP_CASH:  return "Cash";
        case PaymentMethods.CASH:    return "Cash";
        }
        return "Prepaid";
    }

    /**
     * Compares against the text from getFormattedPaymentType, so a new cash code has to be added
     * to that switch to count here.
     */
    public boolean isCashOrder() {
        return getFormattedPaymentType().equals("Cash");
    }

    public String getFormattedTotal() {
        return ApiUtils.formatDecimalTwoPlaces(total);
    }

    /**
     * A tip of exactly 0 gives "", otherwise two decimals, so 2.5 gives "2.50".
     */
    public String getTip() {
        return tip == 0 ? "" : ApiUtils.formatDecimalTwoPlaces(tip);
    }

    public boolean hasTip() {
        return !getTip().isEmpty();
    }

    /**
     * Both checks must pass: 0.004 is above 0 but formats to "0.00", so it counts as no discount.
     */
    public boolean hasDiscount() {
        return getDiscount() > 0 && !getFormattedDiscount().equals("0.00");
    }

    /**
     * Depends on the name alone: a named charge of 0 is still reported, and an unnamed charge
     * never is.
     */
    public boolean hasExtraCharge() {
        return getExtraChargeName() != null;
    }

    /**
     * Uses only the formatted text, so a negative charge such as -1 still counts, while 0.004 does
     * not.
     */
    public boolean hasDeliveryCharge() {
        return !getFormattedDeliveryCharge().equals("0.00");
    }

    public boolean hasCashCoupon() {
        return getCashCoupon() > 0;
    }

    // return total for display
    public String getTotalPaidByCustomer() {
        return getFormattedTotal();
    }

    public double getGratuity() {
        return gratuity;
    }

    public boolean hasGratuity() {
        return getGratuity() > 0;
    }
}
