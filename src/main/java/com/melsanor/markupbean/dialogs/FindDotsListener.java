/*
 * Action listener that opens a find dialog, built from the note dialog's owner and editor, each
 * time it fires.
 */
package com.melsanor.markupbean.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FindDotsListener implements ActionListener {

	private final NoteDialog dialog;
	
	FindDotsListener(NoteDialog dialog) { 
		this.dialog = dialog; 
	}
	
	public void actionPerformed(ActionEvent ev) {
		FindDialog find = new FindDialog(
				NoteDialog.getOwner(dialog),
				NoteDialog.getEditor(dialog));
		find.show();
	}

}
