package com.melsanor.vueframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the window of a child frame detaches and destroys it. */
class ChildFrameWindowListener extends WindowAdapter {
    private final VueFrame m_frame;

    ChildFrameWindowListener(VueFrame frame) {
        m_frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        // Expects the frame to still have a parent. removeChildFrame does the detaching and
        // destroying.
        VueFrame.getParentOf(m_frame).removeChildFrame(m_frame);
    }
}
