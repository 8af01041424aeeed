/*
 * Measures the shortest distance between two picked geometries. Each click hit-tests the 2D
 * drawing near the pointer and turns the top hit into a point outline: line ends, polyline
 * vertices or sampled arc points. The first outline waits in first until the second click. The two
 * outlines are then searched for their nearest pair of points, which goes to setData. reset drops
 * a half-done pick.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DArc;
import com.melsanor.core.Pan2DGeometry;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.Pan2DLine;
import com.melsanor.core.Pan2DPoly;
import com.melsanor.util.Maths;
import com.melsanor.vueaction.dialogs.HitTestTool;
import com.melsanor.vueaction.dialogs.MeasureDialog3;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Minimum distance tab of the markup measure dialog: two clicks pick two drawing geometries and
 * the tab shows the distance between their nearest points. It picks with its own mouse listener.
 */
public class MeasureDialogPage5 extends MeasureDialogPage1 {
	private final MouseListener picker = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			pick(e);
		}
	};
	/**
	 * Outline of the first pick, or null while waiting for it, so clicks alternate between storing
	 * and measuring.
	 */
	private Vector first;

	public MeasureDialogPage5(MeasureDialog3 dialog) {
		super(dialog, "DISTANCE", "DISTANCE_LABEL", null, 1, HitTestTool.MODE_LINE);
	}

	public MouseListener getMouseListener() {
		return picker;
	}

	protected double measure(Vector points) {
		return computeDistance(points);
	}

	private void pick(MouseEvent e) {
		PAN_CtlPoint at = getVueBean().clientToWorld(new PAN_CtlPoint(e.getX(), e.getY()));
		// The pick radius is the world length of five pixels at the current zoom, found by
		// converting a point five pixels to the right.
		double radius = at.distanceFrom(getVueBean().clientToWorld(new PAN_CtlPoint(e.getX() + 5, e.getY())));
		Pan2DHitInfo[] hits = getVueBean().getController().get2DController().hitTest(
				new PAN_Snap(at, radius, 0, 127, false));
		// A click on empty space is ignored and keeps any stored first pick.
		if (hits == null || hits.length == 0)
			return;
		Vector outline = outline(hits[0].getGeometry());
		if (first == null) {
			first = outline;
			return;
		}
		// After the measurement, first is cleared so the next click starts a new pair.
		setData(nearest(first, outline));
		first = null;
	}

	/** The points of the geometry's outline (arcs as short segments). */
	private static Vector outline(Pan2DGeometry g) {
		Vector v = new Vector();
		if (g instanceof Pan2DLine) {
			v.addElement(((Pan2DLine) g).getStartPoint());
			v.addElement(((Pan2DLine) g).getEndPoint());
		} else if (g instanceof Pan2DPoly) {
			Pan2DPoly p = (Pan2DPoly) g;
			for (int i = 0; i < p.npoints; i++)
				v.addElement(p.points[i]);
			// A closed polyline repeats its first vertex, so its closing edge is searched too.
			if (p.isClosed() && p.npoints > 0)
				v.addElement(p.points[0]);
		} else if (g instanceof Pan2DArc) {
			Pan2DArc a = (Pan2DArc) g;
			PAN_CtlPoint major = new PAN_CtlPoint(a.getMajorAxis()).scale(a.getRadius());
			PAN_CtlPoint minor = new PAN_CtlPoint(a.getMinorAxis()).scale(a.getRadius() * a.getRatio());
			// Without a start point the whole ellipse, 0 to 2π, is sampled.
			double start = 0, end = 2 * Math.PI;
			if (a.getStartPoint() != null) {
				start = angle(a, a.getStartPoint());
				end = angle(a, a.getEndPoint());
				// Adding 2π keeps the sweep going forward when the end wraps past the start. For
				// example, start 3π/2 and end π/2 become a sweep to 5π/2, a half turn.
				if (end <= start)
					end += 2 * Math.PI;
			}
			// Points are sampled every π/36, that is, every 5 degrees.
			for (Enumeration e = Maths.getArcPoints(a.getCenter(), major, minor, start, end, Math.PI / 36); e.hasMoreElements();)
				v.addElement(e.nextElement());
		}
		return v;
	}

	private static double angle(Pan2DArc a, PAN_CtlPoint p) {
		PAN_CtlPoint d = new PAN_CtlPoint(p).subtract(a.getCenter());
		// The minor-axis component is divided by the ratio to match the radius times ratio scaling
		// of the minor axis in outline.
		return Math.atan2(d.dot(a.getMinorAxis()) / a.getRatio(), d.dot(a.getMajorAxis()));
	}

	/** The nearest pair of points of the two outlines. */
	private static Vector nearest(Vector a, Vector b) {
		PAN_CtlPoint[] best = null;
		double min = Double.MAX_VALUE;
		// The search runs both ways, points of a against segments of b and then the reverse,
		// because the nearest pair may lie inside a segment of either outline.
		for (int k = 0; k < 2; k++) {
			Vector from = k == 0 ? a : b, to = k == 0 ? b : a;
			for (int i = 0; i < from.size(); i++) {
				PAN_CtlPoint p = (PAN_CtlPoint) from.elementAt(i);
				for (int j = 0; j < to.size(); j++) {
					PAN_CtlPoint q = closest(p, (PAN_CtlPoint) to.elementAt(j),
							(PAN_CtlPoint) to.elementAt(Math.min(j + 1, to.size() - 1)));
					double d = p.distanceFrom(q);
					if (d < min) {
						min = d;
						best = new PAN_CtlPoint[] { p, q };
					}
				}
			}
		}
		Vector v = new Vector();
		// The result is empty when either outline has no points.
		if (best != null) {
			v.addElement(best[0]);
			v.addElement(best[1]);
		}
		return v;
	}

	/** The point of the segment s-e nearest to p. */
	private static PAN_CtlPoint closest(PAN_CtlPoint p, PAN_CtlPoint s, PAN_CtlPoint e) {
		PAN_CtlPoint d = new PAN_CtlPoint(e).subtract(s);
		double len = d.dot(d);
		// The projection is clamped to [0,1] so the point stays on the segment, and a zero-length
		// segment gives s. For example, p=(2,1), s=(0,0), e=(4,0) gives t=8/16=0.5 and the point
		// (2,0).
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, new PAN_CtlPoint(p).subtract(s).dot(d) / len));
		return new PAN_CtlPoint(s).add(d, t);
	}

	protected void reset() {
		// Drops a half-finished first pick.
		first = null;
		super.reset();
	}
}
