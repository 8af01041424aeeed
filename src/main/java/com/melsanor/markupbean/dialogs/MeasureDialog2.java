/*
 * Shows a measured distance, area or angle in a dialog and lets the user switch its unit,
 * rewriting the shown value in the new unit. The constructor picks the mode from its arguments,
 * initialize fills the labels and unit combo from the mode's unit table, and itemStateChanged
 * converts the field text whenever the combo selection changes. Callers seed the dialog with
 * setCalibration, setSelectedUnit and setMeasureValue, then read getValue, getSelectedUnit,
 * getSymbol and getTextFont once OK closes it. CALIB mode makes the value editable and hides the
 * font and symbol controls.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.core.Constants;
import com.melsanor.graphics2d.CFont;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Units;
import com.melsanor.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

/**
 * This class creates a dialog for measurement functions. It can operate in
 * either distance (or area) or angle mode.
 */
public class MeasureDialog2 extends BaseDialog implements ActionListener,
        ItemListener {

    // Included area and angle units, as indexes into Constants.UNITS
    private static final int[] distanceUnits = { 1, 4, 14, 15, 13, 12, 2,
            5, 6, 7, 8, 9, 10, 11, 0 };

    /**
     * Angle units are indexes into Constants.UNITS[0]; combo entry i stands for angleUnits[i], and
     * the conversion in itemStateChanged only switches between units 0 and 1.
     */
    private static final int[] angleUnits = { 0, 1 };

    // Symbol lists
    private static final char[] symbolChars = new char[] { '\u00d8', '\u0052', // R
            '\u0072', // r
            '\u0044', // D
            '\u0064', // d
            '\u00b1', '\u00a9', '\u0040', // @
            '\u0023', // #
            '\u0025', // %
            '\u00ae', '\u00a5', '\u0024', '\u03b1', // alpha
            '\u03b8', // theta
    };

    /**
     * Used instead of symbolChars in angle mode; each character becomes a combo entry after the
     * no-symbol entry, so combo index is array index plus one.
     */
    private static final char[] altSymbolChars = new char[] {
            '\u03b1', // alpha
            '\u03b2', // beta
            '\u03b3', // gamma
            '\u03b8', // theta
            '\u03b4', // delta
            '\u03b5', // epsilon
            '\u03b6', // zeta
            '\u00b1', '\u00a9', '\u0040', // @
            '\u0023', // #
            '\u0025', // %
            '\u00ae', '\u00a5', '\u0024', };

    /**
     * Precision and width are passed together to Util.formatDouble by formatValue for every value
     * written into valueField.
     */
    private int precision = 6;

    private int width = 5;

    private CLabel measuredLabel = GUIFactory.createLabel();

    private CLabel unitLabel = GUIFactory.createLabel();

    private CLabel displayUnitLabel = GUIFactory.createLabel();

    private CLabel symbolLabel = GUIFactory.createLabel();

    private CTextField valueField = GUIFactory.createTextField();

    private CComboBox unitCombo = GUIFactory.createComboBox();

    private CCheckBox symbolCheck = GUIFactory.createCheckBox();

    private CComboBox symbolCombo = GUIFactory.createComboBox();

    private CButton okButton = GUIFactory.createButton();

    private CButton cancelButton = GUIFactory.createButton();

    private CButton fontButton = GUIFactory.createButton();

    /**
     * Stays null until the font chooser is confirmed or setFont is given a non-null font.
     */
    private CFont font = null;

    /**
     * When true, unit conversion squares the linear conversion ratio.
     */
    private boolean area = false;

    /**
     * Unit currently shown in valueField, an index into Constants.UNITS, not a combo index. Starts
     * at 1, or at the first angle unit in angle mode, matching the combo's initial selection.
     */
    private int currentUnit = 1;

    /**
     * Filled only when OK is pressed; after Cancel it keeps its previous content, initially empty.
     */
    private String value = "";

    /**
     * Last nonzero value shown; itemStateChanged converts from it when the field text parses to
     * zero or fails to parse.
     */
    private double lastValue = 0;

    private boolean angleMode = false;

    /**
     * Text of the first symbol entry, which getSymbol reports as null; it is set only outside
     * CALIB mode.
     */
    private String noSymbolText = null;

    /**
     * Passed to Util.getConversionFactor for every unit, so it must be set before the user changes
     * units for conversions to use it.
     */
    double calibration = -1;
    
    /**
     * Create a MeasureDialog of the given measurement type.
     * 
     * @param parent
     *            parent frame of this dialog.
     * @param type
     *            type of measurement
     */
    public MeasureDialog2(Frame parent, String type) {
        // The type string is forwarded as the measurement with area false.
        this(parent, false, type);
    }

    /**
     * Create a MeasureDialog of type area or distance.
     * 
     * @param parent
     *            parent frame of this dialog.
     * @param area
     *            indicate the type of object being measured. If true, area.
     *            Otherwise, distance.
     */
    public MeasureDialog2(Frame parent, boolean area) {
        // With area true the resource keys are built from AREA, whatever the measurement.
        this(parent, area, "DISTANCE");
    }

    /**
     * Create a MeasureDialog of type area or distance
     * 
     * @param parent
     *            parent frame of this dialog
     * @param area
     *            indicates the type of object being measured
     * @param measurement
     *            type of measurement: ANGLE, AREA, DISTANCE, CALIB
     */
    public MeasureDialog2(Frame parent, boolean area, String measurement) {
        super(parent, "Measure");
        // The measurement string must be non-null, since equals is called on it.
        angleMode = measurement.equals("ANGLE");
        if (angleMode) {
            currentUnit = angleUnits[0];
        }
        this.area = area;

        String dtype = measurement;
        boolean calib = measurement.equals("CALIB");
        // Area overrides the key type even for ANGLE or CALIB, while calib and angleMode still
        // follow the original measurement string.
        if (this.area) {
            dtype = "AREA";
        }

        initialize(dtype);
        if (calib) {
            setSize(280, 140);
        } else {
            setSize(340, 160);
        }

        CPanel valuePanel = GUIFactory.createPanel(new StackLayout(2, 0, 5,
                5));
        valuePanel.setBorder(null);
        valueField.setColumns(11);
        // Only a calibration lets the user type a value; in the other modes the value comes from
        // setMeasureValue or setValue.
        valueField.setEditable(calib);

        // set the default value at 0
        valueField.setText("0");
        valuePanel.add((Component) valueField);
        if (!calib)
            valuePanel.add((Component) fontButton);

        CPanel unitPanel = GUIFactory.createPanel(new StackLayout(3, 0, 5,
                5));
        unitPanel.setBorder(null);
        unitCombo.setMaximumRowCount(3);
        unitCombo.setPreferredSize(new Dimension(100, 20));
        unitPanel.add((Component) unitCombo);
        if (!calib) {
            unitPanel.add((Component) symbolCheck);
            unitPanel.add((Component) displayUnitLabel);
        }

        CPanel mainPanel = GUIFactory.createPanel(new StackLayout(2, 0, 5,
                5));
        mainPanel.setBorder(null);
        mainPanel.add((Component) measuredLabel);
        mainPanel.add((Component) valuePanel);
        mainPanel.add((Component) unitLabel);
        mainPanel.add((Component) unitPanel);
        if (!calib) {
            mainPanel.add((Component) symbolLabel);
            CPanel symbolPanel = GUIFactory.createPanel(new StackLayout(3,
                    0, 5, 5));
            symbolPanel.setBorder(null);
            symbolCombo.setMaximumRowCount(3);
            symbolCombo.setPreferredSize(new Dimension(100, 20));
            // Kept disabled until setSymbol is called, which enables it.
            symbolCombo.setEnabled(false);
            symbolPanel.add((Component) symbolCombo);
            // The fallback keeps the no-symbol entry non-empty when the resource is missing.
            noSymbolText = Resources.loadMrkDialogString("NO_SYMBOL");
            if (noSymbolText == null) {
                noSymbolText = "None";
            }
            symbolCombo.addItem(noSymbolText);
            String sym = null;
            char chars[] = null;
            if (isAngleMode()) {
                chars = altSymbolChars;
            } else {
                chars = symbolChars;
            }
            for (int i = 0; i < chars.length; i++) {
                sym = "" + chars[i];
                symbolCombo.addItem(sym);
                sym = null;
            }
            mainPanel.add((Component) symbolPanel);
        }

        CPanel buttonPanel = GUIFactory.createPanel(new StackLayout(3, 5, 10,
                10));
        buttonPanel.setBorder(null);

        buttonPanel.add((Component) okButton);
        buttonPanel.add((Component) cancelButton);

        CPanel content = GUIFactory.createPanel(new StackLayout(1, 5, 10,
                10));
        content.setBorder(null);

        content.add((Component) mainPanel);
        content.add((Component) buttonPanel);
        getContentPane().add((Component) content, BorderLayout.CENTER);

        // Listeners are attached only after both combos are filled, so selection changes made
        // while filling them never reach itemStateChanged.
        unitCombo.addItemListener(this);
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        fontButton.addActionListener(this);
    }

    private boolean isAngleMode() {
        return angleMode;
    }

    /**
     * Sets the calibration.
     * 
     * @param calibration
     *            The calibration to set
     */
    public void setCalibration(double calibration) {
        this.calibration = calibration;
    }

    /**
     * Returns the conversion factor of the given unit, using the calibration.
     */
    public double conversionFactor(int unit) {
        // itemStateChanged divides two of these factors to get the ratio between units.
        return Util.getConversionFactor(unit, calibration);
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getFormatWidth() {
        return width;
    }

    /**
     * Formats a value with the current width and precision.
     */
    public String formatValue(double val) {
        // The trailing true is passed through to Util.formatDouble unchanged.
        return Util.formatDouble(val, width, precision, true);
    }

    /**
     * Builds every resource key from the type; for AREA they are AREA, AREA_LABEL, AREA_UNIT_LABEL
     * and MEASURE_AREA. A missing key leaves the matching text unset.
     */
    private void initialize(String type) {

        String title = Resources.loadMrkDialogString(type);
        if (title != null) {
            setTitle(title);
        }

        String measuredLabelText = "";
        if (type.equals("CALIB")) {
            measuredLabelText = Resources.loadMrkDialogString("MEASURED_DISTANCE");
        } else {
            measuredLabelText = Resources.loadMrkDialogString(type
                    + "_LABEL");
        }
        if (measuredLabelText != null) {
            measuredLabel.setText(measuredLabelText);
        }

        String unitLabelText = Resources.loadMrkDialogString(type
                + "_UNIT_LABEL");
        if (unitLabelText != null) {
            unitLabel.setText(unitLabelText);
        }

        String typeUnitStr = "";
        // The localized type word is appended to each localized distance unit name; it stays empty
        // when the key is missing.
        String tmp = Resources.loadMrkDialogString("MEASURE_" + type);
        if (tmp != null) {
            typeUnitStr = tmp;
        }

        String unitName;
        int unit;

        // initialize unitCombo
        if (isAngleMode()) {
            // Angle names come from Constants.UNITS[0] under UNIT_ keys and get no type suffix.
            for (int i = 0; i < angleUnits.length; i++) {
                unit = angleUnits[i];
                unitName = Constants.UNITS[0][unit];
                String localName = Resources.loadMrkDialogString("UNIT_"
                        + unitName);
                if (localName != null) {
                    unitCombo.addItem(localName);
                } else {
                    unitCombo.addItem(unitName);
                }
            }
        } else {
            // Entries are added in distanceUnits order, so a combo index maps back to a unit
            // through distanceUnits[index].
            for (int i = 0; i < distanceUnits.length; i++) {
                unit = distanceUnits[i];
                // 65535 marks an unknown unit
                if (unit == 65535) {
                    unitName = "UNKNOWN";
                } else {
                    unitName = Constants.UNITS[1][unit];
                }
                String localName = Resources.loadMrkDialogString("MEASURE_"
                        + unitName);
                if (localName != null) {
                    // A localized name becomes, for example, the unit word followed by a space and
                    // the type word; an unlocalized name is added bare.
                    unitName = localName + " " + typeUnitStr;
                    unitCombo.addItem(unitName);
                } else {
                    unitCombo.addItem(unitName);
                }
            }
        }

        String displayUnitText = Resources.loadMrkDialogString("DISPLAY_UNIT");
        if (displayUnitText != null) {
            displayUnitLabel.setText(displayUnitText);
        }
        String symbolText = Resources.loadMrkDialogString("SYMBOL");
        if (symbolText != null) {
            symbolLabel.setText(symbolText);
        }
        String okText = Resources.loadMrkDialogString("OK");
        if (okText != null) {
            okButton.setText(okText);
        }
        String cancelText = Resources.loadMrkDialogString("CANCEL");
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        String fontText = Resources.loadMrkDialogString("FONT_LABEL");
        if (fontText != null) {
            fontButton.setText(fontText);
        }
    }

    /**
     * OK copies the field text unparsed into value before closing; Cancel closes without touching
     * value.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == cancelButton) {
            setConfirmed(false);
            close();
        } else if (source == okButton) {
            setConfirmed(true);
            value = valueField.getText();
            close();
        } else if (source == fontButton) {
            // The chooser opens on the current font if there is one, and its choice is kept only
            // when it was confirmed.
            FontChooserDialog fontDialog = new FontChooserDialog(frame);
            if (font != null) {
                fontDialog.setFont(font);
            }
            fontDialog.setLocationComponent(this);
            fontDialog.centerOnLocationOrParent();
            fontDialog.show();
            if (fontDialog.isConfirmed()) {
                font = fontDialog.getSelectedFont();
            }
            fontDialog.close();
        }

    }

    /**
     * The guard unit != currentUnit turns repeated events for an unchanged selection into no-ops.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == unitCombo) {

            if (isAngleMode()) {
                int unit = angleUnits[unitCombo.getSelectedIndex()];
                if (unit != currentUnit) {
                    double dVal = 0;
                    try {
                        // On a parse failure the angle branch returns before currentUnit is
                        // updated, so the field text and unit stay consistent.
                        dVal = Util.parseDouble(valueField.getText());
                    } catch (ParseException pe) {
                        Messages.debugMsg("Bad format for double", pe);
                        return;
                    }
                    // The direction is chosen from the old unit alone, which assumes exactly the
                    // two units in angleUnits.
                    if (currentUnit == 0) {
                        dVal = Units.convertAngleUnit(dVal, 0, 1);
                    } else {
                        dVal = Units.convertAngleUnit(dVal, 1, 0);
                    }
                    valueField.setText(formatValue(dVal));
                    currentUnit = unit;
                }
            } else {
                // Unlike the angle branch, a parse failure here leaves src at zero, so the value
                // is rebuilt from lastValue.
                int unit = distanceUnits[unitCombo.getSelectedIndex()];
                if ((currentUnit != 65535)
                        && (unit != 65535) && (unit != currentUnit)) {
                    double src = 0;
                    try {
                        src = Util.parseDouble(valueField.getText());
                    } catch (ParseException pe) {
                        Messages.debugMsg("Bad format for double", pe);
                    }
                    // Ratio of new to old factor; for example factors 10 and 1 give 10, and in
                    // area mode 100, so 2.5 becomes 250.
                    double dVal = conversionFactor(unit)
                            / conversionFactor(currentUnit);
                    if (area) {
                        dVal = dVal * dVal;
                    }
                    if (src == 0) {
                        src = lastValue;
                    }
                    dVal = src * dVal;
                    // Only nonzero results are remembered, so a zero measurement never overwrites
                    // lastValue.
                    if (dVal != 0)
                        lastValue = dVal;
                    valueField.setText(formatValue(dVal));
                }
                // The distance branch records the new unit even when no conversion took place.
                currentUnit = unit;
            }
        }

    }

    /**
     * Disables the editable controls when lock is true.
     */
    public void lockControls(boolean lock) {
        // False does nothing, so a locked dialog cannot be unlocked; the OK button and value field
        // are never disabled here.
        if (lock) {
            unitCombo.setEnabled(false);
            symbolCombo.setEnabled(false);
            symbolCheck.setEnabled(false);
            cancelButton.setEnabled(false);
            fontButton.setEnabled(false);
        }
    }

    /**
     * selectedUnit is a Constants.UNITS index, not a combo index; a unit missing from the mode's
     * table changes nothing. If the combo notifies its listeners, itemStateChanged converts the
     * value already shown, so calling this before setMeasureValue keeps that value as given.
     */
    public void setSelectedUnit(int selectedUnit) {
        if (isAngleMode()) {
            for (int i = 0; i < angleUnits.length; i++) {
                if (angleUnits[i] == selectedUnit) {
                    unitCombo.setSelectedIndex(i);
                    currentUnit = selectedUnit;
                    break;
                }
            }
        } else {
            for (int i = 0; i < distanceUnits.length; i++) {
                if (distanceUnits[i] == selectedUnit) {
                    unitCombo.setSelectedIndex(i);
                    currentUnit = selectedUnit;
                    break;
                }
            }
        }
    }

    /**
     * Returns a Constants.UNITS index, matching what setSelectedUnit accepts.
     */
    public int getSelectedUnit() {
        return this.currentUnit;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null is ignored, and unlike setMeasureValue this leaves lastValue unchanged.
     */
    public void setValue(String value) {
        if (value != null) {
            valueField.setText(value);
        }
    }

    /** Shows the measured value (in the selected unit); unit changes convert it. */
    public void setMeasureValue(double value) {
        // Recording the value lets a later unit change start from it even if the formatted text
        // parses to zero.
        lastValue = value;
        valueField.setText(formatValue(value));
    }

    /** Shows the value in the colours of the markup: its line colour on its fill colour. */
    public void setMarkupColor(Color color) {
        valueField.setForeground(color);
    }

    public void setMarkupFillColor(Color color) {
        valueField.setBackground(color);
    }

    /**
     * May be null when no font was chosen or set.
     */
    public CFont getTextFont() {
        return font;
    }

    /**
     * Null is ignored, so a font once set cannot be cleared here.
     */
    public void setFont(CFont font) {
        if (font != null) {
            this.font = font;
        }
    }

    public boolean isSymbolChecked() {
        return symbolCheck.isSelected();
    }

    public void setSymbolChecked(boolean checked) {
        symbolCheck.setSelected(checked);
    }

    /**
     * The no-symbol entry is reported as null; any other entry is returned as its text.
     */
    public String getSymbol() {
        String str = (String)symbolCombo.getCSelectedItem();
        if(str.equals(noSymbolText)){
            str = null;
        }
        return str;
    }

    /**
     * Selects the given symbol, adding it to the list if needed.
     */
    public void setSymbol(String symbol) {
        // Searches the entries linearly with equals and appends an unknown symbol at the end
        // before selecting it; null selects the no-symbol entry. Either way the combo ends up
        // enabled.
        if (symbol != null) {
            boolean contains = false;
            Object thisSymbol;
            for (int i = 0; i < symbolCombo.getItemCount(); i++) {
                thisSymbol = symbolCombo.getItemAt(i);
                if (thisSymbol.equals(symbol)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                symbolCombo.addItem(symbol);
            }
            symbolCombo.setSelectedItem(symbol);
        } else {
            symbolCombo.setSelectedItem(noSymbolText);
        }
        symbolCombo.setEnabled(true);
    }

    /**
     * Replaces the symbol choices when the given list is not empty.
     */
    public void setSymbolChoices(String[] symbolList) {
        // A null or empty list keeps the current entries. A replacement list drops the no-symbol
        // entry unless it contains that text, so getSymbol then returns null only if the list
        // includes it.
        if ((symbolList != null) && (symbolList.length > 0)) {
            symbolCombo.removeAllItems();
            for (int i = 0; i < symbolList.length; i++) {
                symbolCombo.addItem(symbolList[i]);
            }
        }
    }

}
