package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.smaction.dialogs.units.UnitTextField;

import java.awt.Graphics;

/**
 * Distance between two picked points, and along X, Y and Z. With the fixed position box the
 * first point stays for the next measures.
 */
public class MeasureDistancePage extends MeasurePage {
    /**
     * The order matches the values in measure: distance, then X, Y, Z.
     */
    private final UnitTextField[] m_fields = new UnitTextField[4];
    private final CCheckBox m_fixed = createCheckBox("FIXED_POSITION");

    public MeasureDistancePage(VueBasicDialog dialog) {
        super(dialog);
        addUnits(getPanel(), 1);
        String[] keys = { "DISTANCE", "X", "Y", "Z" };
        for (int i = 0; i < keys.length; i++)
            m_fields[i] = addField(getPanel(), keys[i], 1);
        getPanel().add(m_fixed);
    }

    public String getTitle() {
        return getString("DISTANCE");
    }

    protected int getEntityLimit() {
        return 2;
    }

    public boolean isMeasurementPerformed() {
        return getEntityCount() == 2;
    }

    public boolean isFixedPosition() {
        return m_fixed.isSelected();
    }

    /** With a fixed position, a new second point replaces the last one. */
    public int addEntity(EntityPoints points, boolean undo) {
        // Removing the second point keeps the count under the limit of 2, so super.addEntity does
        // not clear the first.
        if (isFixedPosition() && getEntityCount() == 2)
            removeEntity(1);
        return super.addEntity(points, undo);
    }

    protected void measure() {
        PAN_CtlPoint d = new PAN_CtlPoint(getEntity(1).getStartPoint()).subtract(getEntity(0).getStartPoint());
        // Axis parts are absolute: from (1,5,0) to (4,1,0) the fields show 5, 3, 4 and 0.
        double[] values = { d.norm(), Math.abs(d.x), Math.abs(d.y), Math.abs(d.z) };
        for (int i = 0; i < values.length; i++)
            show(m_fields[i], values[i]);
        super.measure();
    }

    public void clear(boolean flag) {
        super.clear(flag);
        for (int i = 0; i < m_fields.length; i++)
            m_fields[i].clear();
    }

    /** Drops the points; with a fixed position the first one stays unless all. */
    public void clear(boolean flag, boolean all) {
        // Otherwise only entity 0 stays, and the value fields keep their text.
        if (all || !isFixedPosition())
            clear(flag);
        else
            while (getEntityCount() > 1)
                removeEntity(getEntityCount() - 1);
    }

    public void draw(Graphics g) {
        super.draw(g);
        drawPolyline(g, getPoints());
    }
}
