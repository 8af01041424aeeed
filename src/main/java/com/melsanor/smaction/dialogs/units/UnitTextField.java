/*
 * Binds a text field to a number stored independently of the chosen units. It converts by the
 * conversion factor of the selected units and by a separate display scale. Calls to setValue store
 * the number and redraw the field, while each keystroke reparses the text into the stored number
 * and records whether it parsed. The field shows a not-applicable text, the formatted number or
 * nothing, depending on two flags.
 */
package com.melsanor.smaction.dialogs.units;

import com.melsanor.gui.CTextField;
import com.melsanor.util.Resources;
import com.melsanor.util.Units;
import com.melsanor.util.Util;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * UnitTextField
 */
public class UnitTextField extends UnitBinding implements KeyListener {
    /**
     * In refresh, applicable takes precedence over hasValue. valid reflects only the last parse of
     * typed text.
     */
    private boolean applicable = true;
    private boolean hasValue = false;
    private boolean valid = true;
    /**
     * A scale ratio applied to the displayed value.
     */
    private double scale = 1;
    private int width = 5;
    private int precision = 6;
    /**
     * This number is divided by the conversion factor when set and multiplied by it when
     * displayed.
     */
    private double value = 0;
    
    /**
     * Constructor
     * 
     * @param field The text field to bind the UnitTextField to
     */
    public UnitTextField(CTextField field, int type, int[] units, int width, int precision) {
        super(field, type, units);
        field.addKeyListener(this);
        this.width = width;
        this.precision = precision;
    }
    
    /**
     * Constructor
     * 
     * @param field The text field to bind the UnitTextField to
     */
    public UnitTextField(CTextField field, int type, int[][] units, int width, int precision) {
        super(field, type, units);
        field.addKeyListener(this);
        this.width = width;
        this.precision = precision;
    }

    /**
     * Constructor
     * 
     * @param field The text field to bind the UnitTextField to
     */
    public UnitTextField(CTextField field, int type, int width, int precision) {
        this(field, type, (int[][])null, width, precision);
    }
    
    /**
     * Example: a stored value of 2 with a factor of 1000 for the given units displays as 2000.
     */
    public double getDisplayValue(int[] units) {
        return this.value * Units.getConversionFactor(getUnitType(), units);
    }
    
    public double getDisplayValueFor(int units) {
        return getDisplayValue(new int[]{units});
    }

    public double getDisplayValueNow() {
        return getDisplayValue(getSelected());
    }

    /**
     * Setting a value also makes the field applicable and, through setHasValue, redraws it.
     * Example: 500 with a factor of 1000 stores 0.5.
     */
    public void setValue(double val, int[] units) {
        this.value = val / Units.getConversionFactor(getUnitType(), units);
        this.applicable = true;
        setHasValue(true);
    }
    
    public void setValueForUnit(double val, int units) {
        setValue(val, new int[]{units});
    }

    public void setValue(double val) {
        setValue(val, getSelected());
    }

    /**
     * The precision is stored before setValue so that the redraw already uses it.
     */
    public void setValueWithPrecision(double val, int[] units, int precision) {
        this.precision = precision;
        setValue(val, units);
    }
    
    public void setValueForUnitWithPrecision(double val, int units, int precision) {
        setValueWithPrecision(val, new int[]{units}, precision);
    }

    public void setValueInUnit(double val, int precision) {
        setValueWithPrecision(val, getSelected(), precision);
    }

    public double getScale() { return this.scale; }
    
    /**
     * The scale multiplies the shown text and divides parsed input, but setValue ignores it. So at
     * scale 2 a set value of 3 with a factor of 1 shows as 6.
     */
    public void setScale(double scale) {
        this.scale = scale;
        refresh();
    }

    /**
     * Gets the internal text field wrapped by the UI.
     */
    public CTextField getTextField() {
        return (CTextField)getComponent();
    }

    /**
     * Updates the text field from the current value.
     */
    protected void refresh() {
        String str = null;
        if(!isApplicable()) {
    	    str = Resources.loadDialogString("NOT_APPLICABLE");
    	    str = (str == null)? "N/A": str;
        } else if(hasValue()) {
            str = formatValue(getDisplayValueNow() * getScale());
        } else {
            str = "";
        }
        getTextField().setText(str);
    }

    /**
     * Both keyTyped and keyReleased reparse, so the stored number follows the text on each
     * keystroke, and the text itself is not rewritten.
     */
    public void keyTyped(KeyEvent key) {
        if(key.getSource() == getTextField())
            parseText();
    }

    public void keyPressed(KeyEvent key) {
    }

    public void keyReleased(KeyEvent key) {
        if(key.getSource() == getTextField())
            parseText();
    }

    private void parseText() {
        try {
            // Example: the text 3000 with a factor of 1000 and scale 1 stores 3. If parsing
            // throws, the old number stays and only valid is cleared.
            this.value = Util.parseDouble(getTextField().getText()) / 
                Units.getConversionFactor(getUnitType(), getSelected()) / getScale();
            this.valid = true;
        } catch(Exception e) {
            this.valid = false;
        }
    }
    
    public boolean isValid() {
        return this.valid;
    }
    
    /**
     * Redraws from the stored number, which discards unparsed typed text, and marks the field
     * valid again.
     */
    public void reset() {
        refresh();
        this.valid = true;
    }

    /**
     * setValue also sets applicable, so after hasValue is cleared the field ends up blank. It
     * redraws twice.
     */
    public void clear() {
    	setValue(0);
    	setHasValue(false);
    }
    
    public void setApplicable(boolean flag) {
        this.applicable = flag;
        refresh();
    }
    
    public boolean isApplicable() {
        return this.applicable;
    }
    
    private boolean hasValue() {
        return this.hasValue;
    }

    private void setHasValue(boolean flag) {
        this.hasValue = flag;
        refresh();
    }

    /**
     * Uses the width and precision from the constructor or from the last call with a precision
     * argument.
     */
    private String formatValue(double value) {
        return Util.formatDouble(value, this.width, this.precision);
    }
}
