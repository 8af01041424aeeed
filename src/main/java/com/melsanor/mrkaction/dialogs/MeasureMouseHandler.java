package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.ShapeDrawTool;
import com.melsanor.vuebean.VueBean;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Point filter and mouse tool of the markup measure dialog. Each point given to the measure
 * markup being made snaps to the drawing geometry under it (point type 0; 1 for a free point) and
 * the points so far are measured by the dialog's current tab. A measurement starts again after
 * its last point: the second of a distance, the third of an arc or angle, a double or right click
 * for the others.
 */
public class MeasureMouseHandler extends ShapeDrawTool implements ColumnOwner {
	private final Vector points = new Vector();
	private boolean restart = true;
	private int type = 1;

	public MeasureMouseHandler(VueBean bean) {
		super(bean);
	}

	public PAN_CtlPoint filterPoint(PAN_CtlPoint p) {
		// hitTest takes client pixels; the coordinates are truncated to int.
		PAN_CtlPoint d = getVueBean().worldToClient(new PAN_CtlPoint(p));
		Pan2DHitInfo hit = hitTest(new Point((int) d.x, (int) d.y));
		// The point type follows this point: 0 when snapped to a hit, 1 when free.
		type = hit == null ? 1 : 0;
		if (hit != null)
			p = hit.getHitPoint();
		// The number of points that ends a measurement: 2 for lines, 3 for arcs and curves. For
		// other modes it is 0, so only a restart clears the points.
		int last = isLineMode() ? 2 : isArcMode() || isCurveMode() ? 3 : 0;
		// The point after the last one, or after a restart, begins a new measurement.
		if (restart || points.size() == last)
			points.removeAllElements();
		restart = false;
		points.addElement(new PAN_CtlPoint(p));
		if (getPropertiesEditor() != null)
			getPropertiesEditor().setTabData(points);
		return p;
	}

	public int getPointType() {
		return type;
	}

	public void mouseClicked(MouseEvent e) {
		// A double or right click only marks the end; the points are cleared when the next point
		// comes.
		if (e.getClickCount() > 1 || Util.isRightButtonPressed(e))
			restart = true;
		super.mouseClicked(e);
	}
}
