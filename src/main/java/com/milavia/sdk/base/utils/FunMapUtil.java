/*
 * Reads typed values leniently from a Map<String, Object>. A null or empty map, a missing key or a
 * null value yields the default, and a value already of the wanted type is returned as is.
 * Anything else is converted through its toString, falling back to the default when parsing fails.
 */
package com.milavia.sdk.base.utils;

import java.util.Map;

public class FunMapUtil {
    /**
     * Non-string values are returned as their toString, e.g. an Integer 42 becomes "42".
     */
    public static String getString(Map<String, Object> map, String key, String defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object value = map.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value == null) {
            return defVal;
        }
        return value.toString();
    }

    public static Integer getInt(Map<String, Object> map, String key, Integer defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object value = map.get(key);
        // Examples: "42" parses to 42, a Long 5 becomes 5 via "5", and a Double 3.5 fails parsing
        // and gives defVal.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value == null) {
            return defVal;
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (Exception ex) {
            return defVal;
        }
    }

    public static Long getLong(Map<String, Object> map, String key, Long defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object value = map.get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value == null) {
            return defVal;
        }
        try {
            return Long.parseLong(value.toString());
        } catch (Exception ex) {
            return defVal;
        }
    }

    public static Double getDouble(Map<String, Object> map, String key, Double defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object value = map.get(key);
        // Other numbers go through their text, e.g. an Integer 2 becomes 2.0 via "2".
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value == null) {
            return defVal;
        }
        try {
            return Double.parseDouble(value.toString());
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Generic overload; a call with a String default still binds to the String version above. The
     * cast is unchecked, so a value of another type is only detected where the caller uses the
     * result.
     */
    public static <T> T getString(Map<String, Object> map, String key, T defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object value = map.get(key);
        if (value != null) {
            return (T) value;
        }
        return defVal;
    }
}
