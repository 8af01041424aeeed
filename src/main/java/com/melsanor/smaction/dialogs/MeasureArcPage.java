/*
 * Fits a circle through the start points of three picked entities and shows its radius, its length
 * and its sweep angle. measure keeps the centre from Maths.computeCircleCenter and builds an
 * ArcGeometry from copies of the points. When no centre is found or the points are rejected, m_arc
 * stays null and the page is marked failed. textValueChanged refills the three fields from m_arc,
 * and draw paints the arc when there is one.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.smaction.dialogs.units.UnitTextField;
import com.melsanor.util.Maths;

import java.awt.Graphics;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Arc through three picked points (start, a point between, end): its radius, length and angle;
 * the arc is drawn in the view.
 */
public class MeasureArcPage extends MeasurePage implements TextListener {
    private final UnitTextField m_radius;
    private final UnitTextField m_length;
    private final UnitTextField m_angle;
    private PAN_CtlPoint m_centre;
    private ArcGeometry m_arc;

    public MeasureArcPage(VueBasicDialog dialog) {
        super(dialog);
        // The first units control sets the units of radius and length; the second, for the angle,
        // gets no listener.
        addUnits(getPanel(), 1).addActionListener(new MeasureArcActionListener(this));
        m_radius = addField(getPanel(), "RADIUS", 1);
        m_length = addField(getPanel(), "LENGTH", 1);
        addUnits(getPanel(), 0);
        m_angle = addField(getPanel(), "ANGLE", 0);
    }

    public String getTitle() {
        return getString("ARC");
    }

    protected int getEntityLimit() {
        return 3;
    }

    public boolean isMeasurementPerformed() {
        return getEntityCount() == 3;
    }

    protected void measure() {
        PAN_CtlPoint[] points = new PAN_CtlPoint[3];
        for (int i = 0; i < 3; i++)
            points[i] = new PAN_CtlPoint(getEntity(i).getStartPoint());
        // A null centre skips ArcGeometry entirely and fails the measurement.
        m_centre = Maths.computeCircleCenter(points, null);
        try {
            m_arc = m_centre == null ? null : new ArcGeometry(this, points);
        } catch (IllegalArgumentException e) {
            m_arc = null;
        }
        setFailed(m_arc == null);
        // Called with null to fill the fields from the new arc; when m_arc is null it returns
        // without touching them.
        textValueChanged(null);
        super.measure();
    }

    /** Shows the values of the arc again. */
    public void textValueChanged(TextEvent e) {
        if (m_arc == null)
            return;
        show(m_radius, m_arc.getRadius());
        // Length is radius times sweep: radius 2 and sweep 0.5 give 1.0.
        show(m_length, m_arc.getRadius() * m_arc.getSweepAngle());
        show(m_angle, m_arc.getSweepAngle());
    }

    public void clear(boolean flag) {
        super.clear(flag);
        // Reset so draw and textValueChanged stop using the old arc.
        m_arc = null;
        m_radius.clear();
        m_length.clear();
        m_angle.clear();
    }

    public void draw(Graphics g) {
        super.draw(g);
        if (m_arc != null)
            m_arc.draw(g);
    }

    /**
     * The centre from the last measure, null when no circle was found or nothing has been measured
     * yet.
     */
    static PAN_CtlPoint getArcCenter(MeasureArcPage page) {
        return page.m_centre;
    }

    static TextListener getTextListener(MeasureArcPage page) {
        return page;
    }
}
