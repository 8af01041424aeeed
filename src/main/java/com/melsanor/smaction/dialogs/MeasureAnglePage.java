/*
 * Measures the angle at the second of three picked points. The page takes up to three entities and
 * counts as measured only when all three are picked. measure builds the vectors from the vertex to
 * the first and third points and shows Maths.getAngle of them in the angle field, while draw joins
 * the picked points with a polyline.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.smaction.dialogs.units.UnitTextField;
import com.melsanor.util.Maths;

import java.awt.Graphics;

/** Angle at the second of three picked points, between the lines to the first and the third. */
public class MeasureAnglePage extends MeasurePage {
    private final UnitTextField m_angle;

    public MeasureAnglePage(VueBasicDialog dialog) {
        super(dialog);
        addUnits(getPanel(), 0);
        m_angle = addField(getPanel(), "ANGLE", 0);
    }

    public String getTitle() {
        return getString("ANGLE");
    }

    public short[] getCurrentTypes() {
        return new short[] { 0, 1, 2, 3, 4 };
    }

    protected int getEntityLimit() {
        return 3;
    }

    public boolean isMeasurementPerformed() {
        return getEntityCount() == 3;
    }

    /** The three points of the angle (the vertex second), null until measured. */
    public PAN_CtlPoint[] getAnglePoints() {
        if (!isMeasurementPerformed())
            return null;
        // Each point is its entity's start point, so the order of picking decides which point is
        // the vertex.
        return new PAN_CtlPoint[] { getEntity(0).getStartPoint(), getEntity(1).getStartPoint(), getEntity(2).getStartPoint() };
    }

    protected void measure() {
        PAN_CtlPoint[] p = getAnglePoints();
        // Vectors are built on copies of the points; points (1,0,0), (0,0,0), (0,1,0) give (1,0,0)
        // and (0,1,0) from the vertex.
        show(m_angle, Maths.getAngle(new PAN_CtlPoint(p[0]).subtract(p[1]), new PAN_CtlPoint(p[2]).subtract(p[1])));
        super.measure();
    }

    public void clear(boolean flag) {
        super.clear(flag);
        m_angle.clear();
    }

    public void draw(Graphics g) {
        super.draw(g);
        drawPolyline(g, getPoints());
    }
}
