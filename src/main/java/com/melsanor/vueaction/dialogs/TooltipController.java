package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.gui.CTimer;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.util.Messages;

import java.awt.Component;
import java.awt.Point;

class TooltipController {

    /**
     * These are timers which handle showing/ hiding the toolTip
     * depending on the hit info
     */
    CTimer showTimer, hideTimer;
    /** The tool tip window */
    SMessageWindow tipWindow;
    /** Remember the hit info */
    Pan2DHitInfo hitInfo;

    /** Remember the hover point */
    PAN_CtlPoint hoverPoint;

    private final HitTestTool owner;
    /**
     * Constructor which creates two timers
     * one for showing and the other for hiding the tip.
     */
    public TooltipController(HitTestTool owner, int showInitDelay, int hideInitDelay) {
        this.owner=owner;
        showTimer = hideTimer = null;
        tipWindow = null;
        hitInfo = null;
        hoverPoint = null;
        showTimer = GUIFactory.createTimer(showInitDelay, new ShowTipListener(this));
        showTimer.setRepeats(false);
        hideTimer = GUIFactory.createTimer(hideInitDelay, new HideTipListener(this));
        hideTimer.setRepeats(false);
    }

    /**
     * When a new primitive is hit, hide the current tip (if any) and
     * show a tip for it.
     * @param info The primitive the mouse just hit
     * @param realPt The actual point where the mouse hit
     * @param initialDelay time in milliseconds for the tip to pop up
     */
    public void updateTip(Pan2DHitInfo info, PAN_CtlPoint realPt, int initialDelay) {

        // The same hit info object is compared by reference, so an equal but new object counts as
        // a new hit.
        if (info == null) {
            //hide the tip, if there is one currently
            hideTip();

        } else if (hitInfo == info) {
            //same as before
            if ((tipWindow != null) && tipWindow.isVisible()) {
                //the tip is currently visible, so reset the timer
                hideTimer.restart();

            } else {
                //no tip currently visible, so update the point and restart
                //the timer, bringing the tip in faster this time
                hoverPoint = realPt;
                // A repeat hover on the same hit shows the tip after 750 ms instead of the first
                // delay.
                showTimer.setInitialDelay(750);
                showTimer.restart();
            }

        } else {
            //new hit info
            hitInfo = info;
            hoverPoint = realPt;
            hideTip();
            //force showing just so we can update the toolTip window
            //with the new hit info
            if (initialDelay <= 0) {
                // A delay of zero or less shows the tip at once, without the timer.
                showTip();

            } else {
                showTimer.setInitialDelay(initialDelay);
                showTimer.restart();
            }
        }
    }

    public void hideTip(){
    	showTimer.stop();
        hideTimer.stop();
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    	
    }
    /**
     * Shows the window or creates a new one if it doesn't already exists.
     */
    private void showTip() {

        //we need to show the tip window now
    	Component clientArea = owner.getVueBean().getClientArea();
        // The existing window is hidden before being shown again, which brings it to the front.
        if (tipWindow != null) {
            //hide it so that the window can be brought to the front
            //when it is shown again
            tipWindow.setVisible(false);
        } else {
            //first time, so setup the window
            try{
                // If the window cannot be created, tipWindow stays null, no tip is shown, and
                // creation is tried again on the next show.
                tipWindow = new SMessageWindow(clientArea);
            }catch (Throwable t){
                Messages.debugMsg(20,
                        "Unable to create tool tip");
            }
        }
        if (tipWindow != null) {
            Point screenPt = clientArea.getLocationOnScreen();
            final int offset = 10;
            // The hover point is treated as client coordinates and offset by 10 pixels, so the tip
            // does not cover the cursor.
            screenPt.x += hoverPoint.x + offset;
            screenPt.y += hoverPoint.y + offset;
            String text = owner.getTipText(hitInfo);
            // A null text means the hit has no tip, so the window stays hidden.
            if (text != null) {
                tipWindow.setText(text);
                tipWindow.setLocation(screenPt);
                tipWindow.setVisible(true);
                //start the timer for hiding the tip
                hideTimer.restart();
            }
        }
    }

    /**
     * Stops the timers and disposes the tip window.
     */
    public void disposeTip() {
        showTimer.stop();
        hideTimer.stop();
        // The window is disposed but the reference is kept, so no later show should use it.
        if (tipWindow != null) {
            tipWindow.setVisible(false);
            tipWindow.dispose();
        }
    }

    static void triggerShowTip(TooltipController controller){
    	controller.showTip();
    }
    
}
