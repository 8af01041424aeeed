package com.melsanor.vueaction;

import com.melsanor.vueframe.VueFrame;

/**
 * Handles the menus for the options bars items.
 */
public class VueActionOptionsBars extends VueActionMultiMenu {

	private static final String noResourceKey = null;
	private static final String itemKeys[] = { "OPTIONS_TOOLBARS", "OPTIONS_STATUSBAR" };
	private static final String itemLabels[] = { "Toolbars", "Status bar" };

	/**
	 * Indices match the order of itemKeys.
	 */
	private static final int TOOLBARS_CHOICE = 0;
	private static final int STATUSBAR_CHOICE = 1;

	/**
	 * Constructor.
	 */
	public VueActionOptionsBars() {
		super(noResourceKey, null, noResourceKey, itemKeys, itemLabels);
		setItemView((byte) 0, 1);
		setCheckboxes(true);
		setExclusion(false);
	}

	/**
	 * Adds this action to a context.
	 * @param viewContext the view to which this action must be added
	 * @param viewId the ID of the view
	 */
	public void addViewToContext(Object viewContext, String viewId) {
		super.addViewToContext(viewContext, viewId);

		setEnabled(true);
		// Check marks are set from the frame's current state on each add.
		setChoice(TOOLBARS_CHOICE, getFrame().isMenuVisible());
		setChoice(STATUSBAR_CHOICE, getFrame().isStatusBarVisible());
	}

	/**
	 * Handler for menu selection
	 * @param selection the selected item
	 */
	public void choiceAction(int selection) {
		VueFrame frame = getFrame();
		switch (selection) {
			case TOOLBARS_CHOICE:
				// Toggles from the frame's state, not from the checkbox. The toolbar choice reads
				// isMenuVisible and sets setUiVisible.
				frame.setUiVisible(!frame.isMenuVisible());
				break;

			case STATUSBAR_CHOICE:
				frame.setStatusBarVisible(!frame.isStatusBarVisible());
				break;

			default:
				break;
		}
	}
}
