/*
 * Recenters the 3D view in one of three ways chosen by menu index: on the whole model, on the
 * bounding-box center of the selection, or on a point picked in a dialog. File events enable or
 * disable the action, and type 9 model events enable the selected choice only while the selector
 * holds a selection. The dialog choice stays disabled while its dialog is open and is re-enabled
 * by onDialogClosing.
 */
package com.melsanor.smaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVuePointSelectionDialog;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Recenter the SMView.
 * 
 */
public final class SMActionRecenter extends VueActionMultiMenu {
	private static final String RECENTER_KEY = "SMVIEW_RECENTER";

	/**
	 * Action keys and label keys are matched by position with the index constants below; for
	 * example, index 1 pairs "Selected" with SMVIEW_RECENTER_SELECTED.
	 */
	private static final String[] RECENTER_ACTION_KEYS = { "RecenterAll",
			"Selected", "RecenterTo" };

	private static final String[] RECENTER_LABEL_KEYS = {
			"SMVIEW_RECENTER_ALL", "SMVIEW_RECENTER_SELECTED",
			"SMVIEW_RECENTER_TO" };

	private static final int RECENTER_ALL_INDEX = 0;
	private static final int RECENTER_SELECTED_INDEX = 1;
	private static final int RECENTER_TO_INDEX = 2;

	/**
	 * Constructor.
	 */
	public SMActionRecenter() {
		super(RECENTER_KEY, null, RECENTER_KEY, RECENTER_LABEL_KEYS,
				RECENTER_ACTION_KEYS);
		setItemView((byte) 0, 1);
		setModelListener(true);
		setCollaborationEventListener(true);
	}

	/**
	 * Performs choiceAction.
	 * 
	 * @param menuIndex -
	 *            the index from 0 to items-1 is indicated for a menu element
	 *            chosen by the user. Otherwise, a menu <code>actionSelected</code>
	 *            index of -1 is passed.
	 */
	public void choiceAction(int menuIndex) {
		switch (menuIndex) {
		case RECENTER_ALL_INDEX:
			get3DController().recenter(true);
			break;
		case RECENTER_SELECTED_INDEX:
			VueEntity[] selection = get3DController().getSelector().get();
			// When the selector returns null, the bounds come from the entity returned by
			// getVueEntity instead.
			if (selection == null) {
				selection = new VueEntity[] { get3DController().getVueEntity() };
			}
			PAN_CtlRange bounds = Vue3DUtil.getBoundingBox(selection);
			// A null bounding box leaves the view unchanged.
			PAN_CtlPoint newCenter = (bounds == null) ? null : bounds.center();
			if (newCenter != null) {
				getPerformer().getController().get3DController().recenter(
						newCenter, true);
			}
			break;
		case RECENTER_TO_INDEX:
			String actionName = Resources.getText(Resources
					.nextPart(Resources.loadFrameStringBuffer(RECENTER_KEY)));

			SMVuePointSelectionDialog dialog = new SMVuePointSelectionDialog(
					getFrame(), actionName);
			// Disabling the choice before opening keeps a second dialog from being opened until
			// onDialogClosing re-enables it.
			setEnabledChoice(RECENTER_TO_INDEX, false);
			addDialogListener(dialog);
			dialog.open();
			break;
		}
	}

	/**
	 * Called by the dialog just before it closes.
	 */
	protected void onDialogClosing() {
		setEnabledChoice(RECENTER_TO_INDEX, true);
	}

	/**
	 * Called when <code>VueFileEvent</code> has occurred.
	 */
	public void onFileEvent(VueEvent fileEvent) {
		switch (fileEvent.getEvent()) {
		case 1:
			setEnabledByCurrentState();
			// After event 1 the selected choice stays off until a type 9 model event finds a
			// non-null selection.
			setEnabledChoice(RECENTER_SELECTED_INDEX, false);
			break;
		case 6:
			setEnabled(false);
			break;
		}
	}

	public void onModelEvent(VueModelEvent modelEvent) {
		// Off a 3D page, model events are ignored, so the selected choice keeps its last state.
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (modelEvent.getType()) {
		case 9:
			setEnabledChoice(RECENTER_SELECTED_INDEX, get3DController()
					.getSelector().get() != null);
			break;
		}
	}

	/**
	 * Convenience method for obtaining the 3DController.
	 * 
	 * @return the 3DController of the performer.
	 */
	private Vue3DController get3DController() {
		return getPerformer().getController().get3DController();
	}
}
