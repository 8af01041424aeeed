/*
 * Scroll pane that creates one text area when it is built and shows it as its viewport view;
 * getTextArea returns that same area on every call.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextScrollPane;

import java.awt.Component;

/**
 * Swing scroll pane over its own text area.
 */
public class SwingTextScrollPane extends SwingScrollPane implements CTextScrollPane {

	private final SwingTextArea m_textArea = new SwingTextArea();

	public SwingTextScrollPane() {
		setViewportView((Component) m_textArea);
	}

	public CTextArea getTextArea() {
		return m_textArea;
	}
}
