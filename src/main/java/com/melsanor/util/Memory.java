package com.melsanor.util;

import com.melsanor.core.WIN_INIENTRY;

/** Keeps the locally changed profile entries for the life of the JVM, so a new session gets them back. */
public class Memory
{
    private static WIN_INIENTRY[] s_entries = new WIN_INIENTRY[0];

    public static synchronized WIN_INIENTRY[] getProfile()
    {
        // Returns the stored array itself, not a copy, so a caller that writes into it changes
        // what later sessions get back.
        return s_entries;
    }

    /** Mirrors the modified entries of the profile. */
    public static synchronized void setProfile(Profile profile)
    {
        WIN_INIENTRY[] entries = profile.getModifiedSections();
        // Never null, so callers of getProfile can loop over the result without a check.
        s_entries = (entries != null) ? entries : new WIN_INIENTRY[0];
    }
}
