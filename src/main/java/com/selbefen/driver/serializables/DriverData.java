/*
 * Holds a driver's id, name and restaurant list as received, and derives display values from them:
 * the first restaurant in the list and up to two initials from the name. Both derived getters
 * return null or an empty string rather than failing when the data is missing.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;
import java.util.List;

public class DriverData implements Serializable {
    private static final long serialVersionUID = -329865249602353580L;

    static public class DriverRestaurant implements Serializable {
        private static final long serialVersionUID = 6526681964631931699L;
        public String name;

        public String getRestaurantName() { return this.name; }
    }

    public int id;
    public String name;
    public List<DriverRestaurant> restaurant;

    /**
     * Only the first list entry is used; a null or empty list yields null, so callers must check
     * before asking for the restaurant name.
     */
    public DriverRestaurant getRestaurant() {
        return this.restaurant != null && !this.restaurant.isEmpty() ? this.restaurant.get(0) : null;
    }

    public int getId() { return this.id; }

    public String getName() { return this.name; }

    public String getInitials() {
        String initials = "";

        if (this.name != null && !this.name.isEmpty()) {
            // Example: "Mary-Ann  O'Neil Jr" becomes "MaryAnn ONeil Jr", splits into three words,
            // and only the first two count, giving "MO"; the limit counts empty words too, so "
            // Bob Smith" gives just "B".
            String driverName = this.name.replaceAll("[^a-zA-Z0-9 ]", "").replaceAll("\\s+", " ");
            String[] driverNameArr = driverName.split(" ");

            // Empty words appear for leading spaces or names made only of stripped characters
            for (int i = 0; i < driverNameArr.length; i++) if (i < 2 && !driverNameArr[i].isEmpty()) initials += driverNameArr[i].charAt(0);
        }

        return initials;
    }
}
