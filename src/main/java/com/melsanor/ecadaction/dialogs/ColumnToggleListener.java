package com.melsanor.ecadaction.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles toggle column events on mouse click.
 */
class ColumnToggleListener extends MouseAdapter {
    private final LayerTableDialog owner;

    ColumnToggleListener(LayerTableDialog owner) {
        this.owner = owner;
    }

    /**
     * Inverts the state of the first or second column on click.
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        // Lookup or cast failures are swallowed, so a bad click leaves the state unchanged without
        // an error.
        try {
            int col = LayerTableDialog.getTable(this.owner).getColumnIndexAtPosition(e.getPoint());
            // Only the first two columns carry a toggle state; clicks elsewhere are ignored.
            if (col == 0 || col == 1) {
                // Each column state entry is an array whose first element holds the current
                // Boolean, which is inverted here.
                boolean value = ((Boolean) ((Object[]) LayerTableDialog.getColumnStates(this.owner)[col])[0]).booleanValue();
                LayerTableDialog.setColumnSelected(this.owner, col, !value);
            }
        } catch (Exception ex) {
        }
    }
}
