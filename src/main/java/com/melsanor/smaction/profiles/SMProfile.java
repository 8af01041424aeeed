package com.melsanor.smaction.profiles;

import com.melsanor.util.Profile;

/** Settings of a 3D dialog kept in the user profile. */
public abstract class SMProfile {
    /**
     * writeProfile must use the keys this reads, so that a write followed by a read restores the
     * settings.
     */
    public abstract void readProfile(Profile profile);

    public abstract void writeProfile(Profile profile);
}
