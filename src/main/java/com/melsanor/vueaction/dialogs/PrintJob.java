/*
 * Background job that disables the dialog and shows a print setup for the current target. It
 * stores the chosen properties when the setup returns some.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.common.PrintProperties;
import com.melsanor.job.Job;

class PrintJob extends Job {
	private final PrintAreaCallback dialog;

	PrintJob(PrintAreaCallback dialog, String s) {
		super(s);
		this.dialog = dialog;
	}

	public void doWork() {
		PrintAreaCallback.disableDialog(dialog);
		try {
			PrintProperties printproperties = PrintAreaCallback.createPrintSetup(dialog,
					PrintAreaCallback.getPrintTarget(dialog)).showSetup(
					PrintAreaCallback.getPrintTarget(dialog));
			if (printproperties != null)
				dialog.setPrintProperties(printproperties);
		} catch (InstantiationException e) {
			// If the setup cannot be created the job ends, and the finally block still re-enables
			// the dialog and brings it to the front.
			return;
		} finally {
			dialog.setEnabled(true);
			dialog.toFront();
		}
	}
}
