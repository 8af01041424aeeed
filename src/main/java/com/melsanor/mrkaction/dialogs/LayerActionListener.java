package com.melsanor.mrkaction.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Updates the buttons of the layer dialog when the selection or a row of its table changes. */
class LayerActionListener implements ActionListener {
	private final MarkupLayersDialog dialog;

	LayerActionListener(MarkupLayersDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		// The event is ignored; every action refreshes the buttons.
		MarkupLayersDialog.refreshButtons(dialog);
	}
}
