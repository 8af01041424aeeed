/*
 * Displays a measured length or area next to a unit list, and converts the shown value whenever
 * another unit is picked. UNIT_KEYS and UNIT_CODES are parallel, so combo index i stands for unit
 * code UNIT_CODES[i]. Callers set up the input with configureInput and then call setMeasure.
 * selectedUnitCode tracks the unit the current value is in, and getScaleFactor compares a typed
 * number against that value.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.border.CTitledBorder;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.SwingConstants;

public class MeasureDialog2 extends VueBasicDialog implements ItemListener, FocusListener {

  /**
   * Chooses whether the value appears in the editable text field or in the label; configureInput
   * sets it.
   */
  private boolean useTextField = false;
  int unitCode = 1;
  double value;
  CLabel label;
  CComboBox unitCombo;
  CPanel panel = GUIFactory.createPanel(null);
  CTextField textField;

  private static final String[] UNIT_KEYS = { "MEASURE_INCH", "MEASURE_FOOT", "MEASURE_YARD", "MEASURE_MILE", "MEASURE_MM",
      "MEASURE_CMETER", "MEASURE_DMETER", "MEASURE_METER", "MEASURE_KMETER", "MEASURE_TWIPS", "MEASURE_MICRON",
      "MEASURE_MICROINCH", "MEASURE_THOUSANDTHINCH", "MEASURE_TENTHOUSANDTHINCH", "MEASURE_PIXEL" };
  private static final int[] UNIT_CODES = { 1, 9, 10, 11, 2, 5, 6, 7, 8, 4, 14, 15, 12, 13, 0 };
  private boolean areaMode = false;
  /**
   * The unit in which value is currently held; onUnitChanged converts from it and then updates it.
   */
  private int selectedUnitCode = 1;

  /** Create a new dialog to be used for measure geometry. */
  public MeasureDialog2(VueFrame vuef, String key, boolean areaMode) {
    super(vuef, "MEASURE");
    this.areaMode = areaMode;
    this.initComponents();
    CTitledBorder b = GUIFactory.createTitledBorder(" " + key + " ");
    panel.setBorder(b);
    this.center();
  }

  protected void initComponents() {
    String bundleName = Resources.getBundleName();
    // Unit names come from the VueDialog bundle. The previous bundle name is restored at the end,
    // so later lookups use it again.
    Resources.setBundleName("VueDialog");

    label = GUIFactory.createLabel();
    textField = GUIFactory.createTextField();
    unitCombo = GUIFactory.createComboBox();
    unitCombo.setMaximumRowCount(3);
    String appendString = "";
    String areaString = null;
    // In area mode, each unit label gets the area text appended; a unit whose text is missing
    // falls back to its key.
    if (this.areaMode) {
      areaString = getString("MEASURE_AREA");
      if (areaString != null)
        appendString = areaString;
    }

    // add units to the list
    for (int i = 0; i < UNIT_KEYS.length; i++) {
      String text = getString(UNIT_KEYS[i]);
      if (text != null)
        unitCombo.addItem(text + " " + appendString);
      else
        unitCombo.addItem(UNIT_KEYS[i]);
    }

    Resources.setBundleName(bundleName);
  }

  public void focusGained(FocusEvent event) {
    this.textField.setCaretPosition(0);
  }

  public void focusLost(FocusEvent event) {
  }

  public void createDialog() {
    super.createDialog();

    label.setCHorizontalAlignment(SwingConstants.CENTER);
    label.setFont(new Font("SansSerif", Font.PLAIN, 12));
    textField.setFont(new Font("SansSerif", Font.PLAIN, 11));
    textField.addFocusListener(this);
    unitCombo.setEditable(false);
    unitCombo.setFont(new Font("SansSerif", Font.PLAIN, 12));
    unitCombo.addItemListener(this);

    setMainComponent(panel);
  }

  public void configureInput(boolean useTextField) {
    this.useTextField = useTextField;
    panel.setLayout(new GridLayout());

    if (useTextField) {
      panel.add((Component) textField);
      textField.addActionListener(this);
    }
    else {
      panel.add((Component) label);
    }

    panel.add((Component) unitCombo);
  }

  /**
   * selectUnit first converts the old value into the new unit, and that value is then replaced. So
   * measure is taken as already in unitCode, with selectedUnitCode matching it before the display
   * updates.
   */
  public void setMeasure(int unitCode, double measure) {
    this.unitCode = unitCode;
    this.selectUnit(unitCode);
    this.value = measure;
    this.updateDisplay();
  }

  /** Set the current unit selected to the list. */
  public void selectUnit(int unit) {
    // A code that is not in UNIT_CODES matches no entry and leaves the combo, the value and
    // selectedUnitCode unchanged.
    for (int i = 0; i < UNIT_CODES.length; i++) {
      if (UNIT_CODES[i] == unit) {
        unitCombo.setSelectedIndex(i);
        // The combo can fire an item event from setSelectedIndex, and this call runs as well.
        // Whichever path reaches onUnitChanged first does the conversion and updates
        // selectedUnitCode, and the early return there stops the second path from converting
        // again.
        this.onUnitChanged();
        this.selectedUnitCode = unit;
        break;
      }
    }
  }

  /** Return the currently selected unit code. */
  public int getSelectedUnit() {
    return this.selectedUnitCode;
  }

  /**
   * Return the ratio between the user-specified value in the text box, to the original unit value.
   */
  public double getScaleFactor() {
    // Unparsable text counts as 1. If either the typed number or the current value is below 0.001,
    // the factor is 1; otherwise it is typed over current, so typing 5 against a value of 2.5
    // returns 2.
    double newValue = 1.0;
    double factor = 1.0;
    try {
      newValue = Util.parseDouble(this.textField.getText());
    }
    catch (Exception e) {
      newValue = 1;
    }

    if (newValue < 0.001)
      factor = 1;
    else {
      if (this.value < 0.001)
        factor = 1;
      else
        return newValue / this.value;
    }

    if (Math.abs(factor - 1.0) < 0.001)
      factor = 1.0;

    return factor;
  }

  private double parseValue() {
    String value;
    if (this.useTextField)
      value = this.textField.getText();
    else
      value = this.label.getText();

    double parsedValue;
    try {
      parsedValue = Util.parseDouble(value);
    }
    catch (ParseException e) {
      parsedValue = 0;
      Messages.debugMsg("Error parsing double", e);
    }
    return parsedValue;
  }

  private void updateDisplay() {
    String value = this.formatNumber(this.value);

    if (this.useTextField) {
      this.textField.setText(value);
    }
    else {
      this.label.setText(value);
    }
  }

  public void itemStateChanged(ItemEvent e) {
    this.onUnitChanged();
  }

  /** Called when the user selects the unit combo box. */
  public void onUnitChanged() {
    // Returns early when the unit is unchanged, which also stops a repeated call from converting
    // twice.
    int selectedUnit = UNIT_CODES[unitCombo.getSelectedIndex()];
    if (selectedUnit == this.selectedUnitCode)
      return;

    // change from old unit to selected unit
    double dpi = getViewer().getFileInfo().getInsertion().dpi.x;
    // The ratio of the two units' conversion factors, both computed with the drawing's horizontal
    // dpi. If the new unit's factor is 4 and the old one's is 2, the value doubles.
    double factor = Util.getConversionFactor(selectedUnit, dpi) / Util.getConversionFactor(this.selectedUnitCode, dpi);

    // An area scales with the square of the length ratio, so a factor of 2 becomes 4.
    if (this.areaMode)
      factor *= factor;

    this.value *= factor;

    // update the display value
    this.updateDisplay();

    this.selectedUnitCode = selectedUnit;
  }
}
