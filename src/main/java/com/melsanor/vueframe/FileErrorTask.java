/*
 * Logs the cause when there is one, then shows the message in a dialog over the frame's owner
 * window, titled with the frame's JVUE_SHORTNAME string.
 */
package com.melsanor.vueframe;

import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;

/** Shows a document error to the user (runs on the GUI thread). */
class FileErrorTask implements Runnable {
    private final VueFrame m_frame;
    private final Throwable m_cause;
    private final String m_message;

    FileErrorTask(VueFrame frame, Throwable cause, String message) {
        m_frame = frame;
        m_cause = cause;
        m_message = message;
    }

    public void run() {
        // With a null cause nothing is logged, but the dialog still shows.
        if (m_cause != null)
            Messages.error(m_message, m_cause);
        GUIFactory.createOptionPane().showMessageDialog(m_frame.getOwnerFrame(), m_message,
                m_frame.getFrameString("JVUE_SHORTNAME"), 0);
    }
}
