/*
 * Terms text holder whose getter returns an empty string in place of null.
 */
package com.selbefen.driver.serializables;

import java.io.Serializable;

public class TermsData implements Serializable {
    public String text;

    public String getText() { return this.text == null ? "" : this.text; }
}
