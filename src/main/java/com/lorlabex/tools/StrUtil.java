package com.lorlabex.tools;

/**
 * String helpers.
 */
public final class StrUtil {

    /**
     * Puts String.valueOf(args[n]) in place of each "{n}". Braces that name no argument, or are
     * not closed, stay as they are (unlike MessageFormat, which throws on them).
     */
    public static String formatStr(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder(format.length() + 16 * args.length);
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int close = c == '{' ? format.indexOf('}', i + 1) : -1;
            if (close > i + 1) {
                int index = toIndex(format.substring(i + 1, close));
                if (index >= 0 && index < args.length) {
                    sb.append(args[index]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static int toIndex(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return -1;
            }
        }
        return s.length() > 6 ? -1 : Integer.parseInt(s);
    }
}
