package com.melsanor.vueframe;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.gui.GUIFactory;

/** Shows an error a document management system reported (runs on the GUI thread). */
class RemoteErrorTask implements Runnable {
    private final VueFrame m_frame;
    private final DMSRemoteException m_exception;

    RemoteErrorTask(VueFrame frame, DMSRemoteException exception) {
        m_frame = frame;
        m_exception = exception;
    }

    public void run() {
        // The dialog is parented to the frame's owner frame. Its title is the JVUE_SHORTNAME
        // string and its message is the formatted remote message.
        GUIFactory.createOptionPane().showMessageDialog(m_frame.getOwnerFrame(),
                VueFrame.formatError(m_exception.getMessage()), m_frame.getFrameString("JVUE_SHORTNAME"), 0);
    }
}
