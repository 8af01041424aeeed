package com.melsanor.ecadaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vueaction.dialogs.HitTestTool;
import com.melsanor.vueaction.dialogs.HoverRequest;
import com.melsanor.vuebean.VueBean;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This class implements the mouse listener methods to
 * give users help with browse tips
 */
class BrowseTipsMouseTool extends HitTestTool implements MouseListener, MouseMotionListener {

    /** The browse tips object that owns this mouse tool */
    private final EcadActionBrowseTips browseTips;
    
    /**
     * Constructor also sets several properties of the look of the pop-up.
     *
     * @param vueBean the VueBean to which this tool is attached.
     */
    public BrowseTipsMouseTool(EcadActionBrowseTips browseTips, VueBean vueBean) {
        super(vueBean);
        this.browseTips = browseTips;    
        // Tips appear without highlighting the hit entity, and only 2D hits are tested, since the
        // 3D flags are zero.
        setHighlighting(false);
        setHit3DFlags(0);        
        setHit2DFlags(127);
        setHoverMode(0);
        setHoverDelay(1200);
        // Only a single pick per hover.
        setPickMultiple(false);
    }

	//***************************************************************************
    //				Hover source implementation
    //***************************************************************************
    /** Tell whether this class is active or not */
    public boolean isActive() {return isHoverActive();}

    /**  Refresh the results. */
    public void refresh() {refreshHover();}

    //***************************************************************************
    //				Mouse Listener/Motion Listener implementation
    //***************************************************************************
    
    /** Hover does not use this - instead see mouseMoved() */
    public void mouseClicked(MouseEvent e) {}
    
    /** Hover does not use this - instead see mouseMoved() */
    public void mousePressed(MouseEvent e) {}
    
    /** Hover does not use this - instead see mouseMoved() */
    public void mouseReleased(MouseEvent e) {}
    
    /** Hover does not use this - instead see mouseMoved() */
    public void mouseEntered(MouseEvent e) {}
    
    /** Reset the hit info */
    public void mouseExited(MouseEvent e) {
        setHoverRequest((HoverRequest)null);
        // Clearing the request before updating removes any tip when the pointer leaves the view.
        updateHover();
    }
    
    /** Hover does not use this - instead see mouseMoved() */
    public void mouseDragged(MouseEvent e) {}
    
    /** Determine the object under the mouse and reset the browse tips flag for each 
        selection */
    public void mouseMoved(MouseEvent e) {
        // Reset first so that a tip can show again for the new position. super.mouseMoved runs
        // last so that it works with the fresh request.
        setTipShown(false);
        setHoverRequest(EcadActionBrowseTips.getHoverRequest(this.browseTips));
        updateHover();
        super.mouseMoved(e);
    }
 
    //***************************************************************************
    //				Hit Test Tool Functionality
    //***************************************************************************

    /** Find what is under the mouse. */
    protected Pan2DHitInfo hitTest(Point mouse) {
 
        Pan2DHitInfo hit_info = super.hitTest(mouse);
        // A null result or a handle of -1 is returned unchanged as no hit.
        if ((null != hit_info) && (-1 != hit_info.getHandle())) {
 
            // get hit point and return them to the super class
            if (null == hit_info.getHitPoint()) {
                // Without a hit point, the mouse position, converted from client to world
                // coordinates, takes its place.
                final PAN_CtlPoint mouse_pt = new PAN_CtlPoint(mouse);
                getView().clientToWorld(mouse_pt);
                hit_info.setHitPoint(mouse_pt);
            }

            // filter top level (for multi-page schematic)
            final Vue2DEntity vue2DEntity = EcadActionBrowseTips.getEntityController(this.browseTips).getEntity(hit_info.getHandle());
            // Hits the entity controller cannot resolve are released before the reference is
            // dropped, so callers see no hit.
            if (null == vue2DEntity) {
                releaseHitInfo(hit_info);
                hit_info = null;
            }
        }

        return hit_info;
    }

 
    /** How many objects to we return; one could build a nice menu to allow one to choose. */
    protected int getHitLimit() {
        // No cap on the number of hits.
        return Integer.MAX_VALUE;
    }
    
    /** Return the text for the tip given an entity. */
    protected String getTipText(Pan2DHitInfo hitInfo) {
        // No hit, no tip.
        if (null == hitInfo) 
            return null;
    
        // The handle is resolved again here; an entity that no longer resolves gives no tip.
        final Vue2DEntity thisEntity = EcadActionBrowseTips.getEntityController(this.browseTips).getEntity(hitInfo.getHandle());
        if (null != thisEntity)
            return EcadActionBrowseTips.buildTipText(this.browseTips, thisEntity, hitInfo.getEntityType());
        else
            return null;
    }
}
