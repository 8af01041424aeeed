package com.melsanor.util;

import java.util.Vector;

/**
 * Static string helpers.
 */
public class StringUtil {

    /** The lines of the text (split at "\r\n", "\n" or "\r"), or null for null. */
    public static String[] breakText(String text) {
        if (text == null) {
            return null;
        }
        // "\r\n" must become "\n" before a lone '\r' does, or it would count as two breaks. A
        // trailing break gives an empty last line.
        return split(text.replace("\r\n", "\n").replace('\r', '\n'), "\n");
    }

    /** The parts of the text between occurrences of the separator (empty parts included). */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        // separator must not be empty, since indexOf of "" returns start and the loop would never
        // end. Example: "a,,b" with "," gives "a", "", "b".
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The integer the text holds, or 0 when it holds none. */
    public static int safeParseInt(String text) {
        try {
            // Also catches NullPointerException, so null text gives 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
