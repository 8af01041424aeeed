package com.melsanor.smaction;

import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vueframe.VueFrame;

/**
 * Abstract class used when we have a <code>SMActionCombo</code> combined with a
 * <code>VueActionMultiMenu</code>.
 * 
 */
public abstract class SMActionMultiMenuWithCombo extends VueActionMultiMenu {
	/** Constants. */
	private static final String COMBO_NAME = "Combo";
	/**
	 * Optional. setCombo may never be called, so the delegating methods check it first.
	 */
	private SMActionCombo combo;
	private boolean forceComboView;

	{
		combo = null;
		forceComboView = false;
	}

	/**
	 * Constructor without alternative choice names; the arguments are passed
	 * to the superclass.
	 * 
	 * @param name
	 *            First argument of the superclass constructor.
	 * @param actionPrefix
	 *            Second argument of the superclass constructor.
	 * @param labels
	 *            The choice names.
	 */
	public SMActionMultiMenuWithCombo(String name,
			String actionPrefix, String[] labels) {
		this(name, actionPrefix, labels, null);
	}

	/**
	 * Constructor; the arguments are passed to the superclass.
	 * 
	 * @param name
	 *            First argument of the superclass constructor.
	 * @param actionPrefix
	 *            Second argument of the superclass constructor.
	 * @param actionKeys
	 *            The choice names.
	 * @param altActionPrefix
	 *            Alternative choice names. Can be null.
	 */
	public SMActionMultiMenuWithCombo(String name,
			String actionPrefix, String[] actionKeys, String[] altActionPrefix) {
		super(name, actionPrefix, actionKeys, altActionPrefix);
		setExclusion(false);
	}

	/**
	 * Set the variable that will hold the reference to the combo associated
	 * with this Class.
	 */
	protected void setCombo(SMActionCombo combo) {
		this.combo = combo;
	}

	/**
	 * Force combo choices to show up in the multimenu, even though there is no
	 * Combo in the context.
	 */
	protected void setForceComboView(boolean viewAll) {
		forceComboView = viewAll;
	}

	/**
	 * Overrides superclass.
	 */
	public void setFrame(VueFrame frame) {
		super.setFrame(frame);
		if (this.combo != null) {
			// The combo shares this action's frame.
			this.combo.setFrame(frame);
		}
	}

	/**
	 * Overrides superclass and adds the combo choices (if they exist) to
	 * context.
	 * 
	 * @param viewListener
	 *            View listener object being added.
	 * @param topMostType
	 *            Top-most view type that uses this object as a listener.
	 */
	public void addViewToContext(Object viewListener, String topMostType) {
		super.addViewToContext(viewListener, topMostType);
		// When a combo exists, forceComboView alone adds the combo view without consulting
		// shouldAddView.
		if (this.combo != null && (shouldAddView(COMBO_NAME, topMostType)
				|| forceComboView)) {
			// The combo is added with a null top-most type rather than the one passed in.
			combo.addViewToContext(viewListener, null);
		}
	}

	/**
	 * Overrides superclass and removes the combo choices (if they exist) from
	 * context.
	 * 
	 * @param viewListener
	 *            View listener object being removed.
	 */
	public void removeViewFromContext(Object viewListener) {
		super.removeViewFromContext(viewListener);
		// Removal is tried whenever a combo exists, whichever add path was taken.
		if (this.combo != null) {
			combo.removeViewFromContext(viewListener);
		}
	}

	/**
	 * Overrides superclass.
	 * 
	 * @param enable
	 *            <code>true</code> to enable the item(s).
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// The combo's enabled state always follows this action's.
		if (this.combo != null)
			combo.setEnabled(enable);
	}
}
