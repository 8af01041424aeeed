/*
 * Passes each dialog request to the matching static JOptionPane method, after turning the parent
 * into an AWT owner. The results are JOptionPane's own, such as the chosen option index or the
 * entered text.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.COptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the standard dialogs of javax.swing.JOptionPane.
 */
public class SwingOptionPane implements COptionPane {

	/**
	 * A parent that is not an AWT Component, null included, becomes null, so JOptionPane places
	 * the dialog with its default frame.
	 */
	private static Component owner(Object parent) {
		return parent instanceof Component ? (Component) parent : null;
	}

	public void showMessageDialog(Object parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(owner(parent), message, title, messageType);
	}

	public int showConfirmDialog(Object parent, Object message, String title, int optionType) {
		return JOptionPane.showConfirmDialog(owner(parent), message, title, optionType);
	}

	public String showInputDialog(Object parent, Object message, String title, int messageType) {
		return JOptionPane.showInputDialog(owner(parent), message, title, messageType);
	}

	public String showInputDialog(Object parent, Object message, String title, int messageType, Object initialValue) {
		// Null icon and null selection values give a free text field prefilled with initialValue,
		// so the result is a String.
		return (String) JOptionPane.showInputDialog(owner(parent), message, title, messageType, null, null, initialValue);
	}

	public int showOptionDialog(Object parent, Object message, String title, int optionType,
			int messageType, CIcon icon, Object[] options, Object initialValue) {
		return JOptionPane.showOptionDialog(owner(parent), message, title, optionType, messageType,
				icon, options, initialValue);
	}
}
