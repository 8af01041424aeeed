package com.melsanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings and class-path resources.
 * <p>
 * A bundle name N stands for the properties bundle {@code com.melsanor.vueframe.resources.N}
 * (src/main/resources/com/melsanor/vueframe/resources/N.properties, N_de.properties ...):
 * <ul>
 * <li>{@code VueFrame}: frame and action strings (loadFrameString; the current bundle until
 * setBundleName changes it),</li>
 * <li>{@code VueDialog}: dialog strings (loadDialogString),</li>
 * <li>{@code MrkDialog}: markup dialog strings (loadMrkDialogString).</li>
 * </ul>
 * An item of the profile section named like the bundle overrides the bundle's string. A missing
 * key or bundle gives null. A string of several parts separates them with '|' (read with
 * nextPart); in a label '&amp;' marks the mnemonic and "&amp;&amp;" stands for '&amp;'.
 */
public class Resources {

    private static final String PACKAGE = "com.melsanor.vueframe.resources.";
    private static final String FRAME = "VueFrame";
    private static final String DIALOG = "VueDialog";
    private static final String MRK_DIALOG = "MrkDialog";

    private static Locale m_locale = Locale.getDefault();
    private static String m_bundleName = FRAME;
    private static Profile m_profile = null;

    public static void setLocale(Locale locale) {
        // null resets to the JVM's default locale at the time of the call.
        m_locale = (locale != null) ? locale : Locale.getDefault();
    }

    public static Locale getLocale() {
        return m_locale;
    }

    public static void setProfile(Profile profile) {
        m_profile = profile;
    }

    /** The bundle that loadString(key) reads. */
    public static String getBundleName() {
        return m_bundleName;
    }

    /** An empty name sets the frame bundle back. */
    public static void setBundleName(String bundleName) {
        m_bundleName = (bundleName == null || bundleName.length() == 0) ? FRAME : bundleName;
    }

    public static String loadString(String key) {
        // Reads m_bundleName at call time, so setBundleName changes where later lookups without a
        // bundle go.
        return loadString(key, m_bundleName);
    }

    public static String loadString(String key, String bundleName) {
        if (key == null) {
            return null;
        }
        // Read once into a local, so a concurrent setProfile cannot change it between the null
        // test and the lookup.
        Profile profile = m_profile;
        // The profile section is named like the bundle and the key is the resource key. An
        // override wins even when the bundle has the key.
        String value = (profile != null) ? profile.getString(bundleName, key, null) : null;
        if (value != null) {
            return value;
        }
        try {
            // ResourceBundle caches loaded bundles, so repeated lookups do not reread the files. A
            // missing bundle and a missing key both end in MissingResourceException.
            return ResourceBundle.getBundle(PACKAGE + bundleName, m_locale).getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    public static StringBuffer loadStringBuffer(String key) {
        return loadStringBuffer(key, m_bundleName);
    }

    public static StringBuffer loadStringBuffer(String key, String bundleName) {
        String value = loadString(key, bundleName);
        return (value != null) ? new StringBuffer(value) : null;
    }

    public static String loadFrameString(String key) {
        return loadString(key, FRAME);
    }

    public static StringBuffer loadFrameStringBuffer(String key) {
        return loadStringBuffer(key, FRAME);
    }

    public static String loadDialogString(String key) {
        return loadString(key, DIALOG);
    }

    public static StringBuffer loadDialogStringBuffer(String key) {
        return loadStringBuffer(key, DIALOG);
    }

    public static String loadMrkDialogString(String key) {
        return loadString(key, MRK_DIALOG);
    }

    public static StringBuffer loadMrkDialogStringBuffer(String key) {
        return loadStringBuffer(key, MRK_DIALOG);
    }

    /** Removes the first '|'-separated part from the buffer and returns it; null when none is left. */
    public static String nextPart(StringBuffer buffer) {
        if (buffer == null || buffer.length() == 0) {
            return null;
        }
        String text = buffer.toString();
        // Example: "Open|Opens a file" gives "Open" and leaves "Opens a file". "a||b" gives "a",
        // then "", then "b".
        int end = text.indexOf('|');
        if (end < 0) {
            // The last part has no '|', so the buffer is emptied and the next call returns null.
            buffer.setLength(0);
            return text;
        }
        buffer.delete(0, end + 1);
        return text.substring(0, end);
    }

    /** The label without its mnemonic marks. */
    public static String getText(String label) {
        if (label == null) {
            return null;
        }
        StringBuffer text = new StringBuffer(label.length());
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            // '&' makes the next character literal: "&&" gives '&' and "&File" gives "File". A
            // trailing '&' is kept.
            if (c == '&' && i + 1 < label.length()) {
                c = label.charAt(++i);
            }
            text.append(c);
        }
        return text.toString();
    }

    /** The character marked by a single '&amp;' in the label, or ' ' when there is none. */
    public static char getMnemonic(String label) {
        for (int i = 0; label != null && i + 1 < label.length(); i++) {
            if (label.charAt(i) == '&') {
                if (label.charAt(i + 1) != '&') {
                    return label.charAt(i + 1);
                }
                // Skips the second '&' of "&&", so "A&&B&C" gives 'C', not '&'.
                i++;
            }
        }
        return ' ';
    }

    /** The bytes of a class-path resource (absolute path), or null when there is none. */
    public static byte[] getBytes(String path) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends only when read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed even when reading throws; the IOException still reaches the caller.
            in.close();
        }
    }
}
