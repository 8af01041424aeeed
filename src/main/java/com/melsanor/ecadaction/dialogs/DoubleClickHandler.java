package com.melsanor.ecadaction.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles Double Click event
 */
class DoubleClickHandler extends MouseAdapter {

    private final BomGenerator owner;

    DoubleClickHandler(BomGenerator owner) {
        this.owner = owner;
    }

    /**
     * Handle Mouse Double-Click event.
     *
     * @param e the double click mouse event
     */
    public void mouseClicked(MouseEvent e) {
        // Events consumed by another listener are ignored so the row action does not run twice.
        if (e.isConsumed()) {
            return;
        }
        // Any click count above one counts, so a triple click also triggers the row action.
        if (e.getClickCount() > 1) {
            BomGenerator.onRowDoubleClicked(this.owner);
        }
    }
}
