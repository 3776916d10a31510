// Small replacement for flexbox (not served for the support library): only the members this app calls.
package com.google.android.flexbox;

/**
 * Where items sit along a row.
 */
public final class JustifyContent {
    /** Items start at the left of the row. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
