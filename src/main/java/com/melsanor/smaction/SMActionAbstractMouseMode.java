package com.melsanor.smaction;

import com.melsanor.smaction.mouseTools.MouseTool;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

/**
 * A mouse mode of the 3D view (the selection mode, key SMVIEW_SELECT): a check item whose
 * mouse tool the subclass creates and places into the view's tool manager.
 */
public abstract class SMActionAbstractMouseMode extends VueActionMultiMenu {
    /**
     * Slot of the tool manager that this mode's tool is set into and removed from. Both calls must
     * use the same slot.
     */
    private static final int SLOT = 4;
    private MouseTool m_tool;

    protected SMActionAbstractMouseMode() {
        super("SMVIEW_SELECT");
        setCheckboxes(true);
        setItemView((byte) 0, 1);
    }

    protected abstract MouseTool createMouseTool();

    /** The tool of the mode, made on first use. */
    protected MouseTool getMouseTool() {
        // The tool is made once and then reused, so the remove call gets the same instance that
        // was installed.
        if (m_tool == null)
            m_tool = createMouseTool();
        return m_tool;
    }

    /** Checking the item installs the tool (ending conflicting operations), unchecking removes it. */
    public void choiceAction(int choice) {
        // getChoice(0) is read after the click, so it holds the new check state.
        if (getChoice(0)) {
            notifyOperationChanged(0);
            getMouseToolManager().setMouseListener(SLOT, getMouseTool());
        } else {
            getMouseToolManager().removeMouseListener(SLOT, getMouseTool());
        }
    }

    public void onFileEvent(VueEvent e) {
        switch (e.getEvent()) {
        case 1:
            setEnabledByCurrentState();
            // When a page is shown, the item is checked exactly when the page is a 3D page.
            setChoice(0, getPerformer().is3dPage());
            break;
        case 6:
            setEnabled(false);
            break;
        }
    }

    protected void enableAll() {
        setEnabled(getPerformer().is3dPage());
    }
}
