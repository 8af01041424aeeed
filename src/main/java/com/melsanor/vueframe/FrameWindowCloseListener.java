package com.melsanor.vueframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the window of a top-level frame ends the viewer, as File > Exit does. */
class FrameWindowCloseListener extends WindowAdapter {
    private final VueFrame m_frame;

    FrameWindowCloseListener(VueFrame frame) {
        m_frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        // Destroys the applet that owns this frame, not just this window.
        VueFrame.getAppletOf(m_frame).destroy();
    }
}
