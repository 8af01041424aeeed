/*
 * Shows a modal dialog with OK and Cancel buttons that picks the length and angle units in two
 * combo boxes, each wrapped in a UnitComboBox helper. applyProfile works in both directions. With
 * copy false it selects the profile's units in the boxes, and with copy true it writes the boxes'
 * first units into the profile. Pressing OK copies the current choice into the configuration and
 * saves it before the base class handles the button.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.smaction.dialogs.units.UnitComboBox;
import com.melsanor.smaction.dialogs.units.UnitTable;
import com.melsanor.smaction.profiles.SMProfile;
import com.melsanor.smaction.profiles.SMProfileUnits;
import com.melsanor.util.Units;
import com.melsanor.vueframe.VueFrame;

/** Chooses the length and angle units of the 3D dialogs; OK stores them in the user profile. */
public class SMVueUnitDialog extends SMVueProfileDialog {
    private final CComboBox m_length = GUIFactory.createComboBox();
    private final CComboBox m_angle = GUIFactory.createComboBox();
    /**
     * The length box is built with type 1 and the angle box with type 0, both in UnitComboBox and
     * in Units.getList, so the two values must stay matched.
     */
    private final UnitComboBox m_lengthUnits = new UnitComboBox(m_length, 1, Units.getList(UnitTable.UNIT_TABLE, 1));
    private final UnitComboBox m_angleUnits = new UnitComboBox(m_angle, 0, Units.getList(UnitTable.UNIT_TABLE, 0));

    public SMVueUnitDialog(VueFrame frame) {
        super(frame, "DEFAULT_UNITS", new String[] { "OK", "CANCEL" }, null, true);
        readConfiguration();
    }

    protected SMProfile createDefaultProfile() {
        return new UnitDialogProfileUnits(this);
    }

    /**
     * Profiles that are not SMProfileUnits are left untouched and reported with false.
     */
    protected boolean applyProfile(SMProfile profile, boolean copy) {
        if (!(profile instanceof SMProfileUnits))
            return false;
        SMProfileUnits units = (SMProfileUnits) profile;
        if (copy) {
            units.setLengthUnit(m_lengthUnits.getFirstUnit());
            units.setAngleUnit(m_angleUnits.getFirstUnit());
        } else {
            m_lengthUnits.selectUnit(units.getLengthUnit());
            m_angleUnits.selectUnit(units.getAngleUnit());
        }
        return true;
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 5, 5, 5));
        panel.add(createLabeledField("DISTANCE", m_length));
        panel.add(createLabeledField("ANGLE", m_angle));
        setContent(panel);
    }

    protected void buttonPressed(int index) {
        // Index 0 is OK, following the order of the button array. Cancel skips the copy and save
        // and goes straight to the base handling.
        if (index == 0) {
            // The choice is copied into the configuration first so that saveConfiguration stores
            // the current units.
            applyProfile(getConfiguration(), true);
            saveConfiguration();
        }
        super.buttonPressed(index);
    }
}
