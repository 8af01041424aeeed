/*
 * Models a circular arc from three control points (start, end, a point on the arc). getArcPolygon
 * fits a circle through them and samples the arc as a polyline. Drawing, hit testing, range reach
 * and bounds all work on that sampled polyline. setEntityBoundingRect rescales the control points
 * from the old bounds to the new ones.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.util.Maths;

/** A circular arc: start point, end point, then a point the arc passes through. */
class MarkupArc extends MarkupPolyline {
	/**
	 * Segments per arc, so the sampled polyline has 49 points including both ends.
	 */
	private static final int STEPS = 48;

	public MarkupArc() {
	}

	public MarkupArc(MarkupArc a) {
		super(a);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupArc(this);
	}

	public int getEntityType() {
		return 2;
	}

	protected int getMinPoints() {
		return 3;
	}

	/** The third point ends the arc. */
	public void addPoint(PAN_CtlPoint pt, int type, int flags) {
		// Once three points exist, a further add only moves the current point and ends creation.
		if (controlPolygon.npoints < 3) {
			super.addPoint(pt, type, flags);
		} else {
			movePoint(pt, flags);
			finish();
		}
	}

	/** The arc as a line of points (the chord while a point is missing). */
	PAN_CtlPolygon getArcPolygon() {
		PAN_CtlPoint[] p = controlPolygon.points;
		// Without a centre (fewer than three points, or none found), the chord of the first points
		// stands in.
		PAN_CtlPoint c = controlPolygon.npoints < 3 ? null : Maths.computeCircleCenter(p, null);
		if (c == null)
			return new PAN_CtlPolygon(p, Math.min(controlPolygon.npoints, 2));
		double a0 = Math.atan2(p[0].y - c.y, p[0].x - c.x), r = p[0].distanceFrom(c);
		// sweep is the counterclockwise angle from start to end, in [0, 2π).
		double sweep = norm(Math.atan2(p[1].y - c.y, p[1].x - c.x) - a0);
		// If the through point lies further counterclockwise than the end, the arc runs clockwise
		// instead: start 0, end π/2, through π gives sweep π/2 − 2π = −3π/2.
		if (norm(Math.atan2(p[2].y - c.y, p[2].x - c.x) - a0) > sweep)
			sweep -= 2 * Math.PI;
		PAN_CtlPolygon arc = new PAN_CtlPolygon(STEPS + 1);
		for (int i = 0; i <= STEPS; i++) {
			double a = a0 + sweep * i / STEPS;
			arc.addPoint(c.x + r * Math.cos(a), c.y + r * Math.sin(a));
		}
		return arc;
	}

	private static double norm(double a) {
		// atan2 differences lie in (−2π, 2π], so at most one 2π is added.
		while (a < 0)
			a += 2 * Math.PI;
		return a % (2 * Math.PI);
	}

	protected void drawShape(CGraphics2D g) {
		PAN_CtlPolygon arc = getArcPolygon();
		// A single point draws nothing; arrowheads follow the spec's arrow flags.
		if (arc.npoints > 1)
			g.drawPolyline(arc, null, entitySpec.getArrowEnd() > 0, entitySpec.getArrowStart() > 0,
					getArrowSize(g, entitySpec, getArrowScale()));
	}

	public boolean isEntityHit(PAN_CtlPoint pt) {
		return getArcPolygon().intersectsBorder(getHitRect(pt), false);
	}

	public PAN_CtlRange getEntityBoundingRect() {
		PAN_CtlPolygon arc = getArcPolygon();
		return arc.npoints == 0 ? null : new PAN_CtlRange(arc.getBounds());
	}

	public boolean isEntityReached(PAN_CtlRange range) {
		PAN_Rectangle r = getReachRect(range);
		return getArcPolygon().intersectsBorder(r, false);
	}

	public void setEntityBoundingRect(PAN_CtlRange range) {
		// With no points there are no old bounds, so nothing is changed.
		PAN_CtlRange old = getEntityBoundingRect();
		if (old != null)
			transformPoints(range, old);
	}
}
