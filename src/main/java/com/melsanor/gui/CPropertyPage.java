package com.melsanor.gui;

/**
 * Page of settings shown as one tab of a settings dialog.
 */
public interface CPropertyPage {

	/**
	 * The title is shown on the tab of this page.
	 */
	public String getTitle();

	/**
	 * Returns false when an entry on the page is invalid and the page must stay open.
	 */
	public boolean validateProperties();

	/**
	 * Stores the entries of the page in the properties it edits.
	 */
	public void updateProperties();
}
