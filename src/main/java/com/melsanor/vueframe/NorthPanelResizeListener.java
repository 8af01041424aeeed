package com.melsanor.vueframe;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Refits the columns of the north toolbar panel when it is resized. */
class NorthPanelResizeListener extends ComponentAdapter {
    private final VueFrame m_frame;

    NorthPanelResizeListener(VueFrame frame) {
        m_frame = frame;
    }

    public void componentResized(ComponentEvent e) {
        // Called on every resize event; the width is not compared first.
        VueFrame.relayoutNorthOf(m_frame);
    }
}
