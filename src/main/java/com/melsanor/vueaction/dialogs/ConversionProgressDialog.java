/*
 * Modeless progress dialog for a conversion whose only button sets a cancel flag and closes the
 * dialog; the conversion reads the flag through isCanceled.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.Cancelable;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.text.MessageFormat;

/**
 * Modeless dialog shown while a document converts; its Cancel button asks the conversion to stop
 * (the conversion polls isCanceled).
 */
public class ConversionProgressDialog extends VueBasicDialog implements Cancelable {

    private final String m_source;
    private final String m_target;
    /**
     * Volatile, so a flag set on the event thread is visible to a thread that polls isCanceled.
     */
    private volatile boolean m_canceled;

    public ConversionProgressDialog(VueFrame frame, String source, String target) {
        super(frame, "CONVERT", new String[] { "CANCEL" }, null, false);
        setModal(false);
        m_source = source;
        m_target = target;
    }

    protected void buildContent() {
        super.buildContent();
        String pattern = getResourceString("CONVERTING");
        // If the CONVERTING resource is missing, the label falls back to "source -> target".
        setContent(GUIFactory.createLabel((pattern != null)
                ? MessageFormat.format(pattern, new Object[] { m_source, m_target }) : m_source + " -> " + m_target));
    }

    /**
     * Cancel is the only button, so any press counts as a cancel request.
     */
    protected void buttonPressed(int index) {
        m_canceled = true;
        close();
    }

    public boolean isCanceled() {
        return m_canceled;
    }
}
