package com.melsanor.dialogs;

/**
 * Owner of a progress dialog, told when the dialog closes (by its button or its window).
 */
public interface ProgressOwner {

	public void progressClosed();

	public static void notifyClosed(ProgressOwner owner) {
		// A null owner throws NullPointerException.
		owner.progressClosed();
	}
}
