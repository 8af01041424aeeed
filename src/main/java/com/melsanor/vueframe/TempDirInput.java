package com.melsanor.vueframe;

import com.melsanor.gui.GUIFactory;
import com.melsanor.util.LibraryLoader;

/** Asks the user for a folder for server files when no temp directory can be made. */
class TempDirInput implements LibraryLoader.TempDirSource {
    private final VueFrame m_frame;

    TempDirInput(VueFrame frame) {
        m_frame = frame;
    }

    /** The folder typed in, or null when the user cancels. */
    public String getTempDir() {
        // The dialog is parented to the owner frame. The prompt is the TEMP_DIR string and the
        // title is the frame's short name.
        return GUIFactory.createOptionPane().showInputDialog(m_frame.getOwnerFrame(),
                m_frame.getFrameString("TEMP_DIR"), m_frame.getFrameString("JVUE_SHORTNAME"), 3);
    }
}
