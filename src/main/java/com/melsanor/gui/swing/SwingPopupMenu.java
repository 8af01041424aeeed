/*
 * Popup menu that takes toolkit components and menu items by casting them to AWT components. Each
 * show first switches lightweight popups on or off from GUIFactory, so a changed setting takes
 * effect at the next show.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * Swing popup menu; it is heavyweight while GUIFactory asks for heavyweight popups.
 */
public class SwingPopupMenu extends JPopupMenu implements CPopupMenu {

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		add((Component) comp);
	}

	/**
	 * Returns the same item, so calls can be chained as with JPopupMenu.add.
	 */
	public CMenuItem add(CMenuItem item) {
		add((Component) item);
		return item;
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	public void show(Component invoker, int x, int y) {
		setLightWeightPopupEnabled(!GUIFactory.isPopupHeavyWeight());
		super.show(invoker, x, y);
	}

	public void show(CComponent invoker, int x, int y) {
		show((Component) invoker, x, y);
	}
}
