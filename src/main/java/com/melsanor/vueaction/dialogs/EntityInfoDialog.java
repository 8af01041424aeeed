package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Shows the drawing information the server gave for picked entities: a label and the text, and
 * optionally the extended data under a title of its own. Titles and labels are frame strings.
 */
public class EntityInfoDialog extends VueBasicDialog {

    private String m_label;
    /**
     * Starts empty rather than null, so the text area always gets a string.
     */
    private String m_info = "";
    private boolean m_showExtended;
    private String m_extended;
    private String m_extendedTitle;
    private String m_extendedLabel;
    private boolean m_editable = true;

    /** Titled by the first part of the frame string key. */
    public EntityInfoDialog(VueFrame frame, String key) {
        super(frame, key, new String[] { "OK" }, null, false);
        // This replaces the title the base dialog set from the key with the first part of the
        // frame string.
        setTitle(Resources.getText(Resources.nextPart(Resources.loadFrameStringBuffer(key))));
    }

    public void setLabel(String label) {
        m_label = label;
    }

    public void setInfo(String info) {
        m_info = info;
    }

    public void setShowExtendedData(boolean show) {
        m_showExtended = show;
    }

    public void setExtendedData(String data, String title, String label) {
        // Setting data switches the extended panel on, and null switches it off. A later
        // setShowExtendedData can still hide it.
        m_showExtended = data != null;
        m_extended = data;
        m_extendedTitle = title;
        m_extendedLabel = label;
    }

    /** Whether the text can be edited (e.g. to copy parts of it). */
    public void setEditable(boolean editable) {
        // This is read when the panels are built, so set it before buildContent.
        m_editable = editable;
    }

    protected void buildContent() {
        super.buildContent();
        setContent(createTextPanel(m_label, m_info));
        // The extended panel needs both the flag and data, so the flag alone shows nothing.
        if (m_showExtended && m_extended != null) {
            CPanel extended = createTextPanel(m_extendedLabel, m_extended);
            // A null title gives an empty titled border, so the panel is still framed.
            extended.setBorder(GUIFactory.createTitledBorder((m_extendedTitle != null) ? m_extendedTitle : ""));
            addPanel(extended);
        }
    }

    private CPanel createTextPanel(String label, String text) {
        CTextArea area = GUIFactory.createTextArea();
        area.setText(text);
        area.setEditable(m_editable);
        // The view opens at the start of the text, not where setText left the caret.
        area.setCaretPosition(0);
        CPanel panel = GUIFactory.createPanel(new BorderLayout(5, 5));
        // A null label adds no label row.
        if (label != null)
            panel.add(GUIFactory.createLabel(label), BorderLayout.NORTH);
        com.melsanor.gui.CScrollPane scroll = GUIFactory.createScrollPane(area);
        // The size is fixed, so long text scrolls inside a 400 x 200 area rather than growing the
        // dialog.
        scroll.setPreferredSize(new Dimension(400, 200));
        panel.add(scroll, BorderLayout.CENTER);
        return panel;
    }
}
