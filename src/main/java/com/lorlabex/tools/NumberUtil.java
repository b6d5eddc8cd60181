package com.lorlabex.tools;

/**
 * Number parsing that never throws.
 */
public final class NumberUtil {

    /**
     * The int that the trimmed text holds, or 0 when it holds none (null, empty, not a number).
     */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
