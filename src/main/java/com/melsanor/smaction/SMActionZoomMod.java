/*
 * Zooms the 3D view by scaling the controller's view extents by a factor of 1.25 and then
 * redrawing. File event 1 updates the enabled state and attaches the keypad key listener to the
 * client area only on a 3D page; event 6 disables the action.
 */
package com.melsanor.smaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Component;

/** Zooms the 3D view in (choice 0) or out (choice 1) about its centre; also the keypad + and -. */
public final class SMActionZoomMod extends VueActionMultiMenu {
    private static final String[] KEYS = { "SMVIEW_ZOOMIN", "SMVIEW_ZOOMOUT" };
    private static final double FACTOR = 1.25;
    private final ZoomModKeyListener m_keys = new ZoomModKeyListener(this);

    public SMActionZoomMod() {
        super(null, KEYS, new String[] { "ZoomIn", "ZoomOut" });
        setItemView((byte) 0, 1);
    }

    public void choiceAction(int choice) {
        // Nothing happens without a performer, off a 3D page, or when the view is locked.
        if (choice < 0 || getPerformer() == null || !getPerformer().is3dPage() || isInClbModeAndViewLocked())
            return;
        Vue3DController ctl = getPerformer().getController().get3DController();
        PAN_CtlRange extents = ctl.getViewExtents(null);
        if (extents != null)
            ctl.setViewExtents(extents.scale(choice == 0 ? 1 / FACTOR : FACTOR));
        getPerformer().getViewer().redraw();
    }

    public void onFileEvent(VueEvent e) {
        switch (e.getEvent()) {
        case 1:
            setEnabledByCurrentState();
            Component area = getPerformer().getClientArea();
            // Removed before the conditional add, so repeated events never register the listener
            // twice, and leaving a 3D page drops it.
            area.removeKeyListener(m_keys);
            if (getPerformer().is3dPage())
                area.addKeyListener(m_keys);
            break;
        case 6:
            setEnabled(false);
            break;
        }
    }

    protected void enableAll() {
        setEnabled(getPerformer().is3dPage());
    }
}
