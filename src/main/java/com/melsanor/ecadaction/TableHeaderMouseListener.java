package com.melsanor.ecadaction;

import com.melsanor.gui.CTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the column popup menu (Customize) of a navigation panel on a right click in a table
 * header, making that table and its model the ones the menu acts on.
 */
class TableHeaderMouseListener extends MouseAdapter {

    private final EcadActionBasicNavigationPanel panel;

    private final CTable table;

    /** The table's model; null for the one the table shows. */
    private final BaseTableModel model;

    TableHeaderMouseListener(EcadActionBasicNavigationPanel panel, CTable table, BaseTableModel model) {
        this.panel = panel;
        this.table = table;
        this.model = model;
    }

    public void mousePressed(MouseEvent e) {
        // Both press and release are checked because the popup trigger comes on either, depending
        // on the platform.
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || e.isConsumed())
            return;
        // The active table and model are set before the menu shows, so its items act on the header
        // clicked.
        panel.activeTable = table;
        // Without a given model, the table's current model is used and must be a BaseTableModel.
        panel.activeModel = (model != null) ? model : (BaseTableModel) table.getTableModel();
        EcadActionBasicNavigationPanel.getPopupMenuOf(panel).show(e.getComponent(), e.getX(), e.getY());
    }
}
