package com.melsanor.dialogs;

import com.melsanor.gui.CPropertyPage;

import java.awt.Component;

/**
 * A page of a TreePageDialog: a node of its tree, with child pages below it.
 */
public interface DialogPage extends CPropertyPage {

	/** The text of the page's node in the tree. */
	public String getName();

	public Component getPage();

	/** The child pages, or null. */
	public DialogPage[] getChildren();

	public boolean isExpanded();
}
