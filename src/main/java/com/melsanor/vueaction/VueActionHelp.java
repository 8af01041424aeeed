package com.melsanor.vueaction;

import com.melsanor.vueaction.dialogs.AboutDialog;

/**
 * Handles the menus for the help items.
 */
public class VueActionHelp extends VueActionMultiMenu {

	private static final String helpKeys[] = { "HELP_CONTENT", "HELP_ABOUT" };
	private static final String helpDescriptions[] = null;
	private static final String helpTitle = null;

	/**
	 * Constructor.
	 */
	public VueActionHelp() {
		// No title and no descriptions. Item indices follow helpKeys: 0 is content, 1 is about.
		super(helpTitle, null, helpTitle, helpKeys, helpDescriptions);
		setCheckboxes(false);
		setItemView((byte) 0, 1);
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
	}

	/**
	 * Handler for menu and toolbar selection.
	 * @param selection the selected menu item
	 */
	public void choiceAction(int selection) {
		switch (selection) {
			case 0: // Online help
				getFrame().showHelp();
				break;

			case 1: // About box
				// Falls through to default, which does nothing.
				new AboutDialog(getFrame()).show();

			default:
				break;
		}
	}
}
