package com.melsanor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

/**
 * Lays the visible components out row by row in a fixed number of columns. A column is as wide
 * as its widest component and a row as high as its highest one; each component fills its cell.
 * A margin surrounds the cells and gaps separate them; in uniform mode every cell gets the size
 * of the largest component.
 */
public class StackLayout implements LayoutManager {

	private static final int DEFAULT_GAP = 5;

	private int m_columns;
	private final int m_margin;
	private final int m_hgap;
	private final int m_vgap;
	private final boolean m_uniform;

	public StackLayout() {
		this(1);
	}

	public StackLayout(int columns) {
		this(columns, 0, DEFAULT_GAP, DEFAULT_GAP);
	}

	public StackLayout(int columns, int margin, int hgap, int vgap) {
		this(columns, margin, hgap, vgap, false);
	}

	public StackLayout(int columns, int margin, int hgap, int vgap, boolean uniform) {
		m_columns = columns;
		m_margin = margin;
		m_hgap = hgap;
		m_vgap = vgap;
		m_uniform = uniform;
	}

	/**
	 * Sets the number of columns; values below one count as one.
	 */
	public void setColumns(int columns) {
		m_columns = columns;
	}

	/**
	 * Constraints are ignored; cells follow the order of the components in the container.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Component[] comps = visibleComponents(parent);
		int[][] sizes = cellSizes(comps);
		Insets in = parent.getInsets();
		// Insets and margin on both sides, plus the column widths and the gaps between them.
		return new Dimension(in.left + in.right + 2 * m_margin + total(sizes[0], m_hgap),
				in.top + in.bottom + 2 * m_margin + total(sizes[1], m_vgap));
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so cells never shrink below the preferred sizes of their
		// components.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Component[] comps = visibleComponents(parent);
		int[][] sizes = cellSizes(comps);
		Insets in = parent.getInsets();
		int cols = sizes[0].length;
		int y = in.top + m_margin;
		for (int row = 0; row < sizes[1].length; row++) {
			int x = in.left + m_margin;
			// The last row may be short, so the loop stops at the last component.
			for (int col = 0; col < cols && row * cols + col < comps.length; col++) {
				comps[row * cols + col].setBounds(x, y, sizes[0][col], sizes[1][row]);
				x += sizes[0][col] + m_hgap;
			}
			y += sizes[1][row] + m_vgap;
		}
	}

	private static Component[] visibleComponents(Container parent) {
		Component[] all = parent.getComponents();
		int n = 0;
		// Moves the visible components to the front of the array, keeping their order; invisible
		// ones get no cell.
		for (int i = 0; i < all.length; i++)
			if (all[i].isVisible())
				all[n++] = all[i];
		Component[] visible = new Component[n];
		System.arraycopy(all, 0, visible, 0, n);
		return visible;
	}

	/**
	 * Returns the column widths and the row heights.
	 */
	private int[][] cellSizes(Component[] comps) {
		// At least one column and at most one per component; with no visible component cols is 0.
		int cols = Math.min(Math.max(m_columns, 1), comps.length);
		// Rounds up: 7 components in 3 columns give 3 rows, the last holding one.
		int rows = cols == 0 ? 0 : (comps.length + cols - 1) / cols;
		int[] widths = new int[cols];
		int[] heights = new int[rows];
		int maxW = 0;
		int maxH = 0;
		for (int i = 0; i < comps.length; i++) {
			Dimension d = comps[i].getPreferredSize();
			// Component i sits in column i % cols and row i / cols; with 3 columns, component 4 is
			// in column 1, row 1.
			widths[i % cols] = Math.max(widths[i % cols], d.width);
			heights[i / cols] = Math.max(heights[i / cols], d.height);
			maxW = Math.max(maxW, d.width);
			maxH = Math.max(maxH, d.height);
		}
		// Every cell gets the largest preferred width and height of all components.
		if (m_uniform) {
			Arrays.fill(widths, maxW);
			Arrays.fill(heights, maxH);
		}
		return new int[][] { widths, heights };
	}

	private static int total(int[] sizes, int gap) {
		int sum = 0;
		for (int i = 0; i < sizes.length; i++)
			sum += sizes[i];
		// Gaps lie only between cells: widths 10, 20 and 30 with gap 5 total 70.
		return sizes.length == 0 ? 0 : sum + gap * (sizes.length - 1);
	}
}
