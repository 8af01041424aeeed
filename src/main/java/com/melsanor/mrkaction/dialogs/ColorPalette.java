package com.melsanor.mrkaction.dialogs;

import com.melsanor.gui.CComboBox;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;

/** Colours offered by name in a combo box; a combo index is a palette index. */
public abstract class ColorPalette {
	private VueFrame frame;
	private CComboBox combo;

	/**
	 * Read again on every call, so the palette can change between calls.
	 */
	protected abstract Color[] getColors();

	/** The names of the colours, in the same order. */
	protected abstract String[] getLabels();

	public void setFrame(VueFrame frame) {
		this.frame = frame;
	}

	/** The combo box showing the palette. */
	public void addViewToContext(CComboBox combo) {
		this.combo = combo;
	}

	/** Fills the combo box with the colour names. */
	public void viewActivated() {
		String[] labels = getLabels();
		combo.removeAllItems();
		for (int i = 0; i < labels.length; i++)
			combo.addItem(labels[i]);
	}

	/** The index of the colour, -1 when it is not in the palette. */
	public int indexOf(Color color) {
		Color[] colors = getColors();
		for (int i = 0; i < colors.length; i++)
			if (colors[i].equals(color))
				return i;
		return -1;
	}

	/** The colour at index, null outside the palette. */
	public Color colorAt(int index) {
		Color[] colors = getColors();
		// Gives null rather than throwing, so indexOf's -1 can be passed straight in.
		return index >= 0 && index < colors.length ? colors[index] : null;
	}
}
