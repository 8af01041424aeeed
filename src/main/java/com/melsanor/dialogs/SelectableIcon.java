/*
 * Paints a square colour swatch of a fixed size, with a frame whose style follows the highlight
 * flag.
 */
package com.melsanor.dialogs;

import com.melsanor.gui.CIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A colour swatch of the colour popup; it is framed while the pointer is over it.
 */
class SelectableIcon implements CIcon {

	private final Color m_color;
	private final int m_size;
	private boolean m_highlighted = false;

	SelectableIcon(Color color, int size) {
		m_color = color;
		m_size = size;
	}

	void setHighlighted(boolean highlighted) {
		m_highlighted = highlighted;
	}

	Color getValue() {
		return m_color;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(m_color);
		// Leaves a 2-pixel margin; for size 16 the fill is 12 by 12, from x+2 to x+13.
		g.fillRect(x + 2, y + 2, m_size - 4, m_size - 4);
		g.setColor(m_highlighted ? Color.black : Color.gray);
		// Highlighted draws a black frame over the whole 16-pixel square (x to x+15); otherwise a
		// gray frame on the fill's edge (x+2 to x+13).
		if (m_highlighted)
			g.drawRect(x, y, m_size - 1, m_size - 1);
		else
			g.drawRect(x + 2, y + 2, m_size - 5, m_size - 5);
	}

	public int getIconWidth() {
		return m_size;
	}

	public int getIconHeight() {
		return m_size;
	}
}
