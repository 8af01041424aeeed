/*
 * Dialog that shows the X, Y and Z coordinates of a point in read-only fields, with a unit combo
 * box and a display-unit check box. Choosing another unit rescales the displayed numbers by the
 * ratio of the two units' conversion factors and reformats them. OK copies the field texts into
 * values and marks the dialog confirmed. The Font button lets the user pick a display font, which
 * the caller reads through getDisplayFont.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.core.Constants;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.graphics2d.CFont;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;

public class VertexDialog
         extends BaseDialog
         implements ActionListener, ItemListener {

    /**
     * Combo index i stands for unit code unitCodes[i]. The code 65535 is treated as an unknown
     * unit throughout.
     */
    private static final int[] unitCodes = { 1, 9, 10, 11, 2, 5, 7, 8, 14, 12,
            15 };
    /**
     * Passed with precision to Util.formatDouble when values are reformatted after a unit change.
     */
    private int digits = 6;
    private int precision = 5;
    private static final String[] axisLabels = { "X: ", "Y: ", "Z: " };

    private CTextField[] valueFields = { GUIFactory.createTextField(),
            GUIFactory.createTextField(), GUIFactory.createTextField() };
    /**
     * Filled from the fields only when OK is pressed.
     */
    private String[] values = { "", "", "" };
    private CComboBox unitBox = GUIFactory.createComboBox();
    private CCheckBox displayUnitBox = GUIFactory.createCheckBox();
    /**
     * English default labels, replaced when a localized dialog string is found.
     */
    private CButton okButton = GUIFactory.createButton("OK"),
            cancelButton = GUIFactory.createButton("Cancel"),
            fontButton = GUIFactory.createButton("Font...");
    private CFont displayFont = null;
    /**
     * Starts at 1, which is unitCodes[0], the combo's first entry.
     */
    private int unit = 1;
    /**
     * Null means setValuesFromPoint uses the default pattern.
     */
    private String formatPattern = null;

    public VertexDialog(Frame frame, String deleteMsg) {
        super(frame, "Measure");

        buildLayout(deleteMsg);
    }

    private void buildLayout(String deleteMsg) {
        String title = Resources.loadMrkDialogString("VERTEX_DIMENSION");
        if (title != null) {
            this.setTitle(title);
        }
        getContentPane().setLayout(new BorderLayout(0, 0));

        // the main panel
        CPanel mainPanel = GUIFactory.createPanel(new BorderLayout(0, 0));
        mainPanel.setBorder(null);

        // the panel for the dimension values
        CPanel valuesPanel = GUIFactory.createPanel(new GridLayout(3, 0, 5, 5));
        valuesPanel.setBorder(GUIFactory.createTitledBorder(Resources
                .loadMrkDialogString("DIMENSION_VALUES")));

        // for each axis
        for (int i = 0; i < 3; i++) {
            CPanel labelPanel = GUIFactory.createPanel(new BorderLayout());
            labelPanel.setBorder(null);
            labelPanel.add(GUIFactory.createLabel(axisLabels[i]),
                    BorderLayout.WEST);
            (valueFields[i]).setEditable(false);
            labelPanel.add(valueFields[i], BorderLayout.CENTER);
            valuesPanel.add(labelPanel);
        }

        // put the unit panel together
        CPanel unitPanel = GUIFactory.createPanel(new GridLayout(0, 2, 5, 5));
        unitPanel.setBorder(GUIFactory.createTitledBorder(Resources
                .loadMrkDialogString("VERTEX_UNIT_LABEL")));
        for (int i = 0; i < unitCodes.length; i++) {
            // The unit name comes from Constants.UNITS[1]. A dialog string under "MEASURE_" plus
            // that name is preferred, with the raw name as fallback.
            String unitName = (unitCodes[i] == 65535) ? "UNKNOWN"
                    : Constants.UNITS[1][unitCodes[i]];
            String displayName = Resources
                    .loadMrkDialogString("MEASURE_" + unitName);
            if (displayName != null) {
                unitBox.addItem(displayName);
            } else {
                unitBox.addItem(unitName);
            }
        }
        unitBox.setMaximumRowCount(5);
        // The listener is added after all items, so changes of selection drive itemStateChanged.
        unitBox.addItemListener(this);

        unitPanel.add(unitBox);

        CPanel check = GUIFactory.createPanel(new BorderLayout(0, 0));
        check.setBorder(null);

        CLabel displayUnitLabel = GUIFactory
                .createLabel(Resources.loadMrkDialogString("DISPLAY_UNIT"));
        check.add(displayUnitLabel);
        check.add(displayUnitBox, BorderLayout.EAST);
        unitPanel.add(check);

        // the button panel
        CPanel buttonPanel = GUIFactory
                .createPanel(new GridLayout(0, 3, 5, 5));
        buttonPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10,
                10, 10)));

        title = Resources.loadMrkDialogString("OK");
        if (title != null) {
            okButton.setText(title);
        }
        buttonPanel.add(okButton);
        okButton.addActionListener(this);

        title = Resources.loadMrkDialogString("FONT_LABEL");
        if (title != null) {
            fontButton.setText(title);
        }
        buttonPanel.add(fontButton);
        // Listener registration is interleaved with the label setup; each of the three buttons is
        // registered exactly once.
        cancelButton.addActionListener(this);

        title = Resources.loadMrkDialogString("CANCEL");
        if (title != null) {
            cancelButton.setText(title);
        }
        buttonPanel.add(cancelButton);
        fontButton.addActionListener(this);

        // pack all the stuff together
        mainPanel.add(valuesPanel, BorderLayout.CENTER);
        mainPanel.add(unitPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Static wrapper around Util.getConversionFactor, used for the unit ratio in itemStateChanged.
     */
    public static double conversionFactor(int unit) {
        return Util.getConversionFactor(unit);
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public int getDigits() {
        return digits;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Formats using the current precision and digits settings.
     */
    public String formatValue(double value) {
        return Util.formatDouble(value, precision, digits, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            setConfirmed(false);
            this.close();
        }

        if (e.getSource() == okButton) {
            setConfirmed(true);
            // Captures the visible texts, which may have been rescaled by unit changes.
            for (int i = 0; i < 3; ++i) {
                values[i] = valueFields[i].getText();
            }
            this.close();
        }

        if (e.getSource() == fontButton) {
            // A new chooser is created for each click and closed after use, whether or not it was
            // confirmed.
            FontChooserDialog fontDialog = new FontChooserDialog(frame);
            if (displayFont != null) {
                fontDialog.setFont(displayFont);
            }
            fontDialog.setLocationComponent(this);
            fontDialog.centerOnLocationOrParent();
            fontDialog.show();
            if (fontDialog.isConfirmed()) {
                displayFont = fontDialog.getSelectedFont();
            }
            fontDialog.close();
        }
    }

    /**
     * One-way: passing false does not re-enable the controls.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            unitBox.setEnabled(false);
            displayUnitBox.setEnabled(false);
            cancelButton.setEnabled(false);
            fontButton.setEnabled(false);
        }
    }

    // define a new unit by choice
    public void itemStateChanged(ItemEvent e) {
        // Maps the combo index to its unit code. Conversion is skipped when either unit is unknown
        // or the unit is unchanged, but unit is still updated below.
        int newUnit = unitCodes[unitBox.getSelectedIndex()];
        if (unit != 65535 && newUnit != 65535
                && newUnit != unit) {
            double fromFactor = conversionFactor(unit);
            double toFactor = conversionFactor(newUnit);
            // Ratio of target to source factor. For example, factors of 1 and 25.4 give 25.4, so a
            // field showing 2 becomes 50.8.
            double factor = toFactor / fromFactor;

            double value = 0.0;
            for (int i = 0; i < 3; i++) {
                try {
                    if ((valueFields[i]).getText().length() > 0) {
                        value = Util.parseDouble((valueFields[i]).getText());
                    }
                } catch (ParseException ex) {
                    // A parse failure is only logged at debug level; the user is not told.
                    Messages.debugMsg("Bad format for double", ex);
                }
                // The rescaled value is reformatted through formatValue, so after a unit change
                // the fields follow the precision and digits settings instead of the DecimalFormat
                // pattern.
                value = value * factor;
                (valueFields[i]).setText(formatValue(value));
            }
        }
        unit = newUnit;
    }

    /**
     * Codes missing from unitCodes leave both the selection and unit unchanged.
     */
    public void setUnit(int newUnit) {
        for (int i = 0; i < unitCodes.length; i++) {
            if (unitCodes[i] == newUnit) {
                unitBox.setSelectedIndex(i);
                unit = newUnit;
                break;
            }
        }
    }

    public int getUnit() {
        return unit;
    }

    public void setValuesFromPoint(PAN_CtlPoint point) {
        // A new formatter is built on each call. The default pattern "#0.####" keeps at most four
        // decimals, e.g. 3.14159 becomes "3.1416" and 0.5 becomes "0.5".
        DecimalFormat formatter = new DecimalFormat(getFormatPattern());
        (valueFields[0]).setText(formatter.format(point.x));
        (valueFields[1]).setText(formatter.format(point.y));
        (valueFields[2]).setText(formatter.format(point.z));
    }

    public void setFormatPattern(String value) {
        formatPattern = value;
    }

    private String getFormatPattern() {
        return (formatPattern == null) ? "#0.####" : formatPattern;
    }

    public CFont getDisplayFont() {
        return displayFont;
    }

    public void setDisplayFont(CFont newFont) {
        // Null is ignored, keeping the previous font.
        if (newFont != null) {
            displayFont = newFont;
        }
    }

    public boolean isDisplayUnit() {
        // Reports the check box state for the caller; the dialog itself does not act on it.
        return displayUnitBox.isSelected();
    }

    public void setDisplayUnit(boolean newDisplayUnit) {
        displayUnitBox.setSelected(newDisplayUnit);
    }

}
