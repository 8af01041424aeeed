/*
 * Drives drag-and-drop reordering of rows in the layer table. createTransferable records the
 * selected rows and returns a placeholder string. importData turns the drop into a row offset and
 * asks the dialog to move the recorded rows. exportDone clears the record and refreshes the table.
 * The recorded rows are shared state, so importData relies on createTransferable having run for
 * the same drag.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTransferHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

class LayerTransferHandler implements CTransferHandler {
    
    int[] draggedRows;
    private final LayerDialog dialog;
    
    LayerTransferHandler(LayerDialog dialog) {
        this.dialog = dialog;
        draggedRows = null;
    }
    
    public Transferable createTransferable(CComponent item) {
        draggedRows = ((CTable)item).getSelectedRows();
        
        return new StringSelection("Layers");
    }
    
    public int getSourceActions(CComponent tableView) {
        return 3;
    }
    
    public boolean importData(CComponent item, Transferable transfer) {
        if (canImport(item, transfer.getTransferDataFlavors())) {
            try {
                final CTable table = (CTable)item;
                int draggedRow = table.getDraggedRow();
                int droppedRow = table.getDroppedRow();
                // Example: a drag from row 5 dropped on row 2 gives an offset of -3. If either row
                // is -1, nothing moves, but the drop still reports success.
                if ((draggedRow != -1) && (droppedRow != -1)) {
                    dialog.moveLayers((CTable)item, draggedRows, droppedRow - draggedRow);
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
    
    public void exportDone(CComponent item, Transferable transfer, int message) {
        draggedRows = null;
        
        LayerDialog.updateTable(dialog);
    }
    
    public boolean canImport(CComponent c, DataFlavor[] flavors) {
        for (int ii = 0; ii < flavors.length; ii++) {
            if (DataFlavor.stringFlavor.equals(flavors[ii])) {
                return true;
            }
        }
        return false;
    }
}
