package com.melsanor.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Drag and drop of rows of a CTable; the table passes itself as the component.
 */
public interface CTransferHandler {

	/**
	 * Returns the actions a drag may do, as DnDConstants (1 copy, 2 move, 3 both).
	 */
	public int getSourceActions(CComponent c);

	/**
	 * Packs the dragged rows of the table c for the drop.
	 */
	public Transferable createTransferable(CComponent c);

	/**
	 * True if one of the flavors can be dropped on c.
	 */
	public boolean canImport(CComponent c, DataFlavor[] flavors);

	/**
	 * Returns true if the drop was taken in.
	 */
	public boolean importData(CComponent c, Transferable t);

	/**
	 * Called when a drag ends, dropped or cancelled, with the action done.
	 */
	public void exportDone(CComponent c, Transferable t, int action);
}
