/*
 * Toggles a whole header-table column on a click. The column under the pointer is found, its
 * tri-state check box is read, and setColumnSelected is called with the opposite of isSelected.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.util.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles Header Cell selection event.
 */
class TriStateSelectListener extends MouseAdapter {
    private final LayerDialog owner;

    TriStateSelectListener(LayerDialog owner) {
        this.owner = owner;
    }

    /**
     * Toggles the selection of the clicked column.
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        // Stays -1 in the logged message if the failure happens before the column index is known.
        int column = -1;
        try {
            column = LayerDialog.getHeaderTable(this.owner).getColumnIndexAtPosition(e.getPoint());
            if (column >= 0) {
                CTriStateCheckBox triStateCB = (CTriStateCheckBox) LayerDialog.getHeaderCheckBoxes(this.owner)[column];
                LayerDialog.setColumnSelected(this.owner, column, !triStateCB.isSelected());
            }
        } catch (Exception ex) {
            Messages.error("Failed to select column(" + column + ")", ex);
        }
    }

}
