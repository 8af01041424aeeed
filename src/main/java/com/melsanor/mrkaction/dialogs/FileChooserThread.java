/*
 * Runs the dialog's import file chooser on its own thread and closes the dialog once a file is
 * chosen.
 */
package com.melsanor.mrkaction.dialogs;

class FileChooserThread extends Thread {
	private final MarkupOpenDialog dialog;

	FileChooserThread(MarkupOpenDialog dialog) {
		super();
		this.dialog = dialog;
	}

	// Overrides java.lang.Thread.run
	public void run() {
		if (dialog.chooseImportFile()) {
			dialog.close();
		}
	}
}
