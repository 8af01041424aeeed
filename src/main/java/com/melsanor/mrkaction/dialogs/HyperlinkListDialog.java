package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.TableDialog;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.vueframe.VueFrame;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Dialog for listing the hyperlinks attached to
 * entities on a markup. The dialog allows the user to
 * fire (navigate to) a hyperlink immediately.
 */
public class HyperlinkListDialog extends TableDialog {
	// member variables
	private HyperlinkTableModel hyperlinkModel = null;
	/**
	 * Constructor for this dialog.
	 */
	public HyperlinkListDialog(VueFrame frame) {
		super(
			frame,
			"LIST_HYPERLINKS",
			"LIST_OF_HYPERLINKS",
			new String[] { "OK", "FIRE" },
			null,
			true);
	}
	
	/**
	 * Override to perform contents initialization before it's time to build a table.
	 */
	protected void buildContent() {
		super.buildContent();
		hyperlinkModel = new HyperlinkTableModel();
		this.table.setModel(hyperlinkModel);

		// Set the column width for the table (this is based
		// on the hyperlink table model column widths.)
		final int w[] = { 100, 120, 100, 50 };
		for (int i = 0; i < 4; i++) {
			this.table.setPreferredColumnWidth(i, w[i]);
		}

		// Fixed scroll size, in pixels, for the table area.
		scrollPane.setPreferredSize(new Dimension(400, 200));
	}
	
	/**
	 * Set the list of hyperlinks to display.
	 */
	public void setHyperlinks(Vector v) {
		// The table model is created in initContents, so initialization must happen before the
		// model is used.
		ensureInitialized();
		// The Vector is copied into an array for the model; a null Vector throws here.
		Hyperlink[] hlArray = new Hyperlink[v.size()];
		v.copyInto(hlArray);
		hyperlinkModel.setHyperlinks(hlArray);
		refreshTable();
	}
	
	/**
	 * Get the hyperlink that was selected from the table.
	 */
	public Hyperlink getSelectedHyperlink() {
		Hyperlink result = null;
		int i = table.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, which yields null.
		if (i >= 0)
			result = hyperlinkModel.getRow(i).getHyperlink();
		return result;
	}
	
	/**
	 * Enables the fire button when the flag is set.
	 */
	public void setFireEnabled(boolean enabled) {
		// Button 1 is FIRE; its enabled state is set to the flag.
		getButtons()[1].setEnabled(enabled);
	}
	
	/**
	 * Called when a button is pressed.
	 */
	public void buttonPressed(int buttonIndex) {
		switch (buttonIndex) {
			case 0 : // OK
				// endDialog(true) marks FIRE, so callers can tell OK from FIRE by the accepted
				// result.
				setAccepted(false);
				break;

			case 1 : // FIRE
				setAccepted(true);
				break;

			default : // dismiss
				break;
		}
		close();
	}
}
