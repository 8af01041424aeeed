package com.melsanor.gui;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Panel with a title bar above one content component.
 */
public interface CTitledPanel extends CPanel {

	/**
	 * Text shown in the title bar above the content.
	 */
	public void setTitle(String title);

	/**
	 * Replaces the content component.
	 */
	public void setContent(Component content);

	/**
	 * Sets the size the content area asks for, whichever content it holds.
	 */
	public void setContentPreferredSize(Dimension size);
}
