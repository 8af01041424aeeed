package com.melsanor.vueaction.dialogs;

import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/** Properties of an image document: its file information with colour depth and resolution, and its resources. */
public class ResourcePropertiesDialog extends PropertiesDialog {

    public ResourcePropertiesDialog(VueFrame frame) {
        super(frame);
    }

    protected void addInfo(Vector rows) {
        super.addInfo(rows);
        rows.addElement(new String[] { "COLOR", String.valueOf(m_fileInfo.getColorDepth()) });
        // The DPI row appears only when the insertion has a resolution, e.g. "300 x 300".
        if (m_fileInfo.getInsertion().dpi != null)
            rows.addElement(new String[] { "DPI", m_fileInfo.getInsertion().dpi.x + " x " + m_fileInfo.getInsertion().dpi.y });
    }
}
