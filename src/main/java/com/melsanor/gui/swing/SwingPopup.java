package com.melsanor.gui.swing;

import com.melsanor.gui.CPopup;

import java.awt.Component;

import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Shows the contents at a screen position above the owner's window; each show opens a new Swing
 * popup, since a hidden one cannot be shown again.
 */
public class SwingPopup implements CPopup {

	private final Component m_owner;
	private final Component m_contents;
	private final int m_x;
	private final int m_y;
	private Popup m_popup;

	public SwingPopup(Component owner, Component contents, int x, int y) {
		m_owner = owner;
		m_contents = contents;
		m_x = x;
		m_y = y;
	}

	public void show() {
		// Any popup still showing is hidden first, so repeated show calls never leave an old one
		// on screen.
		hide();
		// The position is in screen coordinates and is fixed at construction.
		m_popup = PopupFactory.getSharedInstance().getPopup(m_owner, m_contents, m_x, m_y);
		m_popup.show();
	}

	public void hide() {
		if (m_popup != null) {
			m_popup.hide();
			m_popup = null;
		}
	}
}
