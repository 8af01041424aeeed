package com.melsanor.gui;

import java.awt.event.ActionListener;

/**
 * Text field of one line; Enter sends an action event.
 */
public interface CTextField extends CTextComponent {

	/**
	 * Preferred width, given in columns of average character width.
	 */
	public void setColumns(int columns);

	public void addActionListener(ActionListener listener);
}
