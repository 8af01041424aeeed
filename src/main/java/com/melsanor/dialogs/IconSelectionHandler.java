package com.melsanor.dialogs;

import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

/**
 * A popup of colour swatches shown at a component (the target); a click on a swatch tells the
 * listener the colour for the target and closes the popup.
 */
public class IconSelectionHandler {

	private static final Color[] COLORS = { Color.black, Color.darkGray, Color.gray, Color.lightGray,
			Color.white, Color.red, Color.orange, Color.yellow, Color.green, Color.cyan, Color.blue,
			Color.magenta, Color.pink, new Color(128, 0, 0), new Color(0, 128, 0), new Color(0, 0, 128) };

	private final Component m_target;
	private final CPopupMenu m_popup = GUIFactory.createPopupMenu();
	private ColorSelectionListener m_listener;
	private Color m_selection;

	/** A popup for the target component of the frame's dialog. */
	public IconSelectionHandler(VueFrame frame, Component target) {
		m_target = target;
		// 4 by 4 cells hold exactly the 16 colours of COLORS.
		m_popup.setLayout(new GridLayout(4, 4));
		for (int i = 0; i < COLORS.length; i++) {
			CLabel label = GUIFactory.createLabel();
			// Each swatch is 16 pixels square; SelectableIcon paints the colour inside a margin.
			label.setIcon(new SelectableIcon(COLORS[i], 16));
			label.addMouseListener(new IconHoverListener(this, label));
			m_popup.add(label);
		}
	}

	public void setListener(ColorSelectionListener listener) {
		m_listener = listener;
	}

	/** Shows the popup at x, y in the target's coordinates. */
	public void showPopup(int x, int y) {
		m_popup.show(m_target, x, y);
	}

	public void dismiss() {
		m_popup.setVisible(false);
	}

	/**
	 * Static access to a handler's state for other classes of this package.
	 */
	static void setSelection(IconSelectionHandler handler, Color color) {
		handler.m_selection = color;
	}

	static Color getSelection(IconSelectionHandler handler) {
		return handler.m_selection;
	}

	static ColorSelectionListener getListener(IconSelectionHandler handler) {
		return handler.m_listener;
	}

	static Component getTarget(IconSelectionHandler handler) {
		return handler.m_target;
	}
}
