/*
 * Delivery timing of an order. rxtime is a full timestamp with a zone offset, while date, time and
 * asap hold the requested slot. The display helpers prefer rxtime and fall back to date and time
 * when it is null, formatting through ApiUtils. getPickupTimeForDriver subtracts a padding in
 * minutes for ASAP orders and labels every other order as a future order.
 */
package com.selbefen.driver.serializables;

import com.selbefen.driver.Eat24Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Dates implements Serializable {

    private static final long serialVersionUID = -8087579623547509152L;
    public String rxtime;
    public String date;
    public String time;
    public int asap;

    /**
     * Z expects an RFC 822 offset such as -0800 right after the seconds.
     */
    private static SimpleDateFormat rxTimeSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);

    public boolean isAsap() {
        return asap == 1;
    }

    /**
     * Returns now plus 24 hours (1000*60*60*24 ms) when rxtime is null or fails to parse; parse
     * errors are swallowed.
     */
    public Date getRxTime() {
        Date today = new Date();
        Date rxDate = new Date(today.getTime() + (1000 * 60 * 60 * 24));
        if (rxtime != null) {
            try {
                rxDate = rxTimeSimpleDateFormat.parse(rxtime);
            } catch (Exception e) {}
        }
        return rxDate;
    }

    /**
     * Without rxtime, the first five characters of time are used unless time is null or ASAP, in
     * which case ASAP comes back unformatted. With rxtime, characters 11 to 16 are used.
     */
    public String getDeliverByTime() {
        if (rxtime == null) {
            String time_str = "ASAP";
            if (time != null && !time.equals("ASAP")) time_str = time.substring(0,5);
            return ApiUtils.tryFormatTime(time_str);
        }
        return ApiUtils.tryFormatTime(rxtime.substring(11, 16));
    }

    /**
     * For ASAP orders, rxtime is parsed and moved back by the padding in minutes, so 18:30 with a
     * padding of 10 shows 6:20 PM. A null or malformed rxtime is logged and gives "".
     */
    public String getPickupTimeForDriver(int paddingValueToBeSubtracted) {
        DateFormat rxTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        rxTimeFormatter.setTimeZone(TimeZone.getDefault());

        // Pickup time
        DateFormat pickupFormater = new SimpleDateFormat("h:mm a", Locale.US);
        pickupFormater.setTimeZone(TimeZone.getDefault());

        // Time for display
        String timeToBeDisplayed = "";
        if(isAsap()) {
            // Calculate pickup by time from rxTime
            try {
                Date rxDateTemp = rxTimeFormatter.parse(rxtime);
                Calendar rxDateTime = Calendar.getInstance();
                rxDateTime.setTime(rxDateTemp);
                Calendar pickupDateTime = Calendar.getInstance();
                pickupDateTime.setTimeInMillis(rxDateTime.getTimeInMillis());
                // substract padding time
                pickupDateTime.add(Calendar.MINUTE, -paddingValueToBeSubtracted);

                timeToBeDisplayed = pickupFormater.format(pickupDateTime.getTime());
            } catch (Exception err) {
                Eat24Logger.e("DATE FORMAT", err.toString());
            }
        } else {
            // Pickup for future order. No need to count anything
            timeToBeDisplayed = "Future Order";
        }
        return timeToBeDisplayed;
    }

    /**
     * The date part comes from date, or else from the first ten characters of rxtime. The
     * deliver-by time is appended after a comma only when it is non-empty.
     */
    public String getFullDeliverByTimeForFutureOrder() {
        String deliverByTime = getDeliverByTime();
        if (rxtime == null)
            return ApiUtils.tryFormatFullDate(date) + (deliverByTime.isEmpty() ? "" : ", " + deliverByTime);
        else
            return ApiUtils.tryFormatFullDate(rxtime.substring(0,10)) + (deliverByTime.isEmpty() ? "" : ", " + deliverByTime);
    }
}
