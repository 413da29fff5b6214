/*
 * One ordered item's quantity, name, note, selected-options markup and price, with helpers that
 * format the price and merge the options and note into one styled text through ApiUtils.
 */
package com.selbefen.driver.serializables;

import android.text.Spanned;

import java.io.Serializable;

public class DriverItem implements Serializable {
	private static final long serialVersionUID = -5008797047545010987L;
	public int qty;
	public String name;
	public String note;
	public String thtml;
	public double price;

	public int getQuantity() { return qty; }
	public String getItemName() { return name; }
	public String getNote() { return note; }
    public boolean hasNote() { return note != null && !note.isEmpty(); }
	public String getFormattedPrice() { return ApiUtils.formatDecimalTwoPlaces(price); }
    public boolean hasSelectedOptions() { return thtml != null && !thtml.isEmpty(); }

    /**
     * Options come first and the note follows after a <br> break; with only a note the note alone
     * is used, and with neither an empty string is passed on. Example: thtml "Large" plus note "No
     * ice" gives "Large<br>No ice".
     */
    public Spanned getFormattedSelectedOptions() {
        String options = "";

        if (hasSelectedOptions())
            options =  options + thtml;
        if (hasNote() && hasSelectedOptions())
            options = options + "<br>" + getNote();
        else if (hasNote() && !hasSelectedOptions())
            options = getNote();

        return ApiUtils.getSpannedFromThtml(options);
    }
}
