package com.melsanor.gui;

import java.awt.event.TextListener;

/**
 * Text area of several lines.
 */
public interface CTextArea extends CTextComponent {

	/**
	 * Adds the text at the end without replacing what is already there.
	 */
	public void append(String text);

	/**
	 * With wrapping on, setWrapStyleWord picks whether lines break at words or at characters.
	 */
	public void setLineWrap(boolean wrap);

	public void setWrapStyleWord(boolean word);

	/**
	 * Takes 0 for lines aligned left; any other value aligns them right.
	 */
	public void setAlignment(int alignment);

	/**
	 * The listener is told of every change of the text.
	 */
	public void addTextListener(TextListener listener);
}
