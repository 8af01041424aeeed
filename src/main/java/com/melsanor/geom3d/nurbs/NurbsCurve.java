package com.melsanor.geom3d.nurbs;

import com.melsanor.core.PAN_CtlPoint;

/**
 * A NURBS curve from control points, optional weights and knots without the two end knots (as many
 * as points + degree - 1); its domain runs from knot degree - 1 to knot points - 1.
 */
public class NurbsCurve {
    /** Steps per knot span when lengths are measured. */
    private static final int LENGTH_STEPS = 32;

    private final PAN_CtlPoint[] m_points;
    private final double[] m_weights;
    private final double[] m_knots;
    private final int m_degree;

    public NurbsCurve(PAN_CtlPoint[] points, double[] knots, double[] weights) {
        // The knot count fixes the degree: 4 points and 6 knots give degree 3.
        m_degree = knots.length - points.length + 1;
        if (m_degree < 1 || points.length <= m_degree || weights != null && weights.length < points.length)
            throw new IllegalArgumentException("Knot and point counts do not match");
        // The end knots are restored by repeating the first and last given knots, giving points +
        // degree + 1 knots.
        m_knots = new double[knots.length + 2];
        System.arraycopy(knots, 0, m_knots, 1, knots.length);
        m_knots[0] = knots[0];
        m_knots[m_knots.length - 1] = knots[knots.length - 1];
        // Equal neighbours are allowed; repeated knots make empty spans.
        for (int i = 1; i < m_knots.length; i++)
            if (m_knots[i] < m_knots[i - 1]) throw new IllegalArgumentException("Knots decrease");
        m_points = points;
        m_weights = weights;
    }

    public double getStart() {
        return m_knots[m_degree];
    }

    public double getEnd() {
        return m_knots[m_points.length];
    }

    /** Returns the number of knot spans of the domain, empty ones included. */
    int getSpanCount() {
        return m_points.length - m_degree;
    }

    /** Puts the point at parameter t in point (de Boor); scratch may be overwritten. */
    public PAN_CtlPoint evaluate(double t, PAN_CtlPoint scratch, PAN_CtlPoint point, NurbsWorkspace ws) {
        int d = m_degree;
        int k = d;
        while (k < m_points.length - 1 && t >= m_knots[k + 1]) k++;
        double[] v = ws.values(4 * (d + 1));
        for (int j = 0; j <= d; j++) {
            PAN_CtlPoint p = m_points[j + k - d];
            double w = m_weights == null ? 1.0 : m_weights[j + k - d];
            // Homogeneous form, xyz times weight plus the weight, so rational points blend
            // linearly.
            v[4 * j] = p.x * w;
            v[4 * j + 1] = p.y * w;
            v[4 * j + 2] = p.z * w;
            v[4 * j + 3] = w;
        }
        for (int r = 1; r <= d; r++)
            for (int j = d; j >= r; j--) {
                int i = j + k - d;
                double span = m_knots[i + d - r + 1] - m_knots[i];
                // An empty span from repeated knots takes weight 0 instead of dividing by zero.
                double a = span == 0.0 ? 0.0 : (t - m_knots[i]) / span;
                for (int c = 0; c < 4; c++) v[4 * j + c] = (1 - a) * v[4 * (j - 1) + c] + a * v[4 * j + c];
            }
        scratch.setPoint(v[4 * d], v[4 * d + 1], v[4 * d + 2]);
        // Dividing by the blended weight leaves homogeneous space.
        return point.setPoint(scratch.scale(1.0 / v[4 * d + 3]));
    }

    /** Returns the length of the curve over its domain. */
    public double getLength(NurbsWorkspace ws) {
        // MAX_VALUE is never reached, so the walk covers the whole domain and returns the total.
        return walk(Double.MAX_VALUE, new PAN_CtlPoint(), ws)[1];
    }

    /** Puts the point at the given length from the start in point and returns its parameter. */
    public double pointAtLength(PAN_CtlPoint point, NurbsWorkspace ws, double length) {
        double t = walk(length, new PAN_CtlPoint(), ws)[0];
        evaluate(t, new PAN_CtlPoint(), point, ws);
        return t;
    }

    /** Walks the domain in small chords until length; returns the parameter reached and the length walked. */
    private double[] walk(double length, PAN_CtlPoint p, NurbsWorkspace ws) {
        // 3 spans give 96 chords; empty spans count too.
        int steps = LENGTH_STEPS * getSpanCount();
        double t0 = getStart(), dt = (getEnd() - t0) / steps, walked = 0.0;
        PAN_CtlPoint q = evaluate(t0, new PAN_CtlPoint(), new PAN_CtlPoint(), ws);
        for (int i = 1; i <= steps; i++) {
            evaluate(t0 + i * dt, p, p, ws);
            double chord = p.distanceFrom(q);
            if (walked + chord >= length && chord > 0.0)
                return new double[] { t0 + (i - 1 + (length - walked) / chord) * dt, length };
            walked += chord;
            q.setPoint(p);
        }
        // A length past the curve stops at the end.
        return new double[] { getEnd(), walked };
    }
}
