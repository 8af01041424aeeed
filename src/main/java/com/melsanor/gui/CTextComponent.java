/*
 * CTextField and CTextArea build on this, and CPasswordField builds on it through CTextField. It
 * gives text, editing, selection and caret access.
 */
package com.melsanor.gui;

/**
 * Editable text component; the methods mirror javax.swing.text.JTextComponent.
 */
public interface CTextComponent extends CComponent {

	public String getText();

	public void setText(String t);

	public void setEditable(boolean b);

	/**
	 * Offsets count characters of getText from zero, as in JTextComponent.
	 */
	public void select(int start, int end);

	public void selectAll();

	public String getSelectedText();

	public int getSelectionStart();

	public int getSelectionEnd();

	public int getCaretPosition();

	public void setCaretPosition(int position);
}
