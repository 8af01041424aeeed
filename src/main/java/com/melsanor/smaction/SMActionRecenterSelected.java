package com.melsanor.smaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.event.ActionEvent;

/**
 * <code>SMActionRecenterSelected</code> recenters the center of a bounding box
 * for selected geometries to the screen center.
 */
public class SMActionRecenterSelected extends VueActionMultiMenu {
	/**
	 * String array contain the resource keys for the RecenterSelected choices.
	 */
	private static final String[] RECENTER_SELECTED_KEYS = { "RECENTER_SELECTED", };

	/**
	 * Default constructor.
	 * 
	 */
	public SMActionRecenterSelected() {
		super(null, null, RECENTER_SELECTED_KEYS, null);
		setItemView((byte) 0, 1);
		setModelListener(true);
		setCollaborationEventListener(true);
	}

	/**
	 * Recenters the view on the selection.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void actionPerformed(ActionEvent e) {
		// The view is recentered only when the selection yields a bounding box. The selection is
		// passed in even when null.
		PAN_CtlRange bounds = Vue3DUtil.getBoundingBox(get3DController().getSelector().get());
		if (bounds != null) {
			get3DController().recenter(bounds.center(), true);
		}
	}

	/**
	 * Called when <code>VueFileEvent</code> has occurred.
	 * 
	 * @param fileEvent
	 *            The <code>VueFileEvent</code>.
	 */
	public void onFileEvent(VueEvent fileEvent) {
		switch (fileEvent.getEvent()) {
		case 1:
			// File event 1 re-evaluates the state and 6 disables the action.
			setEnabledByCurrentState();
			break;
		case 6:
			setEnabled(false);
			break;
		}
	}

	/**
	 * Called when <code>VueModelEvent</code> has occurred.
	 * 
	 * @param modelEvent
	 *            the <code>VueModelEvent</code>.
	 */
	public void onModelEvent(VueModelEvent modelEvent) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (modelEvent.getType()) {
		case 9:
			// On a 3D page, model event 9 enables the action exactly when the selector returns a
			// non-null array.
			setEnabled(get3DController().getSelector().get() != null);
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
