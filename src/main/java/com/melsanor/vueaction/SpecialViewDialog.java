/*
 * Hosts the OverviewPanel in a resizable window whose one menu holds a single check box item
 * sending its actions to the panel. The static accessors give the panel and other package classes
 * the action owner, frame, bean and markup. The panel is added as a view listener here; close
 * removes it and its renderer's model listener, invalidates the renderer and disposes the window.
 */
package com.melsanor.vueaction;

import com.melsanor.gui.CCheckBoxMenuItem;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SDialog;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vueframe.VueFrame;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class SpecialViewDialog extends SDialog implements ViewModeHandler, WindowListener {

	private final VueActionViewSpecialViewModes actionOwner;
	private final OverviewPanel viewHandler;

	public SpecialViewDialog(VueActionViewSpecialViewModes owner, String title, String[] itemLabels) {
		super(owner.getFrame().getOwnerFrame());
		this.actionOwner = owner;
		// actionOwner is set first because the panel's constructor reads the bean through beanOf,
		// and the panel must exist before the menu since it listens to the check box.
		this.viewHandler = new OverviewPanel(this);

		this.setResizable(true);
		this.setTitle(title);

		CMenuBar bar = GUIFactory.createMenuBar();
		// itemLabels needs at least two entries: index 0 names the menu, index 1 the check box.
		CMenu menu = owner.createMenu(itemLabels[0]);
		CCheckBoxMenuItem menuItem = GUIFactory.createCheckBoxMenuItem();

		owner.setupAbstractButton(menu, itemLabels[0], null, null);
		owner.setupAbstractButton(menuItem, itemLabels[1], null, null);
		menu.add(menuItem);
		menuItem.addActionListener(this.viewHandler);
		bar.add(menu);

		this.getRootPane().setCMenuBar(bar);
		this.getContentPane().add("Center", this.viewHandler);

		this.getOwnerFrame().getVueBroadcaster().addViewListener(this.viewHandler);
		this.addWindowListener(this);
		this.setLocation(20, 20);
		// pack sizes the window around the panel's preferred size, 256 pixels on its longer side.
		this.pack();
		this.show();
	}

	private final VueFrame getOwnerFrame() {
		return this.actionOwner.getFrame();
	}

	private final VueBean getVueBean() {
		return this.actionOwner.getPerformer();
	}

	private final MarkupBean getMarkupBean() {
		return this.actionOwner.getMarkupBean();
	}

	public void refresh() {
		this.viewHandler.refreshView();
	}

	public void repaint() {
		this.viewHandler.repaint();
	}

	/** Null function -- there is NO action here. */
	public void handlePoint(Point point, boolean isMarked) {
		return;
	}

	public void setEnabled(boolean enabled) {
		// viewHandler is null until the constructor assigns it, so earlier calls do nothing.
		if (this.viewHandler != null) {
			this.viewHandler.setEnabled(enabled);
		}
	}

	public void close() {
		// With no owner frame the listeners stay registered, but the renderer is still invalidated
		// and the window disposed.
		if (this.getOwnerFrame() != null) {
			final VueEventBroadcaster broadcaster = this.getOwnerFrame().getVueBroadcaster();
			broadcaster.removeViewListener(this.viewHandler);
			broadcaster.removeModelListener(OverviewPanel.viewOf(this.viewHandler));
		}

		OverviewPanel.currentViewOf(this.viewHandler).invalidate();
		this.dispose();
	}

	/* ****************** Window listener ************************** */

	public void windowActivated(WindowEvent e) {
		// No Action intended.
	}

	public void windowClosed(WindowEvent e) {
		// No Action intended.
	}

	public void windowClosing(WindowEvent event) {
		// Only a closing window other than the owner frame ends bird's-eye mode, after which
		// syncModesToCollaborators is called with null.
		if (event.getWindow() != this.getOwnerFrame()) {
			this.actionOwner.closeBirdsEye();
			this.actionOwner.syncModesToCollaborators(null);
		}
	}

	public void windowDeactivated(WindowEvent e) {
		// No Action intended.
	}

	public void windowDeiconified(WindowEvent e) {
		// No Action intended.
	}

	public void windowIconified(WindowEvent e) {
		// No Action intended.
	}

	public void windowOpened(WindowEvent e) {
		// No Action intended.
	}

	/* ****************** End of window listener ****************************** */

	/* **************** Static accessor methods *************************** */

	static VueBean beanOf(SpecialViewDialog dialog) {
		return dialog.getVueBean();
	}

	static VueActionViewSpecialViewModes actionOwnerOf(SpecialViewDialog dialog) {
		return dialog.actionOwner;
	}

	static VueFrame frameOf(SpecialViewDialog dialog) {
		return dialog.getOwnerFrame();
	}

	static MarkupBean markupOf(SpecialViewDialog dialog) {
		return dialog.getMarkupBean();
	}

	static OverviewPanel viewHandlerOf(SpecialViewDialog dialog) {
		return dialog.viewHandler;
	}

}
