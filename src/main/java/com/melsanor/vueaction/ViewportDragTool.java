package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.mrkaction.RectangleTool;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Drags the viewport box in the overview panel; it moves but never resizes.
 */
class ViewportDragTool extends RectangleTool {
    int lastX, lastY;
    private final OverviewPanel overview;
    
    public ViewportDragTool(OverviewPanel overview) {
    	this.overview = overview;
        setDraggable(true);
        setResizable(false);
        setCursorType(2);
        setBoxColor(Color.black);
    }

    public void mousePressed(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        
        // Save mouse position
        lastX = e.getX();
        lastY = e.getY();

        // Translate red box to mouse point
        super.mousePressed(e);
    }

    public void mouseDragged(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        
        // Ignore cursor once left the boundary of the client area.
        if (!isUnconstrained()) {
            if (this.isOutOfBounds(e)) {
                return;
            }
        }

        // Save mouse position
        lastX = e.getX();
        lastY = e.getY();

        // Translate red box to mouse point
        super.mouseDragged(e);

        // Update the view as user drags red box
        if (OverviewPanel.isToggled(overview)) {
            OverviewPanel.setSuppressRepaint(overview, true);
            this.updateViewport();
        }
    }
    
    //Set the view to match the red box extents
	private final void updateViewport() {
    	PAN_CtlRange extents = new PAN_CtlRange(getBox());
    	
        // Rotation and orientation are cleared first so the read-back extents can be compared with
        // the box by sign.
        OverviewPanel.renderModelOf(overview).setRotationAngle(0.0);
        OverviewPanel.renderModelOf(overview).setOrientation(0);
        
    	OverviewPanel.renderModelOf(overview).setViewExtents(extents);
    	PAN_CtlRange renderModelViewExtents = OverviewPanel.renderModelOf(overview).getViewExtents();
    	// A negative product means the axes run opposite: widths 100 and -100 give -10000, so X is
    	// swapped.
    	boolean needToSwapX = (renderModelViewExtents.width() * extents.width()) < 0.0;
    	boolean needToSwapY = (renderModelViewExtents.height() * extents.height()) < 0.0;
    	
    	if (needToSwapX) { // if performer is 0 based top down and thumb is not
    		extents.swapX();
    	}
    	
    	if (needToSwapY) { // if performer is 0 based top down and thumb is not
    		extents.swapY();
    	}

    	// Tell the performer
        SpecialViewDialog.beanOf(OverviewPanel.ownerOf(overview)).setViewExtents(extents);
    }
	
	// Is the moved red box going outside the client area bounds?
	private boolean isOutOfBounds(MouseEvent e) {
		// Calculate new red box
		Rectangle clientBounds = getBox();
		clientBounds.translate(e.getX() - lastX, e.getY() - lastY);
		
		// Compare new red box with client area bounds
		Rectangle maxBounds = SpecialViewDialog.viewHandlerOf(OverviewPanel.ownerOf(overview)).getBounds();
		
		// For example, x 150 and width 60 against bounds width 200 reaches 210, which is out of
		// bounds.
		int farCorner = clientBounds.x + clientBounds.width; 
		if (farCorner > maxBounds.width     ||   clientBounds.x < maxBounds.x) {
			return true;
		} 
		
		farCorner = clientBounds.y + clientBounds.height;
		if (farCorner > maxBounds.height     ||   clientBounds.y < 0) {
			return true;
		}

		return false;
	}
    
    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        super.mouseReleased(e);

        // Untoggled, the view is applied once on release, then the overview repaints. Toggled, the
        // view already followed the drag, so only the suppression set then is lifted.
        if (OverviewPanel.isToggled(overview) == false) {
            OverviewPanel.setSuppressRepaint(overview, true);
            this.updateViewport();
            OverviewPanel.setSuppressRepaint(overview, false);

            // Refresh the control to match the viewport
            overview.repaint();

        } else {
            OverviewPanel.setSuppressRepaint(overview, false);
        }
    }
}
