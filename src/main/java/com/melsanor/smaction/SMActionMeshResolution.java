package com.melsanor.smaction;

import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

/**
 * The following class is used to handle menu actions for mesh resolution.
 */
public final class SMActionMeshResolution extends VueActionMultiMenu {
	private static final String MESH_RES_KEY = "SMVIEW_MESH_RES";

	private static final String[] MESH_LABELS = { "High", "Medium", "Low" };
	private static final String[] MESH_KEYS = { "SMVIEW_HIGH", "SMVIEW_MEDIUM", "SMVIEW_LOW" };
	public static final int RES_HIGH = 0;
	public static final int RES_MEDIUM = 1;
	public static final int RES_LOW = 2;
	public static final int RES_NONE = -1;

	private static final int[] RES_INDEXES = { RES_HIGH, RES_MEDIUM, RES_LOW };

	public SMActionMeshResolution() {
		super(MESH_RES_KEY, null, MESH_RES_KEY, MESH_KEYS, MESH_LABELS);
		setItemView((byte) 0, 1);
		// Exclusive items, so only one resolution can be checked at a time.
		setExclusion(true);
	}

	/**
	 * This method handles the menu actions.
	 * 
	 * @param nChoice
	 *            an <code>int</code> value
	 */
	public void choiceAction(int nChoice) {
		switch (nChoice) {
		case 0:
		case 1:
		case 2:
			showNotSupported(nChoice);
			break;
		// Any other value, such as RES_NONE from file event 8, checks item 1, "Medium", without a
		// message.
		default:
			setChoice(1, true);
			break;
		}
	}

	/**
	 * The following method displays a message that this feature is not supported.
	 * 
	 * @param nChoice
	 *            an <code>int</code> value
	 */
	private void showNotSupported(int nChoice) {
		// All three levels show this message and change nothing.
		showPlainMessage("Sorry! Mesh resolution settings not supported yet...");
	}

	/**
	 * Disables the action on file event 6 and resets the choice on file event 8.
	 * 
	 * @param fileEvent
	 *            a <code>VueEvent</code> value
	 */
	public void onFileEvent(VueEvent fileEvent) {
		if (fileEvent.getEvent() == 6) {
			setEnabled(false);
		} else if (fileEvent.getEvent() == 8) {
			choiceAction(RES_NONE);
		} else {
			super.onFileEvent(fileEvent);
		}
	}
}
