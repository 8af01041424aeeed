package com.melsanor.vueaction;

import com.melsanor.gui.CToolBar;
import com.melsanor.vueframe.VueFrame;

/**
 * Helper class to add combos when appropriate to VueActionMultiMenu.
 */
public abstract class VueActionMultiMenuWithCombo extends VueActionMultiMenu {
	/**
	 * viewId that shouldAddView must match for the combo to be added while alwaysAddCombo is
	 * false.
	 */
	private final static String comboName = "Combo";

	private VueActionCombo combo = null;

	/**
	 * True to always add the combo when the view is added. If false, viewName must be set to
	 * "Combo" for the combo to be added.
	 */
	private boolean alwaysAddCombo = false;

	/**
	 * Constructor.
	 * @param strInfo string information
	 * @param useWith useWith string
	 * @param keys keys
	 */
	public VueActionMultiMenuWithCombo(String strInfo, String useWith, String keys[]) {
		this(strInfo, useWith, keys, null);
	}

	/**
	 * Constructor.
	 * @param strInfo string information
	 * @param useWith useWith string
	 * @param keys keys
	 * @param altkeys alternate keys
	 */
	public VueActionMultiMenuWithCombo(String strInfo, String useWith, String keys[], String[] altkeys) {
		super(strInfo, useWith, keys, altkeys);
		// Items act independently; no choice excludes another.
		setExclusion(false);
	}

	/**
	 * Sets the combo.
	 * @param combo the VueActionCombo
	 */
	protected void setCombo(VueActionCombo combo) {
		this.combo = combo;
	}

	/**
	 * Sets the allwaysAddCombo.
	 * @param value if true, combo will be added for all views
	 */
	protected void setAllwaysAddCombo(boolean value) {
		this.alwaysAddCombo = value;
	}

	/**
	 * Sets the frame.
	 * @param frame the VueFrame
	 */
	public void setFrame(VueFrame frame) {
		// The frame reaches the combo only if setCombo was called before; a combo set later does
		// not get it here.
		super.setFrame(frame);
		if (this.combo != null) {
			this.combo.setFrame(frame);
		}
	}

	/**
	 * Adds this action to individual view.
	 * @param view the view
	 * @param viewId the view id
	 */
	public void addViewToContext(Object view, String viewId) {
		super.addViewToContext(view, viewId);
		// The combo is added after this action's own items, with a null viewId.
		if (((this.combo != null) && shouldAddView(comboName, viewId)) || this.alwaysAddCombo) {
			this.combo.addViewToContext(view, null);
		}
	}

	/**
	 * Adds this action to individual view. If <code>skipToolBar</code> is true, then this action
	 * will not be added if view is an instance of CToolBar.
	 * @param view the view
	 * @param viewId the view id
	 * @param skipToolBar true means to skip toolbar
	 */
	public void addViewToContext(Object view, String viewId, boolean skipToolBar) {
		// With skipToolBar, only this action's items are kept off toolbars; the combo can still be
		// added to them.
		if (!skipToolBar || !(view instanceof CToolBar)) {
			super.addViewToContext(view, viewId);
		}
		if (((this.combo != null) && shouldAddView(comboName, viewId)) || this.alwaysAddCombo) {
			this.combo.addViewToContext(view, null);
		}
	}

	/**
	 * Removes this action from individual view.
	 * @param context the VueFrame context
	 */
	public void removeViewFromContext(Object context) {
		super.removeViewFromContext(context);
		if (this.combo != null) {
			// The combo leaves the same context as this action.
			this.combo.removeViewFromContext(context);
		}
	}

	/**
	 * Forwards update for current context.
	 * @param enable the enable flag
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if (this.combo != null) {
			// The combo follows the action's enabled state.
			this.combo.setEnabled(enable);
		}
	}
}
