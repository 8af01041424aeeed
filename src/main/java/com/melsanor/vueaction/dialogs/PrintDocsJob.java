/*
 * Background job that prints through the frame's second controller. Depending on the callback's
 * mode it prints the given documents, an area or the default output, then clears the dialog's
 * printing flag.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.common.PrintProperties;
import com.melsanor.core.DocID;
import com.melsanor.job.Job;

class PrintDocsJob extends Job {
	private final DocID docs[];
	private final PrintProperties properties;
	private final PrintAreaCallback dialog;

	PrintDocsJob(PrintAreaCallback dialog, String s, DocID docs[],
			PrintProperties properties) {
		super(s);
		this.dialog = dialog;
		this.docs = docs;
		this.properties = properties;
	}

	public void doWork() {
		if (dialog.isDocumentPrint())
			dialog.getFrame().getController2().printDocuments(docs, properties);
		else if (dialog.isAreaPrint()) {
			// The area branch returns before the printing flag is reset below.
			dialog.getFrame().getController2().printArea(properties);
			return;
		} else
			dialog.getFrame().getController2().print(properties);
		PrintAreaCallback.setPrinting(dialog, false);
	}
}
