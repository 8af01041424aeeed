package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextComponent;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Dimension;

/** Modeless dialog showing a status text that any thread may change. */
public class StatusDialog extends VueBasicDialog {

    private final CTextArea m_text = GUIFactory.createTextArea();

    public StatusDialog(VueFrame frame, String key) {
        // setModal(false) keeps the dialog modeless, so the caller can keep changing the text
        // while it is shown.
        super(frame, key, new String[] { "CLOSE" }, null, false);
        setModal(false);
        m_text.setEditable(false);
        m_text.setLineWrap(true);
        m_text.setWrapStyleWord(true);
    }

    protected void buildContent() {
        super.buildContent();
        m_text.setPreferredSize(new Dimension(300, 80));
        setContent(m_text);
    }

    /** Shows the text; it is set on the GUI thread. */
    public void setText(String text) {
        // Any thread may call this. The text area is only touched on the GUI thread, by the task
        // queued here.
        GUIFactory.getUtilities().invokeLater(new SetTextTask(this, text));
    }

    /**
     * Gives the task queued by setText access to the text area.
     */
    static CTextComponent getTextComponent(StatusDialog dialog) {
        return dialog.m_text;
    }
}
