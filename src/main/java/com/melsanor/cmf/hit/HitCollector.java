package com.melsanor.cmf.hit;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.FlagRecord;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Pan2DArc;
import com.melsanor.core.Pan2DGeometry;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.Pan2DLine;
import com.melsanor.core.Pan2DPoint;
import com.melsanor.core.Pan2DPoly;
import com.melsanor.core.Pan2DPolyPolygon;
import com.melsanor.core.Pan2DRectangle;
import com.melsanor.core.Pan2DTextBBox;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.util.Maths;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Tests record geometry (in the record's own space) against a target point and keeps the hit:
 * the geometry on the page and, when snapping, the nearest point of it.
 */
public class HitCollector {
    /**
     * Two degrees per step, so a full ellipse becomes about 180 points.
     */
    private static final double ARC_STEP = Math.PI / 90;

    private final RenderContext m_context;
    private StyleRecord2 m_style;
    private FlagRecord m_flags;
    private Transform2D m_transform;
    private PAN_CtlPoint m_target;
    private double m_tolerance;
    private boolean m_nearestOnly;
    private boolean m_snap;
    private double m_distance;
    private final PAN_CtlPoint m_near = new PAN_CtlPoint();
    private Pan2DHitInfo m_hit;

    HitCollector(HitContext hc, RenderContext context) {
        m_context = context;
    }

    void setStyle(StyleRecord2 style) {
        m_style = style;
    }

    void setFlags(FlagRecord flags) {
        m_flags = flags;
    }

    /** The map of the record's space to the page, or null. */
    void setTransform(Transform2D t) {
        m_transform = t;
    }

    /**
     * Starts a test at p within tolerance (widened by half a line width that is not a minimum);
     * hit mode 0 stops at the first record hit; snap asks for hit points.
     */
    void setTarget(PAN_CtlPoint p, double tolerance, int hitMode, int geometryMask, boolean snap) {
        m_target = p;
        m_tolerance = tolerance;
        // Widened only when the width flag is not active: width 0.4 adds 0.2.
        if (m_flags != null && !m_flags.isActive()) m_tolerance += m_flags.getValue() * 0.5;
        m_nearestOnly = hitMode == 0;
        m_snap = snap;
        // Clears the previous hit, so getHitInfo reports this test only.
        m_hit = null;
    }

    boolean isNearestOnly() {
        return m_nearestOnly;
    }

    /** The hit of the last test, or null. */
    Pan2DHitInfo getHitInfo() {
        return m_hit;
    }

    public void hitLine(PAN_CtlPoint a, PAN_CtlPoint b) {
        // Two points, open: one segment.
        if (near(new PAN_CtlPoint[] {a, b}, 0, 2, false)) {
            PAN_CtlPoint start = toPage(a);
            report(new Pan2DLine(start, toPage(b).subtract(start), (byte) 0), m_near);
        }
    }

    /** A polyline, or a polygon when closed (hit inside too when the style fills). */
    public void hitPolygon(PAN_CtlPolygon p, boolean closed) {
        // near must run first so m_distance is set even when the inside test is skipped. Inside
        // counts only when the outline was missed.
        boolean in = !near(p.points, 0, p.npoints, closed) && closed && isFilled() && p.contains(m_target);
        if (m_distance <= m_tolerance || in) {
            // An inside hit reports the target itself; an outline hit reports the nearest point.
            report(new Pan2DPoly(toPage(p).points, p.npoints, closed), in ? m_target : m_near);
        }
    }

    public void hitRect(PAN_Rectangle r) {
        PAN_CtlPolygon p = r.to2DPolygon(null);
        // A rectangle is always closed with its 4 corners.
        boolean in = !near(p.points, 0, 4, true) && isFilled() && r.contains(m_target);
        if (m_distance <= m_tolerance || in) {
            report(new Pan2DRectangle(toPage(p).getBounds()), in ? m_target : m_near);
        }
    }

    /**
     * An elliptic arc (axes as vectors, angles in radians from the major axis); arc type 1 closes
     * it by a chord, 2 through the center.
     */
    public void hitArc(PAN_CtlPoint center, PAN_CtlPoint major, PAN_CtlPoint minor, double start,
            double sweep, int arcType) {
        PAN_CtlPolygon p = new PAN_CtlPolygon();
        Enumeration e = Maths.getArcPoints(center, major, minor, start, start + sweep, ARC_STEP);
        while (e.hasMoreElements()) {
            p.addPoint((PAN_CtlPoint) e.nextElement());
        }
        // A pie (type 2) adds the center, so the last arc point is then at npoints-2.
        if (arcType == 2) p.addPoint(center);
        boolean closed = arcType != 0;
        boolean in = !near(p.points, 0, p.npoints, closed) && closed && isFilled() && p.contains(m_target);
        if (m_distance <= m_tolerance || in) {
            // A sweep of 2π or more is a full ellipse, so it gets no end points.
            boolean full = Math.abs(sweep) >= 2 * Math.PI;
            PAN_CtlPoint c = toPage(center);
            PAN_CtlPoint a = toPage(new PAN_CtlPoint(center).translate(major)).subtract(c);
            PAN_CtlPoint b = toPage(new PAN_CtlPoint(center).translate(minor)).subtract(c);
            // Radius is the major axis length and ratio minor over major: page axes of 4 and 2
            // give 4 and 0.5.
            report(new Pan2DArc(c, a, b, a.norm(), b.norm() / a.norm(), full ? null : toPage(p.points[0]),
                    full ? null : toPage(p.points[arcType == 2 ? p.npoints - 2 : p.npoints - 1])), in ? m_target : m_near);
        }
    }

    /** The nearest of the points. */
    public void hitPoints(PAN_CtlPolygon p) {
        // Only the points themselves count, not segments between them.
        m_distance = Double.MAX_VALUE;
        for (int i = 0; i < p.npoints; i++) {
            double d = p.points[i].distanceFrom(m_target);
            if (d < m_distance) {
                m_distance = d;
                m_near.setPoint(p.points[i]);
            }
        }
        if (m_distance <= m_tolerance) report(new Pan2DPoint(toPage(m_near)), m_near);
    }

    /** A text box, hit on its outline or inside. */
    public void hitText(PAN_CtlPolygon box) {
        // Text is hit inside whether or not the style fills.
        boolean in = !near(box.points, 0, box.npoints, true) && box.contains(m_target);
        if (m_distance <= m_tolerance || in) {
            report(new Pan2DTextBBox(toPage(box)), in ? m_target : m_near);
        }
    }

    /** Closed polygons of counts[i] points each, taken from points in turn. */
    public void hitPolyPolygon(int[] counts, PAN_CtlPoint[] points) {
        double best = Double.MAX_VALUE;
        PAN_CtlPoint nearest = new PAN_CtlPoint();
        boolean in = false;
        Pan2DPoly[] polys = new Pan2DPoly[counts.length];
        for (int i = 0, first = 0; i < counts.length; first += counts[i++]) {
            // Keeps the nearest outline point across all rings.
            if (near(points, first, counts[i], true) && m_distance < best) {
                best = m_distance;
                nearest.setPoint(m_near);
            }
            PAN_CtlPolygon p = new PAN_CtlPolygon(Arrays.copyOfRange(points, first, first + counts[i]), counts[i]);
            in ^= p.contains(m_target);
            polys[i] = new Pan2DPoly(toPage(p).points, counts[i], true);
        }
        in &= best > m_tolerance && isFilled();
        if (best <= m_tolerance || in) report(new Pan2DPolyPolygon(polys), in ? m_target : nearest);
    }

    /** An area hit anywhere inside (or within the tolerance of) r. */
    public void hitArea(PAN_Rectangle r) {
        PAN_Rectangle grown = new PAN_Rectangle(r);
        grown.expand(m_tolerance);
        // Tolerance grows the area on every side; the hit point is the target itself.
        if (grown.contains(m_target)) report(new Pan2DRectangle(toPage(r.to2DPolygon(null)).getBounds()), m_target);
    }

    /** True when the style fills shapes and the view shows fills. */
    private boolean isFilled() {
        // A right index of -1 means the style does not fill.
        return m_style != null && m_style.getRightIndex() != -1 && m_context.isFillEnabled();
    }

    /**
     * Finds the point of the n-point line from points[first] (closed: back to the first point)
     * nearest the target into m_near and its distance into m_distance; true within the tolerance.
     */
    private boolean near(PAN_CtlPoint[] points, int first, int n, boolean closed) {
        m_distance = Double.MAX_VALUE;
        PAN_CtlPoint t = m_target;
        for (int i = 0; i < n; i++) {
            PAN_CtlPoint a = points[first + i];
            // The last segment goes back to the first point when closed; when open it repeats the
            // last point and has zero length.
            PAN_CtlPoint b = points[first + (i + 1 < n ? i + 1 : closed ? 0 : i)];
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double len = dx * dx + dy * dy;
            // u is the projection onto the segment, clamped to 0-1. Example: a (0,0), b (10,0),
            // target (4,3) gives u 0.4 and distance 3.
            double u = len == 0 ? 0 : Math.max(0, Math.min(1, ((t.x - a.x) * dx + (t.y - a.y) * dy) / len));
            double d = Math.hypot(a.x + u * dx - t.x, a.y + u * dy - t.y);
            if (d < m_distance) {
                m_distance = d;
                m_near.setPoint(a.x + u * dx, a.y + u * dy);
            }
        }
        return m_distance <= m_tolerance;
    }

    private PAN_CtlPoint toPage(PAN_CtlPoint p) {
        return m_transform == null ? new PAN_CtlPoint(p) : m_transform.transform(p, null);
    }

    private PAN_CtlPolygon toPage(PAN_CtlPolygon p) {
        return m_transform == null ? new PAN_CtlPolygon(p) : m_transform.transform(p, null);
    }

    private void report(Pan2DGeometry geometry, PAN_CtlPoint at) {
        // The hit point is given, in page space, only when snapping.
        m_hit = new Pan2DHitInfo(geometry, m_snap ? toPage(at) : null);
    }
}
