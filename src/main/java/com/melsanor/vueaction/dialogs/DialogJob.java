/*
 * Background job that disables the import dialog while files are chosen, adds their document IDs
 * to the dialog, then enables it again.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.job.Job;

import java.io.File;

class DialogJob extends Job {
	private final FileImportDialog dialog;

	DialogJob(FileImportDialog dialog, String s) {
		super(s);
		this.dialog = dialog;
	}

	public void doWork() {
		dialog.setEnabled(false);
		File files[] = FileImportDialog.accessChooseFiles(dialog);
		dialog.addDocIDs(FileImportDialog.accessToDocIDs(dialog, files));
		dialog.setEnabled(true);
	}
}
