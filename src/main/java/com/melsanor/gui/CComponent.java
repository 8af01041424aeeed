/*
 * Every toolkit interface here, containers and text components included, builds on these calls.
 * SDialog.setLocationRelativeTo casts a CComponent straight to java.awt.Component, so any
 * CComponent passed there must also be an AWT component.
 */
package com.melsanor.gui;

import com.melsanor.gui.border.CBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

/**
 * Base contract of every toolkit component; the methods mirror java.awt.Component and JComponent.
 */
public interface CComponent {

	/**
	 * Takes a CBorder made by GUIFactory, such as a CBevelBorder; this interface offers no getter
	 * for it.
	 */
	public void setBorder(CBorder border);

	public void setEnabled(boolean b);

	public boolean isEnabled();

	public void setVisible(boolean b);

	public boolean isVisible();

	/**
	 * StackLayout sizes each column and row from the preferred sizes of the visible children, so a
	 * new value here changes the cell sizes.
	 */
	public void setPreferredSize(Dimension d);

	public Dimension getPreferredSize();

	public void setMinimumSize(Dimension d);

	public void setMaximumSize(Dimension d);

	public Dimension getSize();

	public void setBounds(int x, int y, int width, int height);

	public void setFont(Font f);

	public Font getFont();

	public FontMetrics getFontMetrics(Font f);

	public void setForeground(Color c);

	public Color getForeground();

	public void setBackground(Color c);

	public Color getBackground();

	public void setOpaque(boolean b);

	public void setName(String name);

	public String getName();

	public void setToolTipText(String text);

	/**
	 * As in AWT, invalidate marks the layout stale and validate lays the component out again.
	 */
	public void invalidate();

	public void validate();

	public void repaint();

	public void requestFocus();

	public boolean hasFocus();

	public void addMouseListener(MouseListener l);

	public void addKeyListener(KeyListener l);

	public void addFocusListener(FocusListener l);
}
