/*
 * Wraps JMenu as the toolkit's CMenu; components added go into its popup, and each fetch of the
 * popup reapplies the popup weight chosen by GUIFactory.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * Swing menu; added components go to its popup, which is heavyweight when GUIFactory asks so.
 */
public class SwingMenu extends JMenu implements CMenu {

	public void setBorder(CBorder border) {
		// The cast picks JComponent's setBorder(Border), so border must be a Swing Border.
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		// super avoids recursing into this overload.
		super.setIcon(icon);
	}

	public void add(CComponent comp) {
		// The cast selects JMenu.add(Component), which places comp in the menu's popup.
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	public JPopupMenu getPopupMenu() {
		// Set on every fetch, so a change to GUIFactory's setting applies the next time the popup
		// is used.
		JPopupMenu popup = super.getPopupMenu();
		popup.setLightWeightPopupEnabled(!GUIFactory.isPopupHeavyWeight());
		return popup;
	}

	public void show(CComponent invoker, int x, int y) {
		// Goes through getPopupMenu so the weight is applied; x and y are relative to invoker,
		// which must be an AWT Component.
		getPopupMenu().show((Component) invoker, x, y);
	}
}
