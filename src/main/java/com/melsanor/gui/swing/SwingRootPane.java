package com.melsanor.gui.swing;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.CRootPane;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Swing root pane of the applet and of the toolkit's frames and dialogs.
 */
public class SwingRootPane extends JRootPane implements CRootPane {

	/**
	 * Passes key events of components that are no Swing components (such as the heavyweight
	 * viewer canvas) to the key bindings of this pane, so menu accelerators work there too.
	 */
	private final KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			SwingUtilities.processKeyBindings(e);
		}

		public void keyReleased(KeyEvent e) {
			SwingUtilities.processKeyBindings(e);
		}

		public void keyTyped(KeyEvent e) {
			SwingUtilities.processKeyBindings(e);
		}
	};

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		// Components go to the content pane, as with JFrame.add, because the root pane's own
		// children are its layered and glass panes.
		getContentPane().add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		getContentPane().add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		getContentPane().remove((Component) comp);
	}

	public void setCMenuBar(CMenuBar menuBar) {
		// The menu bar must be a Swing JMenuBar; the cast fails otherwise.
		setJMenuBar((JMenuBar) menuBar);
	}

	public CMenuBar getCMenuBar() {
		// Throws ClassCastException if a JMenuBar that is no CMenuBar was set directly.
		return (CMenuBar) getJMenuBar();
	}

	/**
	 * Closes every open menu and popup menu.
	 */
	public void hideMenus() {
		// The default MenuSelectionManager is shared, so this also closes menus that belong to
		// other windows.
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	public void dispose() {
		// Menus close before the bar is removed, so no open menu is left whose bar is gone.
		hideMenus();
		setJMenuBar(null);
		// The cast picks JRootPane's overload; a bare null would be ambiguous between it and the
		// CButton one.
		setDefaultButton((JButton) null);
		getContentPane().removeAll();
	}

	public KeyListener getKeyListener() {
		// The same listener is returned every time, so it can be removed again from the components
		// it was added to.
		return keyListener;
	}

	public void setDefaultButton(CButton button) {
		// The cast selects JRootPane.setDefaultButton instead of recursing into this overload.
		setDefaultButton((JButton) button);
	}
}
