package com.melsanor.util;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Static helpers: properties kept per owner object, colour and number conversions, unit
 * factors, text search, sorting.
 */
public class Util {

    /**
     * Length unit codes -> units per inch (0 = pixel, per dpi; 3 = unknown). Codes: 1 inch, 2 mm,
     * 4 twip, 5 cm, 6 dm, 7 m, 8 km, 9 foot, 10 yard, 11 mile, 12 1/1000 inch, 13 1/10000 inch,
     * 14 micron, 15 microinch.
     */
    private static final double[] UNITS_PER_INCH = { 0, 1, 25.4, 1, 1440, 2.54, 0.254, 0.0254,
        0.0000254, 1.0 / 12, 1.0 / 36, 1.0 / 63360, 1000, 10000, 25400, 1000000 };

    /** Screen resolution taken for pixels when no dpi is known. */
    private static final double DEFAULT_DPI = 96;

    /** Owner -> (name -> value). */
    private static final Hashtable m_staticProperties = new Hashtable();

    /**
     * Creates an owner's table under the outer lock, so two first puts for one owner cannot each
     * make a table and lose the other's value. Hashtable takes no null name or value. Owners match
     * by equals and hashCode.
     */
    public static void putStaticProperty(Object owner, Object name, Object value) {
        synchronized (m_staticProperties) {
            Hashtable properties = (Hashtable) m_staticProperties.get(owner);
            if (properties == null) {
                properties = new Hashtable();
                m_staticProperties.put(owner, properties);
            }
            properties.put(name, value);
        }
    }

    /**
     * Takes no outer lock: each single Hashtable lookup locks on its own. Returns null for an
     * unknown owner or name.
     */
    public static Object getStaticProperty(Object owner, Object name) {
        Hashtable properties = (Hashtable) m_staticProperties.get(owner);
        return (properties != null) ? properties.get(name) : null;
    }

    public static void removeStaticProperty(Object owner, Object name) {
        Hashtable properties = (Hashtable) m_staticProperties.get(owner);
        if (properties != null) {
            properties.remove(name);
        }
    }

    /** Removes every property of the owner. */
    public static void removeStaticProperties(Object owner) {
        // Entries stay until removed here, and the table keeps each owner reachable until then.
        m_staticProperties.remove(owner);
    }

    /** The values of the given property name, over all owners. */
    public static Object[] getAllStaticProperties(Object name) {
        Vector values = new Vector();
        // Hashtable methods lock this same monitor, so no owner is added or removed during the
        // walk. The values come in table order, not in insertion order.
        synchronized (m_staticProperties) {
            for (Enumeration e = m_staticProperties.elements(); e.hasMoreElements();) {
                Object value = ((Hashtable) e.nextElement()).get(name);
                if (value != null) {
                    values.addElement(value);
                }
            }
        }
        Object[] result = new Object[values.size()];
        values.copyInto(result);
        return result;
    }

    /** The four bytes of the value, most significant first. */
    public static byte[] bytesFromInt(int value) {
        // Example: 0x01020304 gives {1, 2, 3, 4}. -1 gives four bytes of -1.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static boolean equals(boolean[] a, boolean[] b) {
        return Arrays.equals(a, b);
    }

    /** Whether the code is a packed 0xRRGGBB colour. */
    public static boolean isRGB(int code) {
        // Any nonzero top byte fails. An opaque Color.getRGB() (alpha 0xFF) is therefore not a
        // colour code here.
        return (code & 0xFF000000) == 0;
    }

    /** Windows COLORREF (0x00BBGGRR) to Java RGB (0xRRGGBB). */
    public static int winToJRGB(int win) {
        // Swaps the low and high colour bytes and drops the top byte. Example: 0x000000FF becomes
        // 0x00FF0000.
        return ((win & 0xFF) << 16) | (win & 0xFF00) | ((win >> 16) & 0xFF);
    }

    /** Java RGB (alpha ignored) to Windows COLORREF. */
    public static int jToWinRGB(int rgb) {
        // The swap is its own inverse, so one conversion serves both ways. Alpha is lost.
        return winToJRGB(rgb);
    }

    public static int jToWinRGB(Color color) {
        return jToWinRGB(color.getRGB());
    }

    public static boolean isLeftButtonPressed(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e);
    }

    public static boolean isRightButtonPressed(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e);
    }

    /** How many of the unit make one inch; pixels count 96 per inch when no dpi is given. */
    public static double getConversionFactor(int unit) {
        return getConversionFactor(unit, 0);
    }

    /** How many of the unit make one inch, pixels at the given dpi (96 when not above 0). */
    public static double getConversionFactor(int unit, double dpi) {
        // Example: unit 2 gives 25.4, so inches × factor = millimetres. Pixels with dpi 0 or below
        // use 96.
        if (unit == 0) {
            return (dpi > 0) ? dpi : DEFAULT_DPI;
        }
        // Code 3, negative codes and codes past the table all give 1, the same as inches.
        return (unit > 0 && unit < UNITS_PER_INCH.length) ? UNITS_PER_INCH[unit] : 1;
    }

    /** Parses a number written for the current locale (or plainly, with a '.' decimal point). */
    public static double parseDouble(String text) throws ParseException {
        return parseDouble(text, true);
    }

    /** Parses a number; localized: written for the current locale, else plainly. */
    public static double parseDouble(String text, boolean localized) throws ParseException {
        if (text == null) {
            throw new ParseException("No number", 0);
        }
        String trimmed = text.trim();
        // The locale parse counts only if it uses the whole trimmed text. A partial match such as
        // "12abc" falls through to the plain parse.
        if (localized) {
            ParsePosition position = new ParsePosition(0);
            Number number = NumberFormat.getNumberInstance(Resources.getLocale()).parse(trimmed, position);
            if (number != null && position.getIndex() == trimmed.length()) {
                return number.doubleValue();
            }
        }
        // Empty or blank text also ends here: Double.parseDouble rejects it and a ParseException
        // follows.
        try {
            return Double.parseDouble(trimmed);
        } catch (NumberFormatException ex) {
            // The offset is always 0. The message holds the untrimmed text.
            throw new ParseException("Not a number: " + text, 0);
        }
    }

    public static String formatDouble(double value, int width, int precision) {
        return formatDouble(value, width, precision, true);
    }

    /**
     * Writes the value with at most precision decimals; a value of more than width integral
     * digits is written with an exponent. localized: for the current locale, else plainly.
     */
    public static String formatDouble(double value, int width, int precision, boolean localized) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(localized ? Resources.getLocale() : Locale.US);
        // No thousands separators: 12345.6 stays "12345.6".
        format.setGroupingUsed(false);
        // Width 0 or below never uses an exponent. Example: width 3, precision 2: 1234.5 gives
        // "1.23E3", while 999.5 gives "999.5".
        if (width > 0 && Math.abs(value) >= Math.pow(10, width)) {
            format.applyPattern("0.#E0");
        }
        // This must come after applyPattern, which resets the fraction digits.
        format.setMaximumFractionDigits(precision);
        return format.format(value);
    }

    /**
     * Position of the pattern in the text, searching down from 'from' or up to it, or -1.
     * A whole word is bounded by characters that are not letters or digits.
     */
    public static int find(String text, int from, String pattern, boolean wholeWord, boolean ignoreCase, boolean down) {
        // A match starting exactly at from counts in both directions. An empty pattern matches at
        // the first position tried. Example: "cat" with wholeWord is found in "a cat" at 2, but
        // not in "concat".
        int length = pattern.length();
        int step = down ? 1 : -1;
        for (int i = down ? Math.max(from, 0) : Math.min(from, text.length() - length);
             i >= 0 && i + length <= text.length(); i += step) {
            if (text.regionMatches(ignoreCase, i, pattern, 0, length)
                && (!wholeWord || (isWordEnd(text, i - 1) && isWordEnd(text, i + length)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Positions outside the text count as boundaries, so a match at either end of the text can be
     * a whole word.
     */
    private static boolean isWordEnd(String text, int index) {
        return index < 0 || index >= text.length() || !Character.isLetterOrDigit(text.charAt(index));
    }

    /**
     * Sorts so that each element is le the next: "QuickSort", or else a merge sort that keeps
     * equal elements in their order.
     */
    public static void sort(Orderable[] items, String algorithm) {
        // The name is case-sensitive. Null or any other name selects the merge sort.
        if ("QuickSort".equals(algorithm)) {
            quickSort(items, 0, items.length - 1);
        } else {
            // The clone only supplies a work array of the same length. Its contents are
            // overwritten range by range. An empty array returns at once in both sorts.
            mergeSort(items, items.clone(), 0, items.length);
        }
    }

    /**
     * Sorts a[lo..hi], with hi inclusive. Equal elements may change order.
     */
    private static void quickSort(Orderable[] a, int lo, int hi) {
        while (lo < hi) {
            Orderable pivot = a[(lo + hi) >>> 1];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (i < hi && !pivot.le(a[i])) {
                    i++;
                }
                while (j > lo && !a[j].le(pivot)) {
                    j--;
                }
                if (i <= j) {
                    Orderable t = a[i];
                    a[i++] = a[j];
                    a[j--] = t;
                }
            }
            // Recurses on the left part, then loops on the right part instead of recursing on it
            // too.
            quickSort(a, lo, j);
            lo = i;
        }
    }

    /**
     * Sorts a[lo, hi), with hi exclusive, unlike quickSort.
     */
    private static void mergeSort(Orderable[] a, Orderable[] tmp, int lo, int hi) {
        if (hi - lo < 2) {
            return;
        }
        int mid = (lo + hi) >>> 1;
        mergeSort(a, tmp, lo, mid);
        mergeSort(a, tmp, mid, hi);
        // The sorted halves are copied out first, because the merge overwrites a.
        System.arraycopy(a, lo, tmp, lo, hi - lo);
        int i = lo;
        int j = mid;
        for (int k = lo; k < hi; k++) {
            // The left element wins ties (tmp[i].le(tmp[j])), which keeps equal elements in their
            // order.
            a[k] = (j >= hi || (i < mid && tmp[i].le(tmp[j]))) ? tmp[i++] : tmp[j++];
        }
    }

    /** Enumerates count integers from start on. */
    public static Enumerator succession(int start, int count) {
        // A count of 0 or below yields nothing. Example: succession(5, 3) yields 5, 6, 7.
        return new Succession(start, start + count);
    }

    private static class Succession implements Enumerator {
        private int m_next;
        private final int m_end;

        Succession(int start, int end) {
            m_next = start;
            m_end = end;
        }

        public boolean hasNext() {
            return m_next < m_end;
        }

        public int next() throws NoSuchElementException {
            if (m_next >= m_end) {
                throw new NoSuchElementException("Out of enumerator scoop");
            }
            return m_next++;
        }
    }
}
