package com.melsanor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

/**
 * Top-level window whose whole area is a root pane made by GUIFactory, holding the menu bar
 * and the content pane.
 */
public class SFrame extends Frame {

	private final CRootPane m_rootPane = GUIFactory.createRootPane();

	public SFrame() {
		this("");
	}

	public SFrame(String title) {
		super(title);
		// The root pane fills the frame; put content in getContentPane, because this frame passes
		// add calls straight to Frame.
		add((Component) m_rootPane, BorderLayout.CENTER);
	}

	public CRootPane getRootPane() {
		return m_rootPane;
	}

	public Container getContentPane() {
		return m_rootPane.getContentPane();
	}
}
