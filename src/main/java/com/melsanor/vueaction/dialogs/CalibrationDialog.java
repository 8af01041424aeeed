package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.text.ParseException;

/**
 * Calibrates a distance measure: shown the measured value, the user gives its real length; the
 * calibration factor becomes the one that turns the measured value into that length.
 */
public class CalibrationDialog extends VueBasicDialog {

    /**
     * Ordered like the measure dialog's units combo; an index out of range throws.
     */
    private static final String[] UNIT_KEYS = { "MEASURE_INCH", "MEASURE_FOOT", "MEASURE_YARD", "MEASURE_MILE",
            "MEASURE_MM", "MEASURE_CMETER", "MEASURE_DMETER", "MEASURE_METER", "MEASURE_KMETER", "MEASURE_TWIPS",
            "MEASURE_MICRON", "MEASURE_MICROINCH", "MEASURE_THOUSANDTHINCH", "MEASURE_TENTHOUSANDTHINCH", "MEASURE_PIXEL" };

    private double m_distance = 1;
    private double m_measured;
    private String m_units = "";
    private final CTextField m_real = GUIFactory.createTextField();
    /**
     * Starts as the factor in use, so Cancel returns the unchanged factor.
     */
    private double m_calibrated = 1;

    public CalibrationDialog(VueFrame frame, String key) {
        super(frame, key);
        m_real.setColumns(12);
    }

    /** The calibration factor in use. */
    public void setDistance(double distance) {
        m_distance = distance;
        // Both change together so that Cancel keeps the old factor.
        m_calibrated = distance;
    }

    /** The measured value, in the units shown, before calibration. */
    public void setMeasuredDistance(double measured) {
        m_measured = measured;
    }

    /** The units of the values: the index of the measure dialog's units combo. */
    public void setCharacterUnits(int index) {
        String text = getResourceString(UNIT_KEYS[index]);
        // A missing unit text shows no unit.
        m_units = (text != null) ? text : "";
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        // The shown value is measured times factor: a measured 50 with factor 0.2 shows 10.
        panel.add(createLabeledField("ECAD_MEASURED_DISTANCE",
                GUIFactory.createLabel(formatNumber(m_measured * m_distance) + " " + m_units)));
        // Prefilled so that OK without an edit keeps the factor: 10 / 50 = 0.2.
        m_real.setText(formatNumber(m_measured * m_distance));
        panel.add(createLabeledField("DISTANCE", m_real));
        setContent(panel);
    }

    /** OK needs a positive real length. */
    protected void buttonPressed(int index) {
        if (index == 0) {
            try {
                double real = Util.parseDouble(m_real.getText());
                // A zero measured value would divide by zero, so it gives the same warning as a
                // bad number.
                if (real <= 0 || m_measured == 0)
                    throw new ParseException(m_real.getText(), 0);
                // For example, measured 50 and real 25 give 0.5, so the 50 then reads as 25.
                m_calibrated = real / m_measured;
            } catch (ParseException e) {
                showWarning("ASKPOSITIVEVALUE");
                return;
            }
        }
        // Buttons other than OK close without any check.
        super.buttonPressed(index);
    }

    /** The new calibration factor. */
    public double getCalibratedDistance() {
        return m_calibrated;
    }
}
