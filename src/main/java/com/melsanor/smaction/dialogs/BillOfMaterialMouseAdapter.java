package com.melsanor.smaction.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BillOfMaterialMouseAdapter extends MouseAdapter
{
	private final SMVueBillOfMaterialDialog dialog;

	BillOfMaterialMouseAdapter(SMVueBillOfMaterialDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed
	 * and released) on a component.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Only a click count of exactly 2 acts; a third rapid click reports 3 and is ignored.
		if (e.getClickCount() == 2) // if double click
		{
			SMVueBillOfMaterialDialog.handleDoubleClick(dialog);
		}
	}
}
