package com.melsanor.vueframe;

import com.melsanor.util.Messages;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Shows a new frame once its view is built (runs on the GUI thread): a child frame gets its
 * parent's size, a top-level frame its saved position or three quarters of the screen. An
 * embedded frame lives in the applet, which is only laid out again.
 */
class InitViewTask implements Runnable {
    private final VueFrame m_frame;
    private final String m_fileName;
    private final VueInternalFrame m_iframe;

    InitViewTask(VueFrame frame, String fileName, VueInternalFrame iframe) {
        m_frame = frame;
        m_fileName = fileName;
        m_iframe = iframe;
    }

    public void run() {
        if (m_frame.isEmbedded()) {
            // An embedded frame is neither sized nor shown; it is only laid out again.
            m_frame.getContentPane().validate();
        } else {
            VueFrame parent = VueFrame.getParentOf(m_frame);
            if (parent != null) {
                m_frame.setSize(parent.getSize());
            } else if (!VueFrame.restoreBoundsOf(m_frame)) {
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // Centred: for a 1920x1080 screen, the frame is placed at 240,135 with size
                // 1440x810.
                m_frame.setBounds(screen.width / 8, screen.height / 8, screen.width * 3 / 4, screen.height * 3 / 4);
            }
            // Made visible only after its bounds are final.
            m_frame.setVisible(true);
        }
        // Focus goes to the view's client area, so keys reach the document.
        m_iframe.getVueBean().getClientArea().requestFocus();
        Messages.debugMsg("Frame shown with " + m_fileName);
    }
}
