package com.melsanor.smaction.profiles;

import com.melsanor.util.Profile;

/** The length and angle units the 3D dialogs show (section SMView; Units codes). */
public abstract class SMProfileUnits extends SMProfile {
    /**
     * Both units start at code 1 and keep it until a profile or the dialog sets another.
     */
    private int m_length = 1;
    private int m_angle = 1;

    /** True when the dialogs showing this profile must follow a change to the given profile. */
    public abstract boolean needUpdates(SMProfile profile);

    public int getLengthUnit() {
        return m_length;
    }

    public void setLengthUnit(int unit) {
        m_length = unit;
    }

    public int getAngleUnit() {
        return m_angle;
    }

    public void setAngleUnit(int unit) {
        m_angle = unit;
    }

    public void readProfile(Profile profile) {
        // Missing keys keep the current units.
        m_length = profile.getInteger("SMView", "LENGTH_UNIT", m_length);
        m_angle = profile.getInteger("SMView", "ANGLE_UNIT", m_angle);
    }

    public void writeProfile(Profile profile) {
        // These are the same section and keys that readProfile reads.
        profile.addInteger("SMView", "LENGTH_UNIT", m_length);
        profile.addInteger("SMView", "ANGLE_UNIT", m_angle);
    }
}
