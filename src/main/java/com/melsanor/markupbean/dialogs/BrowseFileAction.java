/*
 * Thread that opens the dialog's file browser and passes the chosen document id back to the
 * dialog; it does nothing when the dialog has no browser.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.util.FileBrowser;

class BrowseFileAction extends Thread {

	private final HyperlinkDialog dialog;
	
	BrowseFileAction(HyperlinkDialog dialog) { 
		this.dialog = dialog;
	}
	
	public void run() {
		final FileBrowser fileBrowser = dialog.getFileBrowser();
		if (fileBrowser == null)
			return;
		final DocID docId = fileBrowser.browse();
		dialog.setDocId(docId);
	}
}
