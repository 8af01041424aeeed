/*
 * Reads an arc as a center, a normal, a start point and a sweep, and turns it into points from
 * Maths.getArcPointsFromParams spaced PI/18 apart. It keeps those points and the arc length, which
 * the getters and accept then serve.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Maths;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A circular arc: after the base data, point center, point normal, point start (on the arc) and
 * double sweep in radians, counter-clockwise about the normal; kept as points about 10 degrees apart.
 */
public class ArcPrimitive extends Primitive {
    private PAN_CtlPoint[] m_points = new PAN_CtlPoint[0];
    private double m_length = 0.0;

    public ArcPrimitive() {
    }

    public ArcPrimitive(ArcPrimitive arc) {
        super(arc);
        // The copy shares the point array of the source.
        m_points = arc.m_points;
        m_length = arc.m_length;
    }

    public Primitive copy() {
        return new ArcPrimitive(this);
    }

    public boolean load(ConvertedInputStream in) throws IOException {
        if (!super.load(in)) return false;
        PAN_CtlPoint center = in.readPoint();
        PAN_CtlPoint normal = in.readPoint().normalize();
        // Radius vector from the center to the start point; its norm is the radius.
        PAN_CtlPoint major = in.readPoint().subtract(center);
        double sweep = in.readDouble();
        // normal x major lies in the arc plane, perpendicular to major, so sampling from angle 0
        // to sweep runs counter-clockwise about the normal.
        Enumeration e = Maths.getArcPointsFromParams(center, major, normal.cross(major), 0.0, sweep, Math.PI / 18.0);
        Vector points = new Vector();
        while (e.hasMoreElements()) points.addElement(e.nextElement());
        m_points = new PAN_CtlPoint[points.size()];
        points.copyInto(m_points);
        // For example, radius 2 with a sweep of -PI gives 2*PI, because the sign only sets the
        // direction.
        m_length = major.norm() * Math.abs(sweep);
        return true;
    }

    public int getPrimitiveType() {
        return 4;
    }

    public int getPointCount() {
        return m_points.length;
    }

    public PAN_CtlPoint[] getPoints() {
        return m_points;
    }

    public double getArcLength() {
        return m_length;
    }

    public void accept(PmiVisitor visitor) {
        visitor.visit(this);
    }
}
