package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DGeometry;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Profile;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A tab of the measure dialog. It gets the points the measure tool (its strategy) collects,
 * in world coordinates, and shows what they measure in the units chosen in its units combo. A
 * calibration factor (the distance, 1 by default) scales the values shown.
 */
public abstract class MeasureDialogBase implements ActionListener {

    /**
     * UNIT_KEYS and UNIT_CODES are parallel, and the combo index is the index into both. Add a
     * unit to both at the same position.
     */
    private static final String[] UNIT_KEYS = { "MEASURE_INCH", "MEASURE_FOOT", "MEASURE_YARD", "MEASURE_MILE",
            "MEASURE_MM", "MEASURE_CMETER", "MEASURE_DMETER", "MEASURE_METER", "MEASURE_KMETER", "MEASURE_TWIPS",
            "MEASURE_MICRON", "MEASURE_MICROINCH", "MEASURE_THOUSANDTHINCH", "MEASURE_TENTHOUSANDTHINCH", "MEASURE_PIXEL" };
    /** The unit code (Util.getConversionFactor) of each entry of UNIT_KEYS. */
    private static final int[] UNIT_CODES = { 1, 9, 10, 11, 2, 5, 6, 7, 8, 4, 14, 15, 12, 13, 0 };

    private final VueBasicDialog m_dialog;
    private CPanel m_panel;
    private CComboBox m_units;
    /**
     * 1 is the code of the first entry, MEASURE_INCH.
     */
    private int m_unit = 1;
    /**
     * 1 means uncalibrated: values are shown unscaled.
     */
    private double m_distance = 1;
    private boolean m_active;
    private Pan2DGeometry m_geometry;

    protected MeasureDialogBase(VueBasicDialog dialog) {
        m_dialog = dialog;
    }

    /** Builds the tab. */
    protected void initialize() {
        m_panel = buildPanel();
        m_panel.setName(getName());
    }

    protected abstract CPanel buildPanel();

    /** The title of the tab. */
    public abstract String getName();

    /** Shows what the points (world coordinates) measure. */
    public abstract void updateMeasurement(Vector points);

    public CPanel getPanel() {
        return m_panel;
    }

    public String getString(String key) {
        return m_dialog.getResourceString(key);
    }

    public String formatNumber(double value) {
        return m_dialog.formatNumber(value);
    }

    public VueFrame getFrame() {
        return m_dialog.getFrame();
    }

    public VueBean getVueBean() {
        return m_dialog.getVueBean();
    }

    protected CLabel createLocalizedLabel(String key) {
        return m_dialog.createLabel(key);
    }

    protected CButton createLocalizedButton(String key) {
        return m_dialog.createButton(key);
    }

    /** The combo of the length units, entry index selected. */
    protected CComboBox createUnitsCombo(int index) {
        m_units = GUIFactory.createComboBox();
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            String text = getString(UNIT_KEYS[i]);
            // A key with no resource text is shown as the key itself.
            m_units.addItem((text != null) ? text : UNIT_KEYS[i]);
        }
        // index must be 0..14, or UNIT_CODES[index] throws. The listener is added after the
        // selection, so the first selection neither rescales nor stores a unit.
        m_units.setSelectedIndex(index);
        m_unit = UNIT_CODES[index];
        m_units.addActionListener(this);
        return m_units;
    }

    /** The profile keeping the measure settings. */
    protected Profile getDataStore() {
        return getFrame().getProfile2();
    }

    protected String getStoreSection() {
        return "Measure";
    }

    /** The tool collecting the points; null without one. */
    protected ShapeDrawTool getStrategy() {
        return (m_dialog instanceof MeasureDialog3) ? ((MeasureDialog3) m_dialog).getCallback() : null;
    }

    /** The drawing mode (HitTestTool.MODE_) the tool uses for this tab. */
    protected int getMode() {
        return HitTestTool.MODE_LINE;
    }

    /** A new unit (code) was chosen; the stored unit changes with it. */
    public void actionPerformed(ActionEvent e) {
        // An index of -1 (no selection) is ignored.
        if (e.getSource() == m_units && m_units.getSelectedIndex() >= 0) {
            int unit = UNIT_CODES[m_units.getSelectedIndex()];
            if (unit != m_unit) {
                double dpi = dpi();
                // The factor is new over old. For example, an old factor of 2 and a new one of 6
                // multiply the shown values by 3. The same dpi is passed to both.
                scale(Util.getConversionFactor(unit, dpi) / Util.getConversionFactor(m_unit, dpi));
                m_unit = unit;
                // Stored as LengthUnit in the Measure section; setData(points, false) reads it
                // back.
                getDataStore().addInteger(getStoreSection(), "LengthUnit", unit);
            }
        }
    }

    /** The values shown change to other units: multiplied by factor. */
    protected void scale(double factor) {
    }

    private double dpi() {
        PAN_CtlFileInfo info = getVueBean().getFileInfo();
        // Gives 0 without file info or an insertion dpi. Only the x dpi is used.
        return (info != null && info.getInsertion().dpi != null) ? info.getInsertion().dpi.x : 0;
    }

    public int getUnits() {
        return m_unit;
    }

    /** Selects the unit (code); unknown codes are ignored. */
    public void setUnits(int unit) {
        // m_unit is set before the combo changes, so if the combo fires, actionPerformed finds the
        // unit unchanged and neither rescales nor stores it.
        for (int i = 0; i < UNIT_CODES.length; i++) {
            if (UNIT_CODES[i] == unit) {
                m_unit = unit;
                if (m_units != null)
                    m_units.setSelectedIndex(i);
            }
        }
    }

    /** The calibration factor. */
    public double getDistance() {
        return m_distance;
    }

    public void setDistance(double distance) {
        m_distance = distance;
    }

    /** A length (area: true, an area) measured in the chosen units, calibrated. */
    protected double convertValue(boolean area, double value) {
        // Areas scale by the square of the factor. With distance 2, a length of 3 shows 6 and an
        // area of 3 shows 12.
        return area ? value * m_distance * m_distance : value * m_distance;
    }

    /** The size of a file unit in world coordinates (the insertion scale). */
    protected PAN_CtlPoint getPageSize() {
        PAN_CtlPoint scale = getVueBean().getFileInfo().getInsertion().scale;
        // A zero scale is taken as 1, so length() never divides by zero.
        return new PAN_CtlPoint(scale.x != 0 ? scale.x : 1, scale.y != 0 ? scale.y : 1);
    }

    private double length(PAN_CtlPoint a, PAN_CtlPoint b) {
        PAN_CtlPoint size = getPageSize();
        // Each axis is divided by its own scale. With scale (2, 4) and a world step of (6, 8), the
        // step is (3, 2) and the length is sqrt(13), about 3.61.
        double dx = (b.x - a.x) / size.x;
        double dy = (b.y - a.y) / size.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Distance in file units from the first point to the last. */
    protected double computeDistance(Vector points) {
        // Only the end points count: (0,0), (3,0), (3,4) at scale 1 gives 5 here and 7 for the
        // cumulative length.
        return (points.size() < 2) ? 0 : length((PAN_CtlPoint) points.firstElement(), (PAN_CtlPoint) points.lastElement());
    }

    /** Length in file units of the line through the points. */
    protected double computeCumulativeDistance(Vector points) {
        double length = 0;
        // i + 1 < size keeps the pair in range; zero or one point gives 0.
        for (int i = 0; i + 1 < points.size(); i++)
            length += length((PAN_CtlPoint) points.elementAt(i), (PAN_CtlPoint) points.elementAt(i + 1));
        return length;
    }

    public void setData(Vector points) {
        setData(points, true);
    }

    /** New points; without preserveUnits the stored unit is chosen again. */
    public void setData(Vector points, boolean preserveUnits) {
        if (!preserveUnits)
            setUnits(getDataStore().getInteger(getStoreSection(), "LengthUnit", m_unit));
        updateMeasurement(points);
    }

    public void setGeometry(Pan2DGeometry geometry) {
        m_geometry = geometry;
    }

    public Pan2DGeometry getGeometry() {
        return m_geometry;
    }

    /** The tab shows (true) or hides; a shown tab sets the tool's drawing mode. */
    public void setActive(boolean active) {
        m_active = active;
        // The mode is set only on showing. Without a MeasureDialog3 or its tool there is nothing
        // to set.
        if (active && getStrategy() != null)
            getStrategy().setMode(getMode());
    }

    public boolean isActive() {
        return m_active;
    }

    /** Clears the measurement. */
    protected void reset() {
        m_geometry = null;
    }

    public void setReset(boolean reset) {
        if (reset)
            reset();
    }

    /** The dialog's Reset button: the measurement and the shape being drawn are dropped. */
    public void apply() {
        reset();
        // The shape is aborted only here; cleanup resets without touching the tool.
        if (getStrategy() != null)
            getStrategy().abortShape();
    }

    /** The dialog closes. */
    public void cleanup() {
        reset();
    }
}
