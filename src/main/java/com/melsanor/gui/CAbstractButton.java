package com.melsanor.gui;

import java.awt.event.ActionListener;

/**
 * Common contract of buttons, check boxes and menu items; mirrors javax.swing.AbstractButton.
 */
public interface CAbstractButton extends CComponent {

	public void setText(String text);

	public String getText();

	/**
	 * The character is underlined in the text and works as the keyboard shortcut of the button.
	 */
	public void setMnemonic(char mnemonic);

	/**
	 * Sets the icon; null removes it.
	 */
	public void setIcon(CIcon icon);

	public boolean isSelected();

	public void setSelected(boolean b);

	/**
	 * Action events sent by this button carry this command string.
	 */
	public void setActionCommand(String command);

	public void addActionListener(ActionListener l);

	public void removeActionListener(ActionListener l);

	public void setFocusPainted(boolean b);

	public void setBorderPainted(boolean b);
}
