package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/** Properties of a drawing: its file information with the page size, and its resources. */
public class DocumentPropertiesDialog extends PropertiesDialog {

    private boolean m_showMissing;

    public DocumentPropertiesDialog(VueFrame frame) {
        super(frame);
    }

    protected void addInfo(Vector rows) {
        super.addInfo(rows);
        PAN_CtlRange page = m_fileInfo.getPageSize();
        // Without a page size the PAPERSIZE row is left out.
        if (page != null)
            rows.addElement(new String[] { "PAPERSIZE", formatNumber(Math.abs(page.width()), 2) + " x "
                    + formatNumber(Math.abs(page.height()), 2) });
        rows.addElement(new String[] { "OVERLAYS", String.valueOf(m_fileInfo.getNumOverlays()) });
    }

    /** Opens the dialog on its resources tab. */
    public void showMissingResources() {
        // This only sets a flag, read when buildContent runs, so call it before the dialog is
        // built.
        m_showMissing = true;
    }

    protected void buildContent() {
        super.buildContent();
        // Tab 1 is selected only when there is resource text; otherwise the first tab stays
        // selected.
        if (m_showMissing && m_resourceText != null)
            m_tabs.setSelectedIndex(1);
    }
}
