// Small replacement for flexbox (not served for the support library): only the members this app calls.
package com.google.android.flexbox;

/**
 * Whether items go on to further rows.
 */
public final class FlexWrap {
    /** An item that does not fit in the row starts a new row. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
