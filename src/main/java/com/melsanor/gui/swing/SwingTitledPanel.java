/*
 * Panel with a bold, caption-coloured title label across the top and an inner panel below it that
 * holds one content component at a time. setContent swaps that component, and the preferred size
 * can be set on the inner panel without affecting the title.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTitledPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel with a caption-coloured title bar above its content.
 */
public class SwingTitledPanel extends SwingPanel implements CTitledPanel {

	private final JLabel m_title;
	private final JPanel m_content = new JPanel(new BorderLayout());

	public SwingTitledPanel(String title) {
		super(new BorderLayout());
		m_title = new JLabel(title);
		m_title.setOpaque(true);
		m_title.setBackground(UIManager.getColor("activeCaption"));
		m_title.setForeground(UIManager.getColor("activeCaptionText"));
		m_title.setFont(m_title.getFont().deriveFont(Font.BOLD));
		m_title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(m_title, BorderLayout.NORTH);
		add(m_content, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		m_title.setText(title);
	}

	public void setContent(Component content) {
		// Clearing first keeps at most one component in the content panel, and revalidate and
		// repaint are needed because the children change after the panel may already be shown.
		m_content.removeAll();
		m_content.add(content);
		m_content.revalidate();
		m_content.repaint();
	}

	public void setContentPreferredSize(Dimension size) {
		m_content.setPreferredSize(size);
	}
}
