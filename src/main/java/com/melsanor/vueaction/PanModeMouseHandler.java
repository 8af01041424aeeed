/*
 * Pans the active view while the left button is dragged. The constructor removes the markup action
 * mode and registers this object under slot 3 of the mouse tool manager, one manager normally or
 * three in a compare frame; close undoes both the same way and restores the markup mode. A press
 * records the press point and the bean's extents, client rect and page size into transform, and
 * each drag moves the extents by the press point minus the current point and pans there.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics.ViewportState;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.VueFrame;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Action handler for mouse events from the pane.
 * Initialized and shut down from VueActionViewSpecialViewModes.
 */
class PanModeMouseHandler implements ViewModeHandler, MouseListener, MouseMotionListener {

	private final VueActionViewSpecialViewModes action;
	
	/**
	 * Refilled from the bean before every setPoint, so each conversion uses the extents current at
	 * that moment.
	 */
	private final ViewportState transform = new ViewportState();
	/**
	 * Set on a left press and cleared on any unconsumed release; drags while false do nothing.
	 */
	private boolean dragging = false;
	private PAN_CtlPoint dragOrigin = null;

	public PanModeMouseHandler(VueActionViewSpecialViewModes action) {
		this.action = action;
		this.action.removeMarkupActionMode();
		this.installMouseTools();
	}
	
	/* Accessor methods. */
	
	private final VueFrame getOwnerFrame() {
		return this.action.getFrame();
	}
	
	private final VueBean getPerformer() {
		return this.action.getPerformer();
	}
	
	private final MarkupBean getMarkupBean() {
		return this.action.getMarkupBean();
	}
	
	private final void installMouseTools() {
		final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
		this.getOwnerFrame().getActiveView().setViewCursor(moveCursor);
		
		if (this.getOwnerFrame().getActiveView() instanceof CompareInternalFrame) {
			CompareInternalFrame frame = (CompareInternalFrame) this.getOwnerFrame().getActiveView();
			installOn(frame.getFirstBean().getMouseToolManager());
			installOn(frame.getSecondBean().getMouseToolManager());
			installOn(frame.getCompareBean().getMouseToolManager());
		} else {
			this.installOn(this.getPerformer().getMouseToolManager());
		}
	}
	
	public void close() {
		this.getOwnerFrame().getActiveView().setViewCursor((Cursor) null);
		
		if (this.getOwnerFrame().getActiveView() instanceof CompareInternalFrame) {
			CompareInternalFrame frame = (CompareInternalFrame) this.getOwnerFrame().getActiveView();
			this.uninstallFrom(frame.getFirstBean().getMouseToolManager());
			this.uninstallFrom(frame.getSecondBean().getMouseToolManager());
			this.uninstallFrom(frame.getCompareBean().getMouseToolManager());
		} else {
			this.uninstallFrom(this.getPerformer().getMouseToolManager());
		}
		
		this.action.restablishMarkupActionMode();
	}
	
	/**
	 * These ViewModeHandler calls have no work in pan mode.
	 */
	public void refresh() {
		// ignored -- do nothing.
		return;
	}
	
	public void repaint() {
		// ignored -- do nothing.
		return;
	}
	
	public void handlePoint(Point point, boolean hasMarkup) {
		// ignored -- do nothing.
		return;
	}
	
	public void mousePressed(MouseEvent event) {
		// Events already consumed are skipped in every handler here, and events handled here are
		// consumed in turn.
		if (event.isConsumed()) {
			return;
		}
		
		if (Util.isLeftButtonPressed(event)) {
			this.dragOrigin = new PAN_CtlPoint(event.getX(), event.getY(), 0.0);
			// Record the drag origin and the current view transform.
			this.transform.setSource(this.getPerformer().getViewExtents());
			
			PAN_CtlRange dest = new PAN_CtlRange(this.getPerformer().getClientRect());
			
			this.transform.setDestination(dest);
			this.transform.setPageSize(this.getPerformer().getPageSize());
			this.transform.setPoint(this.dragOrigin);
			
			this.dragging = true;
			
			event.consume();
		}
	}
	
	public void mouseReleased(MouseEvent event) {
		if (event.isConsumed()) {
			return;
		}
		// Cleared before the button test, so any release ends a drag.
		this.dragging = false;
		// A right button release ends the pan mode.
		if (Util.isRightButtonPressed(event)) {
			// closePan ends pan mode; a left release is only consumed.
			this.action.closePan();
		} else if (Util.isLeftButtonPressed(event)) {
			event.consume();
		}
	}
	
	public void mouseDragged(MouseEvent event) {
		if (event.isConsumed()) {
			return;
		}
		
		if (this.dragging) {
			// Set the viewExtents to the current selected pan range.
			PAN_CtlRange viewExtents = this.getPerformer().getViewExtents();
			// With no extents nothing moves, though the event is still consumed.
			if (viewExtents != null) {
				PAN_CtlPoint pan = new PAN_CtlPoint(event.getX(), event.getY(), 0.0);
				
				this.transform.setSource(this.getPerformer().getViewExtents());
				this.transform.setDestination(new PAN_CtlRange(this.getPerformer().getClientRect()));
				this.transform.setPageSize(this.getPerformer().getPageSize());
				this.transform.setPoint(pan);
				
				// The offset is the origin minus the current point, so the content follows the
				// mouse; setPoint turned both into page coordinates.
				final double ptx = (this.dragOrigin.x - pan.x);
				final double pty = (this.dragOrigin.y - pan.y);
				
				viewExtents.offsetX(ptx);
				viewExtents.offsetY(pty);
				
				// dragOrigin stays at the press point, so each drag offsets the extents read fresh
				// from the bean against that same origin.
				this.getPerformer().panTo(viewExtents);
			}
			event.consume();
		}
	}
	
	public void mouseMoved(MouseEvent event) {
		// Do nothing on move.
		return;
	}
	
	public void mouseClicked(MouseEvent event) {
		// No reaction.
		return;
	}
	
	public void mouseEntered(MouseEvent event) {
		// No reaction.
		return;
	}
	
	public void mouseExited(MouseEvent event) {
		// No reaction.
		return;
	}
	
	private void installOn(VueMouseToolManager manager) {
		// Slot 3 must match uninstallFrom so close removes what was installed.
		manager.setMouseListener(3, this);
		manager.setMouseMotionListener(3, this);
	}
	
	private void uninstallFrom(VueMouseToolManager manager) {
		manager.removeMouseListener(3, this);
		manager.removeMouseMotionListener(3, this);
	}
}
