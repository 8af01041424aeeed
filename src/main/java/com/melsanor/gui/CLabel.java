package com.melsanor.gui;

import javax.swing.Icon;

/**
 * Label showing a text and an icon.
 */
public interface CLabel extends CComponent {

	public void setText(String text);

	public String getText();

	/**
	 * getCIcon returns this icon, and getIcon returns it as a javax.swing.Icon.
	 */
	public void setIcon(CIcon icon);

	/**
	 * Returns the icon as it was set.
	 */
	public Icon getIcon();

	/**
	 * Returns the icon set with setIcon, or null.
	 */
	public CIcon getCIcon();

	/**
	 * Takes 0 for left, 1 for centre and 2 for right, as createLabel(String, int) does.
	 */
	public void setCHorizontalAlignment(int alignment);
}
