package com.melsanor.smaction;

import com.melsanor.jvue3d.VueCamera;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Toggles the <code>Vue3DController</code> to render using a
 * <code>PerspectiveView</code>.
 * 
 */
public final class SMActionPerspective extends VueActionMultiMenu {
	/** Constants. */
	private static final String PERSPECTIVE_KEY = "SMVIEW_PERSPECTIVE";

	{
		// A single non-exclusive checkbox, item 0, holds the perspective state.
		setItemView((byte) 0, 1);
		setCheckboxes(true);
		setExclusion(false);
		setModelListener(true);
	}

    /**
     * Constructor.
     */
    public SMActionPerspective() {
		super(PERSPECTIVE_KEY);
	}

	/**
	 * Performs the specified actions.
	 * 
	 * @param menuIndex -
	 *            the index from 0 to items-1 is indicated for a menu element
	 *            chosen by the user. Otherwise, a menu <code>actionSelected</code>
	 *            index of -1 is passed.
	 */
	public void choiceAction(int menuIndex) {
		if (getPerformer().is3dPage()) {
			// The checkbox state is applied to the camera and the view is refit. It is stored
			// under SMView/Perspective so later loads restore it.
			boolean usePerspective = getChoice(0);
			getPerformer().getProfile().addBoolean("SMView", "Perspective",
					usePerspective);
			getPerformer().getController().get3DController().getCamera()
					.setPerspectiveView(usePerspective);
			getPerformer().getController().get3DController().zoomFit();
		}
	}

	/**
	 * Called when <code>VueFileEvent</code> has occurred
	 */
	public void onFileEvent(VueEvent fileEvent) {
		switch (fileEvent.getEvent()) {
			// Event 1 enables the action and restores the stored state. Event 6 disables it, and
			// other codes go to the superclass.
			case 1:
				setEnabled(true);
				syncPerspectiveFromProfile();
				break;

			case 6:
				setEnabled(false);
				break;

			default:
				super.onFileEvent(fileEvent);
				break;
		}
	}

	/**
	 * Called when <code>VueModelEvent</code> has occurred; syncs the action
	 * and the camera with the profile.
	 */
	public void onModelEvent(VueModelEvent modelEvent) {
		switch (modelEvent.getType()) {
			// Model event 8 restores the stored state.
			case 8:
				syncPerspectiveFromProfile();
				break;
		}
	}

	/**
	 * Syncs up the state of this <code>Action</code> and the camera with the
	 * Profile.
	 */
	private void syncPerspectiveFromProfile() {
		if (getPerformer().is3dPage()) {
			// Defaults to false, so perspective is off when the profile holds no value.
			boolean perspectiveFromProfile = getPerformer().getProfile().getBoolean(
					"SMView", "Perspective", false);

			// Bring the camera in line with the profile.
			VueCamera cam = getPerformer().getController().get3DController()
					.getCamera();
			// The camera is changed only on a mismatch, but the checkbox is always set.
			if (cam.isPerspectiveView() != perspectiveFromProfile) {
				cam.setPerspectiveView(perspectiveFromProfile);
			}

			setChoice(0, perspectiveFromProfile);
		}
	}
}
