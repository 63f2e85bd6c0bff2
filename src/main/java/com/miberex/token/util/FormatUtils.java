/*
 * Formats a double to three decimals with a dot, e.g. 2.5 gives "2.500".
 */
package com.miberex.token.util;

import java.util.Locale;

public class FormatUtils {

    public static String formatDoubleToTheThirdValue(double value) {
        return String.format(Locale.US, "%.3f", value);
    }
}
