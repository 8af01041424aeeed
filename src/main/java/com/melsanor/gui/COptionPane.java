package com.melsanor.gui;

/**
 * Standard modal message, confirm, input and option dialogs. The parent is the component the
 * dialog belongs to (null or a non-component centres it on the screen); the int arguments and
 * results are the javax.swing.JOptionPane constants.
 */
public interface COptionPane {

	/**
	 * messageType picks the icon, for example JOptionPane.ERROR_MESSAGE.
	 */
	public void showMessageDialog(Object parent, Object message, String title, int messageType);

	/**
	 * optionType picks the buttons; the result is the JOptionPane constant of the button pressed.
	 */
	public int showConfirmDialog(Object parent, Object message, String title, int optionType);

	/**
	 * Returns the text entered, or null if the dialog was cancelled.
	 */
	public String showInputDialog(Object parent, Object message, String title, int messageType);

	/**
	 * The same, its text field starting with the initial value (none when null).
	 */
	public String showInputDialog(Object parent, Object message, String title, int messageType, Object initialValue);

	/**
	 * Returns the index of the chosen option, or -1 if the dialog was closed.
	 */
	public int showOptionDialog(Object parent, Object message, String title, int optionType,
			int messageType, CIcon icon, Object[] options, Object initialValue);
}
