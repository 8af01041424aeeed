package com.melsanor.smaction.dialogs;

import com.melsanor.core.DialogState;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;
import com.melsanor.vueframe.VueFrame;

/** Modeless dialog showing the tree and attributes of the selected entities (AttributesPage). */
public class SMVueEntityPropsDialog extends VueBasicDialog implements VueModelListener {
    private final AttributesPage m_page = new AttributesPage(this);

    public SMVueEntityPropsDialog(VueFrame frame) {
        super(frame, "ENTITY_PROPERTIES", new String[] { "CLOSE", "HELP" }, null, false);
        setModal(false);
        // Registered here and removed only in dispose.
        frame.getVueBroadcaster().addModelListener(this);
    }

    protected void buildContent() {
        super.buildContent();
        setContent(m_page.getPage());
        m_page.update();
    }

    public void dispose() {
        getFrame().getVueBroadcaster().removeModelListener(this);
        super.dispose();
    }

    /** A new selection rebuilds the page; attribute changes refresh it. */
    public void onModelEvent(VueModelEvent e) {
        // Events while hidden are dropped, so the page may be stale until its next update.
        if (!isShowing())
            return;
        // Type 9 rebuilds the whole page; every other type goes to the page to refresh in place.
        if (e.getType() == 9)
            m_page.update();
        else
            m_page.onModelEvent(e);
    }

    /** A collaboration peer's dialog follows the controller's, whose selection it shares. */
    public void setDialogState(DialogState state) {
        // The state's data is not read; the page is rebuilt from the selection it shares with the
        // controller.
        m_page.update();
    }

    protected void buttonPressed(int index) {
        if (index == 1)
            getFrame().showHelp();
        else
            close();
    }
}
