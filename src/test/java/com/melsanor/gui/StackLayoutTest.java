/*
 * Lays out plain AWT containers with StackLayout after sizing the parent to its own preferred
 * size. It checks the component bounds and the preferred size for rows, uniform cells, invisible
 * components and a column count changed after creation.
 */
package com.melsanor.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

public class StackLayoutTest {

	private static Component add(Container parent, int w, int h) {
		Component c = new Container();
		c.setPreferredSize(new Dimension(w, h));
		parent.add(c);
		return c;
	}

	private static Container layOut(Container parent) {
		// doLayout places components within the current size, so the parent is first given its
		// preferred size.
		parent.setSize(parent.getPreferredSize());
		parent.doLayout();
		return parent;
	}

	@Test
	public void placesRowByRowWithMarginAndGaps() {
		Container p = new Container();
		p.setLayout(new StackLayout(2, 3, 10, 4));
		Component a = add(p, 40, 20);
		Component b = add(p, 60, 10);
		Component c = add(p, 30, 15);
		layOut(p);
		// Column widths are each column's widest component and row heights are each row's tallest.
		// So b starts at 3 + 40 + 10 = 53, is stretched to the row height of 20, and c starts on
		// row two at 3 + 20 + 4 = 27 with column one's width of 40.
		assertEquals(new Rectangle(3, 3, 40, 20), a.getBounds());
		assertEquals(new Rectangle(53, 3, 60, 20), b.getBounds());
		assertEquals(new Rectangle(3, 27, 40, 15), c.getBounds());
		assertEquals(new Dimension(3 + 40 + 10 + 60 + 3, 3 + 20 + 4 + 15 + 3), p.getPreferredSize());
	}

	@Test
	public void uniformGivesEveryCellTheLargestSize() {
		Container p = new Container();
		p.setLayout(new StackLayout(2, 0, 5, 5, true));
		Component a = add(p, 40, 20);
		Component b = add(p, 60, 10);
		layOut(p);
		// In uniform mode every cell is 60 by 20, the largest width and height, so b starts at 60
		// + 5 = 65.
		assertEquals(new Rectangle(0, 0, 60, 20), a.getBounds());
		assertEquals(new Rectangle(65, 0, 60, 20), b.getBounds());
	}

	@Test
	public void skipsInvisibleComponents() {
		Container p = new Container();
		p.setLayout(new StackLayout(1, 0, 0, 2));
		add(p, 10, 10).setVisible(false);
		Component b = add(p, 20, 5);
		layOut(p);
		// The hidden component takes no cell, so b sits at the origin and the preferred size
		// counts only b.
		assertEquals(new Rectangle(0, 0, 20, 5), b.getBounds());
		assertEquals(new Dimension(20, 5), p.getPreferredSize());
	}

	@Test
	public void setColumnsRearranges() {
		Container p = new Container();
		StackLayout layout = new StackLayout(1, 0, 0, 0);
		p.setLayout(layout);
		add(p, 10, 10);
		Component b = add(p, 10, 10);
		// Two columns put both components on one row, so b moves from below a to x = 10.
		layout.setColumns(p.getComponentCount());
		layOut(p);
		assertEquals(new Rectangle(10, 0, 10, 10), b.getBounds());
	}
}
