package com.melsanor.util;

/** Names of archive members: the archive's URL, then "|" and the member's index ("a.zip|3"). */
public class UrlParsing
{
    public static final char ARCHIVE_SEPARATOR = '|';

    /** The URL of member index of the archive url. */
    public static String addArchiveIndex(String url, int index)
    {
        // Adding to a member gives a longer name: "a.zip|3" and 5 give "a.zip|3|5", whose base is
        // still "a.zip".
        return url + ARCHIVE_SEPARATOR + index;
    }

    /** The archive that holds the member url (url itself when it is no member). */
    public static String getArchiveBaseFile(String url)
    {
        // Splits at the first '|', so the archive's own URL must not hold one. A null url throws
        // NullPointerException.
        int i = url.indexOf(ARCHIVE_SEPARATOR);
        return i < 0 ? url : url.substring(0, i);
    }

    /** True when url names a member of an archive. */
    public static boolean isArchiveFile(String url)
    {
        return url != null && url.indexOf(ARCHIVE_SEPARATOR) >= 0;
    }
}
