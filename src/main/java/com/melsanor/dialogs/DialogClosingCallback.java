package com.melsanor.dialogs;

/**
 * Told when a dialog closes (see VueDialog.addClosingCallback).
 */
public interface DialogClosingCallback {

	public void dialogClosing();
}
