package com.melsanor.util;

/** Java runtime and operating system facts, read from the system properties. */
public class JavaVendor
{
    public static String getVendor()
    {
        return System.getProperty("java.vendor");
    }

    /**
     * The digits of java.version up to the first '_' or '-' ("1.8.0_392" gives "180", "17.0.2" gives
     * "1702"), the form callers compare as strings.
     */
    public static String getVersion()
    {
        String version = System.getProperty("java.version");
        StringBuffer digits = new StringBuffer();
        // Dots are skipped, not kept, so "1.10" and "11.0" both give "110".
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            if (c == '_' || c == '-')
                break;
            if (Character.isDigit(c))
                digits.append(c);
        }
        return digits.toString();
    }

    public static String getOSName()
    {
        return System.getProperty("os.name");
    }

    public static String getOSVersion()
    {
        return System.getProperty("os.version");
    }

    public static boolean isWindows()
    {
        return getOSID(getOSName()) == '1';
    }

    public static boolean isWindows98()
    {
        // An exact name match, unlike the prefix test of getOSID.
        return "Windows 98".equals(getOSName());
    }

    public static boolean isUnix()
    {
        return getOSID(getOSName()) == '2';
    }

    public static boolean isMac()
    {
        return getOSID(getOSName()) == '3';
    }

    /** Id of an OS name: '1' Windows, '2' Unix (Linux, Solaris, AIX, HP-UX, BSD), '3' Mac OS, '0' other. */
    public static char getOSID(String osName)
    {
        // Case is ignored. The prefix tests come first, so a name starting with "windows" or "mac"
        // is never classed as Unix.
        String name = osName.toLowerCase();
        if (name.startsWith("windows"))
            return '1';
        if (name.startsWith("mac"))
            return '3';
        // Substring tests; "nix" also matches names such as "Unix". Any other name gives '0'.
        if (name.indexOf("linux") >= 0 || name.indexOf("nix") >= 0 || name.indexOf("sunos") >= 0
                || name.indexOf("solaris") >= 0 || name.indexOf("aix") >= 0
                || name.indexOf("hp-ux") >= 0 || name.indexOf("bsd") >= 0)
            return '2';
        return '0';
    }

    /** True inside the Java Plug-in of a browser. */
    public static boolean isPlugin()
    {
        return System.getProperty("javaplugin.version") != null;
    }

    /** True when running in a browser (the plug-in sets "browser"). */
    public static boolean isBrowser()
    {
        // The "browser" property alone is enough.
        return isPlugin() || System.getProperty("browser") != null;
    }
}
