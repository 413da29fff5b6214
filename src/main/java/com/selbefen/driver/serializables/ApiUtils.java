/*
 * Static helpers that format amounts, times and dates for display and turn server HTML into
 * Spanned text. The time and date helpers catch ParseException, print its trace and return their
 * input unchanged. The slicing helpers assume fixed yyyy-MM-dd HH:mm positions in the strings they
 * receive.
 */
package com.selbefen.driver.serializables;

import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUtils {

    /**
     * The 0.00 pattern gives at least one integer digit and exactly two decimals, rounding
     * HALF_EVEN by default, so 3.456 gives 3.46 and 0.125 gives 0.12. The decimal separator
     * follows the default locale.
     */
    public static String formatDecimalTwoPlaces(Double value) {
        DecimalFormat d = new DecimalFormat("0.00");
        return d.format(value);
    }

    /**
     * Matches a red bold span case-insensitively. Because .+ is greedy, two such spans on one line
     * match as a single run from the first opening tag to the last closing tag.
     */
    public static Pattern pattern = Pattern.compile("(?i)<b class='red'>.+<\\/b>");

    public static Spanned getSpannedFromThtml(String string) {
        String t = string;
        Matcher m = pattern.matcher(string);
        // Each match has its inner markup stripped by Html.fromHtml and is then rewrapped in bold
        // with a green font tag. String.replace swaps every copy of the matched text.
        while (m.find()) {
            String found = m.group();
            String replacement = "<font color='#3d8f10'><b>" +  Html.fromHtml(found).toString() + "</b></font>";
            t = t.replace(found, replacement);
        }

        return Html.fromHtml(t);
    }

    /**
     * Keeps the HH:mm at characters 11 to 16. Null or empty input gives "", and a non-empty string
     * shorter than 16 characters throws.
     */
    public static String parseDate(String cdate) {
        return cdate != null && !cdate.isEmpty() ? cdate.substring(11,16) : "";
    }

    /**
     * Reads the number after the last space, so "Jan 22" gives 22. With no space it returns 0,
     * which getDayOfMonthSuffix turns into no suffix.
     */
    private static int getDayFromDate(String str) {
        return str != null && str.contains(" ") ? Integer.parseInt( str.substring( str.lastIndexOf(" ") + 1, str.length() ) ) : 0;
    }

    public static String tryFormatFullDate(String date) {
        // A null or empty date returns early, as "".
        if (date == null || date.equals("")) {
            return ""; // sorry nothing to be parsed
        }
        // The single d also accepts two-digit days. The parsed date is reformatted as MMM d and an
        // ordinal suffix is added, so a day of 22 ends in "22nd".
        String rxFormatt = "yyyy-MM-d";
        DateFormat rxTimeFormatter = new SimpleDateFormat(rxFormatt, Locale.US);

        try {
            String personalized = android.text.format.DateFormat.format("MMM d", rxTimeFormatter.parse(date)).toString();
            date = personalized + getDayOfMonthSuffix( getDayFromDate(personalized));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * ASAP passes through untouched. Any other value must be HH:mm and is shown as h:mm a, so
     * 14:05 becomes 2:05 PM in an English locale.
     */
    public static String tryFormatTime(String time) {
        if (time != null && time.equals("ASAP")) {
            return time; // sorry nothing to be parsed
        }
        String rxFormatt = "HH:mm";
        DateFormat rxTimeFormatter = new SimpleDateFormat(rxFormatt, Locale.US);
        // Parsing in the default zone matches the zone android.text.format.DateFormat formats in,
        // so the clock time is not shifted.
        rxTimeFormatter.setTimeZone(TimeZone.getDefault());
        try {
            Eat24APILogger.d("FormatTime", android.text.format.DateFormat.format("h:mm a", rxTimeFormatter.parse(time)).toString());
            time = android.text.format.DateFormat.format("h:mm a", rxTimeFormatter.parse(time)).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Only days 1 to 31 get a suffix. Days 11, 12 and 13 take th, other days follow their last
     * digit (22 gives nd, 23 gives rd), and anything out of range gives "".
     */
    public static String getDayOfMonthSuffix(final int n) {
        String result = "";
        if (n >= 1 && n <= 31) {
            if (n >= 11 && n <= 13) {
                result = "th";
            } else {
                switch (n % 10) {
                case 1:
                    result = "st";
                    break;
                case 2:
                    result = "nd";
                    break;
                case 3:
                    result = "rd";
                    break;
                default:
                    result = "th";
                }
            }
        }
        return result;
    }
}
