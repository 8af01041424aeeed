package com.melsanor.vueaction;

import com.melsanor.vuebean.event.VueEvent;

import java.util.Vector;

/**
 * Handles the menus and toolbar buttons to select the navigation hyperlinks performed
 * into a document.
 */
public class VueActionHyperLink extends VueActionMultiMenu {

	// Go back
	private static final String goBackKeys[] = { "HYPERLINK_GO_BACK" };

	// Vector to list the history of hyper link jumps
	private final Vector hyperLinkHistory = new Vector();

	/**
	 * Constructor.
	 */
	public VueActionHyperLink() {
		super(null, null, goBackKeys, null);
		setItemView((byte) 0, 3);
		setCheckboxes(false);
		setExclusion(false);
		setViewListener(true);
	}

	/**
	 * Handler for (menu and toolbar) selection
	 * @param selection the selected item
	 */
	public void choiceAction(int selection) {
		if (this.hyperLinkHistory.size() > 0) {
			// The most recently recorded link is fired first.
			String hyperLink = (String) hyperLinkHistory.lastElement();
			// Remove element from list and fire the hyper link
			this.hyperLinkHistory.removeElementAt(this.hyperLinkHistory.size() - 1);

			// Fire the hyper link
			fireHyperlink(hyperLink);
			// Disabled once the history is empty.
			if (this.hyperLinkHistory.size() < 1) {
				setEnabled(false);
			}
		}
	}

	/**
	 * Handler for document and page events.
	 * @param vueEvent the event notification
	 */
	public void onFileEvent(VueEvent vueEvent) {

		switch (vueEvent.getEvent()) {
			case 1:
				// Event 1 enables the action only when links are recorded.
				if (this.hyperLinkHistory.size() < 1) {
					setEnabled(false);
				} else {
					setEnabled(true);
				}
				break;

			case 11:

				Object value = vueEvent.getParameter();
				// Only String parameters are recorded. Recording does not enable the action; that
				// waits for event 1.
				if (value instanceof String) {
					this.hyperLinkHistory.addElement(value);
				}
				break;
			case 6:
				// Event 6 disables the action but keeps the history.
				setEnabled(false);
				break;

			default:
				break;
		}
	}

	/**
	 * Fires a hyper link selected in the history.
	 * @param hyperlink the Hyper Link
	 */
	private void fireHyperlink(String hyperlink) {
		// Launch the hyperlink scheduled job
		getPerformer().getRootJobGroup().add(new HyperLinkJob(this, "Fire Hyperlink", hyperlink));
	}
}
