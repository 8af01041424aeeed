package com.melsanor.smaction.mouseTools;

import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.MouseAdapter;

/** A mouse mode of the 3D view, installed in a slot of the view's mouse tool manager. */
public abstract class MouseTool extends MouseAdapter {
    private final VueFrame m_frame;

    protected MouseTool(VueFrame frame) {
        m_frame = frame;
    }

    /** The 3D controller of the active view. */
    protected Vue3DController get3DController() {
        // The controller is looked up on each call, so the tool follows whichever view is active
        // at the time.
        return m_frame.getActiveVueBean().getController().get3DController();
    }
}
