package com.melsanor.dialogs;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the page of the tree node the user selects in a TreePageDialog.
 */
class TreeSelectionHandler implements TreeSelectionListener {

	private final TreePageDialog dialog;

	TreeSelectionHandler(TreePageDialog dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(TreeSelectionEvent e) {
		// The event itself is not passed on; the dialog is only told that its selection changed.
		TreePageDialog.notifySelectionChanged(dialog);
	}
}
