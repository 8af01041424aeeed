package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.mrkaction.RectangleTool;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

//Mouse tool to select boundaries of an overlay
class OverlayRectTool extends RectangleTool implements VueViewListener {
	private final VueActionFileOverlays overlays;

    Color color;
    Cursor cursor;
    
    //Creates a new OverlayRectTool.  A default rectangle can be supplied.
    public OverlayRectTool(VueActionFileOverlays overlays, Rectangle rect) {
    	this.overlays = overlays;

        // Set black as default red box color
    	color = Color.black;

        // Remember default cursor
    	cursor = null;

        // Configure the red box to draggable, not resizeable
        setDraggable(true);
        setResizable(false);

        // Set the cursor type
        setCursorType(18);
        setBoxColor(color);

        // Attach to the client area
    	setClientComponent(overlays.getFrame().getActiveView().getVueBean().getClientArea());

        // Remember the current mouse cursor
    	cursor = overlays.getFrame().getActiveView().getVueBean().getClientArea().getCursor();

        // Listen for view events so that the red box is repainted
    	overlays.getFrame().getVueBroadcaster().addViewListener(this);

        // Initialize red box with supplied bounds.
        setBox(rect);

        // Now draw the red box once.
        Graphics g = overlays.getFrame().getActiveView().getVueBean().getClientArea().getGraphics();

        // The Graphics obtained here is disposed even if drawing throws.
        try {
            drawBox(g);

        } finally {
            g.dispose();
        }
    }

    //On right button release, set the overlay bounds and detach;
    //otherwise use the default handling.
    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }

        // Right release commits the box: it is converted to world coordinates, stored as the
        // overlay bounds, and the tool detaches.
        if (Util.isRightButtonPressed(e)) {
            // Instead of continuing, we transform to world coordinates
            PAN_CtlRange overlayRect = new PAN_CtlRange(getBox());
            // Corners are truncated to whole pixels before conversion.
            Point srcMin = new Point((int) overlayRect.min.x, (int) overlayRect.min.y);
            Point srcMax = new Point((int) overlayRect.max.x, (int) overlayRect.max.y);
            PAN_CtlRange boundsRange =
                new PAN_CtlRange(srcMin.x, srcMin.y, srcMax.x, srcMax.y);

            overlays.getPerformer().clientToWorld(boundsRange);

            // if page is 0 based top down and the range is not,
            // or vice versa, we have to swap min and max Y coordinates
            PAN_CtlRange pg = overlays.getPerformer().getPageSize();
            // A negative product means an axis runs opposite to the page's. Page height -800 and
            // range height 50 give -40000, so Y is swapped to match the page.
            boolean needToSwapX = (pg.width() * boundsRange.width()) < 0.0;
            boolean needToSwapY = (pg.height() * boundsRange.height()) < 0.0;

            if (needToSwapX) { // if page is 0 based top down and the range is not
            	boundsRange.swapX();
            }

            if (needToSwapY) { // if page is 0 based top down and the range is not
            	boundsRange.swapY();
            }

            // Remove listeners
        	overlays.getFrame().getVueBroadcaster().removeViewListener(this);

        	// These are the button-3 slots the tool was attached to.
        	VueMouseToolManager m = overlays.getMouseToolManager();
            m.removeMouseListener(MouseEvent.BUTTON3, this);
            m.removeMouseMotionListener(MouseEvent.BUTTON3, this);

            // Restore the default cursor from the one we changed
        	overlays.getFrame().getActiveView().getVueBean().getClientArea().setCursor(cursor);

            // Set the overlay boundary
            VueActionFileOverlays.getOverlay(overlays).setBounds(boundsRange);

            // Clear the dynamic red box
        	overlays.getPerformer().redraw();

            overlays.getFrame().setPopupMenuEnabled(true);

            // Clear the tool reference
        	overlays.warpTool = null;

        } else {
            super.mouseReleased(e);
        }
    }

    //Draw the red box.
    public void onViewEvent(VueEvent e) {
        int eNum = e.getEvent();

        switch (eNum) {
        case 3011: // prepaint
            // Redrawn on every prepaint so the box survives view repaints.
            Graphics g = (Graphics) e.getParameter();
            drawBox(g);

            break;

        default:
        	break;
        } // end switch
    }
}
