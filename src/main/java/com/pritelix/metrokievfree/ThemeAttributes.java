/*
 * Holds two theme attributes in a fixed order, index 0 topDrawable and index 1 tintColor, for
 * reading together from a theme.
 */
package com.pritelix.metrokievfree;

public final class ThemeAttributes {
    public static final int[] ThemeAttrs = { R.attr.topDrawable, R.attr.tintColor };
}
