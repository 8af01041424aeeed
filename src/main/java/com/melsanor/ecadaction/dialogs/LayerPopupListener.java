/*
 * Reacts to mouse events on the layer dialog's tables. A click on the layer table passes a double
 * click in the layer-number column to the dialog and clears any header-table selection. Presses
 * and releases both go to showPopupMenu, because which of the two is the popup trigger differs
 * between platforms. showPopupMenu records the table under the pointer as the dialog's popup
 * table, enables each menu item from the current row selection, and shows the menu.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CCheckBoxMenuItem;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a popup menu on right-click and handles clicks on the layer table.
 */
class LayerPopupListener extends MouseAdapter {
    CPopupMenu menu;
    private final LayerDialog owner;

    /**
     * A null menu is accepted; showPopupMenu then returns without doing anything.
     */
    public LayerPopupListener(LayerDialog owner, CPopupMenu menu) {
        this.owner = owner;
        this.menu = null;
        this.menu = menu;
    }

    /**
     * Handles a double click in the layer number column and clears the selection of the header table.
     *
     * @param me the mouse event
     */
    public void mouseClicked(MouseEvent me) {
        Component source = me.getComponent();
        // Clicks on any other component, the header table included, are ignored here.
        if (source == LayerDialog.getLayerTable(this.owner)) {
            if (me.getClickCount() == 2 && LayerDialog.getLayerTable(this.owner).getColumnIndexAtPosition(me.getPoint()) == LayerDialog.getConstants(this.owner).getLayerNumberColumn()) {
                Point dropPoint = new Point(me.getX(), me.getY());
                LayerDialog.handleDoubleClickAt(this.owner, LayerDialog.getLayerTable(this.owner), dropPoint);
            }

            // The cleared flag is set before clearSelection is called, so it is already in place
            // while the header table handles the selection change.
            if (LayerDialog.getHeaderTable(this.owner) != null && LayerDialog.getHeaderTable(this.owner).getSelectedRow() != -1) {
                LayerDialog.setSelectionCleared(this.owner, true);
                LayerDialog.getHeaderTable(this.owner).clearSelection();
            }
        }
    }

    /**
     * Displays the pop-up menu for the context menu.
     *
     * @param e the mouse event
     */

    public void mousePressed(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        showPopupMenu(e);
    }

    /**
     * Displays the pop-up menu for the context menu.
     *
     * @param e the mouse event
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        showPopupMenu(e);
    }

    private void showPopupMenu(MouseEvent e) {
        if (!e.isPopupTrigger() || this.menu == null) {
            return;
        }

        // Reset on every trigger, so when the dialog is editable or the source is not a CTable the
        // popup table stays null and no row counts as selected.
        LayerDialog.setPopupTable(this.owner, (CTable)null);
        boolean isRowSelected = false;
        if (!LayerDialog.isEditable(this.owner) && (e.getComponent() instanceof CTable)) {
            LayerDialog.setPopupTable(this.owner, (CTable) e.getComponent());
            int[] selrows = LayerDialog.getPopupTable(this.owner).getSelectedRows();
            isRowSelected = (selrows != null) && (selrows.length > 0);
        }
        boolean isAtLeastOneRowSelected = isRowSelected;
        boolean isRowSelected1 = isRowSelected && LayerDialog.getPrintableCheckBox(this.owner).isEnabled();
        // Select all is only offered when rows are selected in the layer table itself, not in
        // another table.
        boolean isAllRowSelectionDisabled = ((isRowSelected) && (LayerDialog.getPopupTable(this.owner) == LayerDialog.getLayerTable(this.owner)));

        Component comps[] = this.menu.getComponents();
        for (int loop = 0; comps != null && loop < comps.length; loop++) {
            Component comp = comps[loop];
            // Each item is enabled when at least one row is selected, and the named items below
            // narrow that. With no selection every item ends up disabled, because
            // isAllRowSelectionDisabled is false whenever no row is selected.
            boolean isSelected = isAtLeastOneRowSelected;

            String name = comp.getName();
            if (isAtLeastOneRowSelected) {
                // The check items mirror the dialog's printable and visible check boxes.
                // Printability is also disabled when the printable check box itself is disabled.
                if ("ECAD_LAYERS_PRINTABILITY".equals(name)) {
                    isSelected = isRowSelected1;
                    ((CCheckBoxMenuItem) comp).setSelected(LayerDialog.getPrintableCheckBox(this.owner).isSelected());
                } else if ("ECAD_LAYERS_VISIBILITY".equals(name)) {
                    ((CCheckBoxMenuItem) comp).setSelected(LayerDialog.getVisibleCheckBox(this.owner).isSelected());
                } else if (("MOVE_DOWN".equals(name)) || ("MOVE_UP".equals(name))) {
                    isSelected = isAtLeastOneRowSelected && LayerDialog.canMoveRows(this.owner);
                } else if ("SELECT_ALL".equals(name)) {
                    isSelected = isAllRowSelectionDisabled;
                }
            } else {
                isSelected = isAllRowSelectionDisabled && "SELECT_ALL".equals(comp.getName());
            }
            comp.setEnabled(isSelected);
        }

        this.menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
