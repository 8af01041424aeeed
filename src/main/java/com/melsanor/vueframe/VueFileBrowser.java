package com.melsanor.vueframe;

import com.melsanor.core.DocID;
import com.melsanor.util.FileBrowser;
import com.melsanor.vueaction.VueActionFileOpen;

/** Lets markup dialogs pick a document with the frame's open dialog. */
class VueFileBrowser implements FileBrowser {
    private final VueFrame m_frame;

    VueFileBrowser(VueFrame frame) {
        m_frame = frame;
    }

    public DocID browse() {
        // Returns whatever the open dialog returns, with this frame as its owner.
        return VueActionFileOpen.showFileOpenDialog(m_frame);
    }
}
