/*
 * Lets the user drag a rectangle on the performer and reports drawing information for whatever
 * lies inside it. A left press records the start point and each drag redraws an XOR rubber band.
 * On release the band is erased and the rectangle is converted to world coordinates and clipped to
 * the page. The result then appears in a read-only entity dialog, or a no-entities message is
 * shown instead. A right release removes the handler's listeners and returns the owner to idle.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.EntityInfoDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class RegionSelectMouseHandler implements MouseListener, MouseMotionListener {
	private final VueActionViewDrawingInfo info;

	/**
	 * Points are relative to the performer; lastPoint is the end of the rubber band currently on
	 * screen.
	 */
	private boolean dragging;
	private Point startPoint;
	private Point lastPoint;

	private RegionSelectMouseHandler(VueActionViewDrawingInfo info) {
		this.info = info;
		dragging = false;
		startPoint = null;
		lastPoint = null;
	}

	public void mousePressed(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}

		if (!info.isOnPerformer(e)) {
			return;
		}

		if (Util.isLeftButtonPressed(e)) {
			// record start of drag
			startPoint = info.getRelativeToPerformer(e);
			lastPoint = startPoint;
			dragging = true;
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}

		if (!info.isOnPerformer(e)) {
			return;
		}

		if (Util.isRightButtonPressed(e)) {
			// clean up
			VueActionViewDrawingInfo.removeListeners(info, VueActionViewDrawingInfo.getListener(info),
				VueActionViewDrawingInfo.getListener(info));
			info.sendStateMessage(VueActionViewDrawingInfo.getOwner(info), "CLIENT_IDLE");
			return;
		}

		Point endPoint = info.getRelativeToPerformer(e);

		// erase last drawn rubberband and reset
		if (dragging    && (startPoint != lastPoint)) {
			info.sendStateMessage(VueActionViewDrawingInfo.getOwner(info),    "STATE_WAIT");
			// Drawing the same rectangle again in XOR mode erases it, so passing only the previous
			// end clears the band.
			drawRubberBand(startPoint, lastPoint, null);
			PAN_CtlRange range =
				new PAN_CtlRange(new PAN_CtlPoint(startPoint), new PAN_CtlPoint(endPoint));

			// sort points once since we're not dealing with
			// a transformed point
			range.sortpoints();

			// convert to world coordinates
			info.getPerformer().clientToWorld(range);

			// clip region to valid boundaries of model
			PAN_CtlRange intersect =
				range.intersection(info.getPerformer().getFileInfo().getPageSize());

			String info2 = null;

			// A rectangle lying wholly off the page has no intersection and is reported as having
			// no entities.
			if (intersect != null) {
				// re-sorting not required since both ranges
				// are world coordinates

				intersect.swapY();

				// now retrieve info in the range
				info2 = info.getPerformer().getDrawingInfo(VueActionViewDrawingInfo.getDrawingMode(info), intersect);
			}

			// The listeners stay registered here, so the user can select another region right
			// away.
			if ((info2 == null) || info2.equals("")) {
				info.showPlainMessage(VueActionViewDrawingInfo.getNoEntitiesMessage(info));
				info.sendStateMessage(VueActionViewDrawingInfo.getOwner(info), "STATE_SELECT_ENTITIES");

			} else {
				// clean up
				VueActionViewDrawingInfo.removeListeners(info, VueActionViewDrawingInfo.getListener(info),
					VueActionViewDrawingInfo.getListener(info));

				EntityInfoDialog d =
					new EntityInfoDialog(info.getFrame(), VueActionViewDrawingInfo.getListEntitiesKey(info));
				d.setLabel(VueActionViewDrawingInfo.getListEntitiesLabel(info));
				d.setEditable(false);
				d.setInfo(info2);
				info.sendStateMessage(VueActionViewDrawingInfo.getOwner(info), "CLIENT_IDLE");
				d.show();
			}
		}

		// Reset after every non-right release on the performer, whether or not a query ran.
		lastPoint = endPoint;
		dragging = false;
	}

	public void mouseDragged(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}

		if (!info.isOnPerformer(e)) {
			return;
		}

		Point endPoint = info.getRelativeToPerformer(e);

		// Each drag erases the band drawn to the previous end and draws a new one to the current
		// end.
		if (dragging) {
			drawRubberBand(startPoint, lastPoint, endPoint);
		}

		lastPoint = endPoint;
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Normalises each rectangle to a top-left corner and a positive size: start (50, 40) with end
	 * (10, 90) draws at (10, 40), 40 wide and 50 high.
	 */
	private void drawRubberBand(Point start, Point prevEnd, Point curEnd) {
		Graphics g = info.getPerformer().getClientArea().getGraphics();
		Point lt = null;
		Point rb = null;

		if (g != null) {
			g.setColor(new Color(0, 0, 255));
			g.setXORMode(info.getPerformer().getBackground());

			if ((start != null) && (prevEnd != null)) {
				lt = new Point(start);
				rb = new Point(prevEnd);

				if (rb.x < lt.x) {
					int x = lt.x;
					lt.x = rb.x;
					rb.x = x;
				}

				if (rb.y < lt.y) {
					int y = lt.y;
					lt.y = rb.y;
					rb.y = y;
				}

				g.drawRect(lt.x, lt.y, (rb.x - lt.x), (rb.y - lt.y));
			}

			if ((start != null) && (curEnd != null)) {
				lt = new Point(start);
				rb = new Point(curEnd);

				if (rb.x < lt.x) {
					int x = lt.x;
					lt.x = rb.x;
					rb.x = x;
				}

				if (rb.y < lt.y) {
					int y = lt.y;
					lt.y = rb.y;
					rb.y = y;
				}

				g.drawRect(lt.x, lt.y, (rb.x - lt.x), (rb.y - lt.y));
			}
		}
	}

	//Constructor taking a disambiguating tag
	RegionSelectMouseHandler(VueActionViewDrawingInfo info, ConstructorTag tag) {
		// Other classes can construct the handler only through this tagged overload, since the
		// plain constructor is private.
		this(info);
	}
}//End class RegionSelectMouseHandler
