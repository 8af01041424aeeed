package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.smaction.profiles.SMProfile;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

/** A dialog editing settings (an SMProfile) kept in the frame's user profile. */
public abstract class SMVueProfileDialog extends VueBasicDialog {
    private SMProfile m_configuration;

    protected SMVueProfileDialog(VueFrame frame, String key, String[] buttonKeys, String[] moreKeys, boolean hide) {
        super(frame, key, buttonKeys, moreKeys, hide);
    }

    /** The settings used when the user profile has none. */
    protected abstract SMProfile createDefaultProfile();

    /**
     * copy false shows the profile in the controls; copy true takes the current settings into
     * it. False when the profile is not of the dialog's kind.
     */
    protected abstract boolean applyProfile(SMProfile profile, boolean copy);

    public SMProfile getConfiguration() {
        return m_configuration;
    }

    public void setConfiguration(SMProfile profile) {
        // Stored before it is shown, so getConfiguration already returns it while applyProfile
        // runs.
        m_configuration = profile;
        applyProfile(profile, false);
    }

    /** Reads the settings from the user profile into a default profile. */
    protected void readConfiguration() {
        SMProfile profile = createDefaultProfile();
        // Defaults come first, then what the user profile holds is read over them.
        profile.readProfile(getFrame().getProfile2());
        setConfiguration(profile);
    }

    protected void saveConfiguration() {
        // Needs setConfiguration or readConfiguration first, since m_configuration is null until
        // then.
        m_configuration.writeProfile(getFrame().getProfile2());
    }
}
