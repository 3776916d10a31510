// Small replacement for flexbox (not served for the support library): only the members this app calls.
package com.google.android.flexbox;

/**
 * Where items sit across a row.
 */
public final class AlignItems {
    /** Items are centred vertically in their row. */
    public static final int CENTER = 2;

    private AlignItems() {
    }
}
