/*
 * Lets the user query drawing entities from a three-item menu. Picking an item shows the frame's
 * second glass pane, records a mode string and attaches a listener. A left click on the performer
 * then becomes a small world-space box, which is sent with the mode to the performer's
 * getDrawingInfo. The returned text is split into main and extended parts and shown in an
 * EntityInfoDialog. Item 2 installs a RegionSelectMouseHandler instead, which reads this
 * instance's state through the package-level static accessors at the end. File events and the
 * server OS reported in the profile decide whether the action is enabled.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Resources;
import com.melsanor.util.StringUtil;
import com.melsanor.util.Util;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueaction.dialogs.EntityInfoDialog;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Get drawing entities information - user can select one entity or group of
 * entities.
 *
 */

public class VueActionViewDrawingInfo extends
        VueActionMultiMenu implements MouseListener {
    /**
     * Each key, title and label triple is filled by the constructor: the key keeps the resource
     * name passed to EntityInfoDialog, and the title and label are the first and second parts of
     * that resource's buffer.
     */
    private String singleEntityKey = null;
    private String singleEntityTitle = null;
    private String singleEntityLabel = null;
    private String blockAttributesKey = null;
    private String blockAttributesTitle = null;
    private String blockAttributesLabel = null;
    private String listEntitiesKey = null;
    private String listEntitiesTitle = null;
    private String listEntitiesLabel = null;
    private String extendedDataKey = null;
    private String extendedDataTitle = null;
    private String extendedDataLabel = null;
    private String noEntitiesMessage = null;

    /**
     * Holds one of the literals assigned in choiceAction; mousePressed compares it by reference
     * with the same literals, so it only matches values set there.
     */
    private String drawingMode = null;
    private RegionSelectMouseHandler listListener = null;

    /**
     * Passed as the source of state messages and returned by getOwner to the region handler.
     */
    private VueActionViewDrawingInfo owner = this;

    /**
     * List of keys defined in VueResource.
     */
    private static final String[] choiceKeys = {
            "VIEW_DRAWINGINFO_SINGLEENTITY",
            "VIEW_DRAWINGINFO_LISTTAGS",
            "VIEW_DRAWINGINFO_ENTITYINFO"
    };

    /**
     * No hard-coded labels for submenu items.
     */
    private static final String[] choiceLabels = null;

    /**
     * Tag that identifies this action in ActionManager.
     */

    private static final String viewKey = "VIEW_DRAWINGINFO";

    /**
     * Constructor - define a submenu with 3 items
     */
    public VueActionViewDrawingInfo() {
        super(viewKey, null, viewKey, choiceKeys, choiceLabels);

        this.setCheckboxes(false);
        this.setItemView((byte) 0, 1);

        // Only the first part of this resource is kept.
        noEntitiesMessage = Resources.nextPart(loadResourceStringBuffer("DRAWING_NOENTITIES"));

        StringBuffer buffer = loadResourceStringBuffer("DRAWING_SINGLE_ENTITY");
        singleEntityKey     = "DRAWING_SINGLE_ENTITY";
        singleEntityTitle   = Resources.nextPart(buffer);
        singleEntityLabel   = Resources.nextPart(buffer);

        buffer = loadResourceStringBuffer("DRAWING_BLOCK_ATTRIBUTES");
        blockAttributesKey  = "DRAWING_BLOCK_ATTRIBUTES";
        blockAttributesTitle= Resources.nextPart(buffer);
        blockAttributesLabel= Resources.nextPart(buffer);

        buffer = loadResourceStringBuffer("DRAWING_LIST_ENTITIES");
        listEntitiesKey     = "DRAWING_LIST_ENTITIES";
        listEntitiesTitle   = Resources.nextPart(buffer);
        listEntitiesLabel   = Resources.nextPart(buffer);

        buffer = loadResourceStringBuffer("DRAWING_EXTENDED_DATA");
        extendedDataKey     = "DRAWING_EXTENDED_DATA";
        extendedDataTitle   = Resources.nextPart(buffer);
        extendedDataLabel   = Resources.nextPart(buffer);
    }

    /**
     * Remove mouse listener(s) attached to glass pane.
     * @param listener1 First listener.
     * @param listener2 Second listener.
     */
    private void removeDrawingListeners(MouseListener listener1, MouseMotionListener listener2) {
        // listener2 is null for the single-click modes, where choiceAction added only a mouse
        // listener.
        getFrame().getGlassPane2().setVisible(false);
        getFrame().getGlassPane2().removeMouseListener(listener1);
        
        if (listener2!=null) {
        	getFrame().getGlassPane2().removeMouseMotionListener(listener2);
        }
    }

    /**
     * Process a menu selection.
     * @param id Identifier of the menu item selected.
     */
    public void choiceAction(int id) {

        // The pane is shown before the id is checked, so an id outside 0 to 2 leaves it visible
        // with no listener added.
        getFrame().getGlassPane2().setVisible(true);
        switch (id) {
            case 0:
                drawingMode = "GET_ENTITY_INFO";
                getFrame().getGlassPane2().addMouseListener(this);
                sendStateMessage(owner, "STATE_SELECT_ENTITY");
                break;
            case 1:
                drawingMode = "GET_BLOCK_ATTRIBUTE";
                getFrame().getGlassPane2().addMouseListener(this);
                sendStateMessage(owner, "STATE_SELECT_BLOCK");
                break;
            case 2:
                drawingMode = "LIST_ENTITIES";
                // Use regionSelectMouseHandler here
                listListener = new RegionSelectMouseHandler(this, null);
                getFrame().getGlassPane2().addMouseListener(listListener);
                getFrame().getGlassPane2().addMouseMotionListener(listListener);
                sendStateMessage(owner, "STATE_SELECT_ENTITIES");
                break;
            default:
                break;
        }
    }

    /**
     * Invoked when the mouse has been pressed on a component.
     * @param e Event
     */
    public void mousePressed(MouseEvent e) {

        // Consumed events and presses outside the performer leave the selection state untouched.
        if (e.isConsumed()) {

            return;
        }

        if (!isOnPerformer(e)) {

            return;
        }

        // A right press only clears the three choices; the listener stays attached until
        // mouseReleased sees the right button and removes it.
        if (Util.isRightButtonPressed(e)) {

            setChoice(2, false);
            setChoice(1, false);
            setChoice(0, false);
            return;
        }

        sendStateMessage(owner, "STATE_WAIT");

        Point point = getRelativeToPerformer(e);

        // Builds a 7 by 7 pixel box around the click, for example (100,50) gives (97,47) to
        // (103,53), then converts it in place to world coordinates.
        PAN_CtlRange range = new PAN_CtlRange(point.x - 3, point.y - 3, point.x + 3, point.y + 3);

        getPerformer().clientToWorld(range);

        // Clips the box to the page; a click outside the page yields null, leaving fullInfo null
        // and taking the no-entities branch.
        range = range.intersection(getPerformer().getFileInfo().getPageSize());

        String fullInfo = null;
        if (range != null) {
            // The Y bounds are swapped on the clipped range, just before the query.
            range.swapY();
            fullInfo = getPerformer().getDrawingInfo(drawingMode, range);
        }

        if ((fullInfo != null) && (!fullInfo.equals(""))) {

            removeDrawingListeners(this, null);
            String info = "";
            String extData = null;
            // Text before the marker becomes info and text after it becomes extData; with no
            // marker extData stays null.
            String arr[] = StringUtil.split(fullInfo, "EXTENDED_DATA\r\n");
            if ((arr != null) && (arr.length > 0)) {
                info = arr[0];
                if (arr.length > 1) {
                    extData = arr[1];
                }
            }
            // Only the two single-click modes reach here, because LIST_ENTITIES registers the
            // region handler instead of this listener; entity mode shows the extended-data section
            // and block mode hides it.
            if (drawingMode == "GET_ENTITY_INFO") {
              EntityInfoDialog dialog = new EntityInfoDialog(getFrame(), singleEntityKey);
            dialog.setLabel(singleEntityLabel);
            dialog.setShowExtendedData(true);
            dialog.setExtendedData(extData, extendedDataTitle, extendedDataLabel);
            dialog.setInfo(info);
                // The idle state is sent before show(), so the client is marked idle while the
                // dialog is displayed.
                sendStateMessage(owner, "CLIENT_IDLE");
                dialog.show();
            } else {
              EntityInfoDialog dialog = new EntityInfoDialog(getFrame(), blockAttributesKey);
                dialog.setLabel(blockAttributesLabel);
            dialog.setShowExtendedData(false);
            dialog.setInfo(info);

            sendStateMessage(owner, "CLIENT_IDLE");

            dialog.show();
            }
        } else {
            // On an empty result the listener stays attached and the selection prompt is resent,
            // so the user can click again.
            showPlainMessage(noEntitiesMessage);
            if (drawingMode == "GET_ENTITY_INFO") {
                sendStateMessage(this, "STATE_SELECT_ENTITY");
            } else {
                sendStateMessage(this, "STATE_SELECT_BLOCK");
            }
        }
    }

    /**
     * Process mouse release event - e.g. cancel operation on right button
     * @param e Event
     */
    public void mouseReleased(MouseEvent e){

        if (e.isConsumed()) {

            return;
        }

        if (!isOnPerformer(e)) {

            return;
        }
        if (Util.isRightButtonPressed(e)) {
            // A right-button release ends the selection by detaching this listener and returning
            // the client to idle.
            removeDrawingListeners(this, null);
            sendStateMessage(this,"CLIENT_IDLE");
        }
    }

    /**
     * Invoked when the mouse has been clicked on a component.
     * @param e Event
     */
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Invoked when the mouse enters a component.
     * @param e Event
     */
    public void mouseEntered(MouseEvent e) {

    }

    /**
     * Invoked when the mouse exits a component.
     * @param e Event
     */
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Vuebean events listener method. Action will be enabled for Drawing
     * pages only.
     * @param e File event.
     */
    public void onFileEvent(VueEvent e) {
        // Case 1 falls through into case 4 unless the performer is a CompareVueBean. Both then
        // enable the action only when file info exists, its type is 2 and hint bit 1 is set; any
        // other event code leaves the state unchanged.
        switch (e.getEvent()) {
            case 6:
            case 16:
                this.setEnabled(false);
                break;
            case 1:
                {
                    if ( (getPerformer() instanceof CompareVueBean) )
                    {
                      // Disabled in documents compare.
                      this.setEnabled(false); 
                      break;
                    }
                }
            case 4:
                if ((getPerformer() == null) ||
                     (getPerformer().getFileInfo() == null) ||
                     (getPerformer().getFileInfo().getType() != 2) ||
                      ((getPerformer().getFileInfo().getHints() & 1) == 0)) {
                    this.setEnabled(false);
                } else {
                    this.setEnabled(true);
                }
        }
    }

    /**
     * May override the superclass setEnabled to give this action opportunity to
     * decide if it should be disabled.
     * @param state true/false.
     */
    protected void setEnabled(boolean state) {
        // Every enable request is also gated on the server OS, so setEnabled(true) still disables
        // the action when isServerSupported is false.
        super.setEnabled(state && isServerSupported());

    }

    /**
     * Checks the server OS reported in the profile.
     * @return False if the server OS id is '2', true otherwise.
     */
    private boolean isServerSupported() {
        // When the profile has no ServerOS entry, the string "Unknown" is passed to getOSID.
        return (JavaVendor.getOSID(getProfile()
                .getString("RunTime", "ServerOS", "Unknown")) != '2');

    }

    /**
     * Accessors used by RegionSelectMouseHandler.
     */
    static RegionSelectMouseHandler getListener(VueActionViewDrawingInfo info) {
        // These static accessors give RegionSelectMouseHandler package access to the listener,
        // mode, messages and listener removal of a given instance.
        return info.listListener;
    }

    static void removeListeners(VueActionViewDrawingInfo info, MouseListener listener1, MouseMotionListener listener2) {
        info.removeDrawingListeners(listener1, listener2);
    }

    static VueActionViewDrawingInfo getOwner(VueActionViewDrawingInfo info) {
        return info.owner;
    }

    static String getDrawingMode(VueActionViewDrawingInfo info) {
        return info.drawingMode;
    }

    static String getNoEntitiesMessage(VueActionViewDrawingInfo info) {
        return info.noEntitiesMessage;
    }

    static String getListEntitiesKey(VueActionViewDrawingInfo info) {
        return info.listEntitiesKey;
    }

    static String getListEntitiesLabel(VueActionViewDrawingInfo info) {
        return info.listEntitiesLabel;
    }

}
