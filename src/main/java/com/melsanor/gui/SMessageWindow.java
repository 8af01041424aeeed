package com.melsanor.gui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Borderless window that shows a message of one or more lines, in tool tip colours, above the
 * window of the given component.
 */
public class SMessageWindow extends Window {

	private final JTextArea m_text = new JTextArea();

	public SMessageWindow(Component parent) {
		// The owner must be a window, so for any other component its enclosing window becomes the
		// owner.
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		m_text.setEditable(false);
		m_text.setFocusable(false);
		// Not opaque, so the tool tip background set on the window shows through.
		m_text.setOpaque(false);
		m_text.setFont(UIManager.getFont("ToolTip.font"));
		m_text.setForeground(UIManager.getColor("ToolTip.foreground"));
		m_text.setBorder(UIManager.getBorder("ToolTip.border"));
		setBackground(UIManager.getColor("ToolTip.background"));
		add(m_text);
	}

	/**
	 * Shows the text, lines split at line feeds, and fits the window to it.
	 */
	public void setText(String text) {
		m_text.setText(text);
		// pack resizes the window to the new text; without it the window keeps its old size.
		pack();
	}
}
