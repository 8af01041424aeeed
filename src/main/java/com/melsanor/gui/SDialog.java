package com.melsanor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.melsanor.gui.swing.SwingPanel;

import javax.swing.WindowConstants;

/**
 * Dialog whose whole area is a root pane made by GUIFactory. Components added to the dialog and
 * its layout go to the content pane; closing the window hides it, disposes it or does nothing,
 * as the default close operation (a WindowConstants value) says.
 */
public class SDialog extends Dialog implements WindowConstants {

	private CRootPane m_rootPane;
	/**
	 * Holds what callers add; the root pane shows it as its content pane.
	 */
	private final SwingPanel m_content = new SwingPanel(new BorderLayout());
	/**
	 * Closing the window hides it unless setDefaultCloseOperation says otherwise.
	 */
	private int m_closeOperation = WindowConstants.HIDE_ON_CLOSE;

	public SDialog(Frame owner) {
		this(owner, "");
	}

	public SDialog(Frame owner, String title) {
		super(owner, title);
		m_rootPane = GUIFactory.createRootPane();
		m_rootPane.setContentPane(m_content);
		// Calls super.addImpl directly because, once m_rootPane is set, this class's addImpl sends
		// components to the content pane.
		super.addImpl((Component) m_rootPane, BorderLayout.CENTER, -1);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// DO_NOTHING_ON_CLOSE, and any other value, leaves the window open.
				if (m_closeOperation == WindowConstants.HIDE_ON_CLOSE)
					setVisible(false);
				else if (m_closeOperation == WindowConstants.DISPOSE_ON_CLOSE)
					dispose();
			}
		});
	}

	public CRootPane getRootPane() {
		return m_rootPane;
	}

	/** The content pane; it takes toolkit components as well as AWT ones. */
	public SwingPanel getContentPane() {
		return m_content;
	}

	public void setCMenuBar(CMenuBar bar) {
		m_rootPane.setCMenuBar(bar);
	}

	public void setDefaultCloseOperation(int operation) {
		m_closeOperation = operation;
	}

	/**
	 * Hides and disposes the dialog.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	public void setLocationRelativeTo(CComponent c) {
		setLocationRelativeTo((Component) c);
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// While the Dialog constructor runs, m_rootPane is still null, so components go to the
		// dialog itself.
		if (m_rootPane == null)
			super.addImpl(comp, constraints, index);
		else
			getContentPane().add(comp, constraints, index);
	}

	public void setLayout(LayoutManager layout) {
		// The Dialog constructor sets a layout before the fields here are set; m_rootPane is null
		// then, so the layout goes to the dialog itself.
		if (m_rootPane == null)
			super.setLayout(layout);
		else
			getContentPane().setLayout(layout);
	}
}
