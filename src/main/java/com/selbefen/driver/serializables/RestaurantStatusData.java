/*
 * Decides whether an automatically delivered order stays on screen for a while, by requiring
 * source "automatic" and a delivered or completed status, then comparing minutes since
 * modified_date with auto_delivered_expiration.
 */
package com.selbefen.driver.serializables;

import android.text.TextUtils;

import com.selbefen.driver.RestaurantStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RestaurantStatusData implements Serializable {
    private static final long serialVersionUID = -612170016611787007L;

    private String source;
    private String modified_date;
    private int auto_delivered_expiration;
    private RestaurantStatus current_rstatus;

    public boolean keepAutoDeliveredOrderVisible() {
        boolean keepVisible = false;

        if (!TextUtils.isEmpty(this.source) && this.source.equals("automatic") && this.isDelivered()) {
            Date current = new Date();
            // The date is read as yyyy-MM-dd HH:mm:ss in the device time zone; a missing or
            // unparsable value becomes now, giving zero minutes and keeping the order visible.
            // Minutes are truncated: expiration 10 with 10.9 minutes elapsed gives 10 <= 10, still
            // visible.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(current.getTime() - this.getModifiedDate().getTime());

            if (minutes <= this.auto_delivered_expiration) keepVisible = true;
        }

        return keepVisible;
    }

    public boolean isDelivered() { return this.current_rstatus == RestaurantStatus.DELIVERED || this.current_rstatus == RestaurantStatus.COMPLETED; }

    public Date getModifiedDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date;

        try {
            date = this.modified_date != null ? sdf.parse(this.modified_date) : new Date();
        } catch (Exception ex) {
            date = new Date();
        }

        return date;
    }
}
