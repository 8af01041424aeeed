package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** A straight line: two clicks, or a drag. */
class MarkupLine extends MarkupPolyline {
	public MarkupLine() {
	}

	public MarkupLine(MarkupLine l) {
		super(l);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupLine(this);
	}

	public int getEntityType() {
		return 1;
	}

	/** The second point ends the line. */
	public void addPoint(PAN_CtlPoint pt, int type, int flags) {
		// The first click adds the point and the point that follows the mouse, so the count is 2
		// from then on.
		if (controlPolygon.npoints < 2) {
			super.addPoint(pt, type, flags);
		} else if (!controlPolygon.points[0].equals(pt)) {
			movePoint(pt, flags);
			finish();
		}
	}
}
