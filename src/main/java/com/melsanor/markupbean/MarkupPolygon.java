/*
 * Closed outline of at least three points, entity type 6. Line types other than 6 and 7 use the
 * polyline drawing; those two paint any fill over the control polygon, then stroke the outline
 * from bumpedOutline.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.graphics2d.CGraphics2D;

import java.awt.geom.GeneralPath;

/** A closed outline, may be filled; line type 6 draws it as a cloud, 7 as a saw. */
class MarkupPolygon extends MarkupPolyline {
	/** Bump size of the cloud and saw outlines, device pixels. */
	private static final double BUMP = 10;

	public MarkupPolygon() {
	}

	public MarkupPolygon(MarkupPolygon p) {
		super(p);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupPolygon(this);
	}

	public int getEntityType() {
		return 6;
	}

	protected boolean isClosed() {
		return true;
	}

	protected int getMinPoints() {
		return 3;
	}

	protected void drawShape(CGraphics2D g) {
		int type = entitySpec.getLineType();
		// With fewer than two points there is no edge to bump.
		if (type != 6 && type != 7 || controlPolygon.npoints < 2) {
			super.drawShape(g);
			return;
		}
		if (isFilled() && !isOutlineOnly()) {
			// Fill type 2 fills in XOR mode; the color and mode read here are restored after the
			// fill.
			java.awt.Color c = g.getColor();
			boolean xor = g.isXORMode();
			if (getFillType() == 2)
				g.setXORMode();
			g.setColor(getFillColor());
			g.fill(controlPolygon);
			g.setColor(c);
			g.setMode(xor);
		}
		// Dividing by the scale keeps bumps BUMP device pixels long: at scale 2 the size is 10 / 2
		// = 5.
		g.draw(bumpedOutline(closedOutline(), BUMP / g.getScale(), type == 6));
	}

	/** The outline with outward bumps about size long: arcs (cloud) or teeth (saw). */
	static GeneralPath bumpedOutline(PAN_CtlPolygon p, double size, boolean arcs) {
		double area = 0;
		for (int i = 0; i + 1 < p.npoints; i++)
			area += p.points[i].x * p.points[i + 1].y - p.points[i + 1].x * p.points[i].y;
		// The sum is twice the signed area of the points in order; its sign gives the winding, and
		// side flips the edge normals to match.
		double side = area > 0 ? -1 : 1;
		GeneralPath path = new GeneralPath();
		path.moveTo((float) p.points[0].x, (float) p.points[0].y);
		for (int i = 0; i + 1 < p.npoints; i++) {
			PAN_CtlPoint a = p.points[i], b = p.points[i + 1];
			double dx = b.x - a.x, dy = b.y - a.y, len = Math.hypot(dx, dy);
			// At least one bump per edge, each about 2 × size long: an edge of 100 with size 10
			// gets round(5) = 5.
			int n = (int) Math.max(1, Math.round(len / (2 * size)));
			// A zero-length edge gets a zero normal instead of dividing by zero; the height is 0.6
			// of a bump, 12 for bumps 20 long.
			double nx = len == 0 ? 0 : side * dy / len, ny = len == 0 ? 0 : -side * dx / len, h = len / n * 0.6;
			for (int k = 0; k < n; k++) {
				double mx = a.x + dx * (k + 0.5) / n + nx * h, my = a.y + dy * (k + 0.5) / n + ny * h;
				float ex = (float) (a.x + dx * (k + 1) / n), ey = (float) (a.y + dy * (k + 1) / n);
				if (arcs) {
					path.quadTo((float) mx, (float) my, ex, ey);
				} else {
					path.lineTo((float) mx, (float) my);
					path.lineTo(ex, ey);
				}
			}
		}
		return path;
	}
}
