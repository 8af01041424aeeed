/*
 * Records a hand-drawn line as a polyline. The first press seeds the control polygon, and each
 * drag with the left button down draws the new segment at once and appends the point. Releasing
 * the button finishes the entity, or aborts it when there is no segment.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.graphics2d.CGraphics2D;

import java.awt.event.InputEvent;

/** A line drawn by hand: every point of a drag. */
class MarkupFreeStyle extends MarkupPolyline {
	public MarkupFreeStyle() {
	}

	public MarkupFreeStyle(MarkupFreeStyle f) {
		super(f);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupFreeStyle(this);
	}

	public int getEntityType() {
		return 8;
	}

	public void addPoint(PAN_CtlPoint pt, int type, int flags) {
		// Only the press that starts the line adds a point; the drag supplies every later one.
		if (controlPolygon.npoints == 0)
			controlPolygon.addPoint(pt);
	}

	/** While the button is down each point extends the line. */
	public boolean movePoint(PAN_CtlPoint pt, int modifiers) {
		if (controlPolygon.npoints == 0 || (modifiers & InputEvent.BUTTON1_MASK) == 0)
			return false;
		CGraphics2D g = getCreationGraphics();
		try {
			g.drawLine(controlPolygon.points[controlPolygon.npoints - 1], pt);
		} finally {
			g.dispose();
		}
		controlPolygon.addPoint(pt);
		return true;
	}

	public boolean endMovePoint(PAN_CtlPoint pt, int modifiers) {
		// A press without a drag leaves one point, which makes no line, so the entity is aborted.
		if (controlPolygon.npoints >= 2)
			finish();
		else
			abort();
		return true;
	}

	public void endPoint(PAN_CtlPoint pt) {
		endMovePoint(pt, 0);
	}
}
