package com.melsanor.gui;

/**
 * Scroll pane over its own text area.
 */
public interface CTextScrollPane extends CScrollPane {

	/**
	 * Returns the text area this scroll pane shows.
	 */
	public CTextArea getTextArea();
}
