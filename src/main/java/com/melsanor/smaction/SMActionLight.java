package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.smaction.dialogs.SMVueLightDialog;
import com.melsanor.smaction.profiles.LightProfile;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Action for handling Lighting menu actions
 */
public final class SMActionLight extends VueActionMultiMenu {

	/**
	 * Menu key for this action; the constructor passes it to the base class.
	 */
	private static final String LIGHT_KEY = "SMVIEW_LIGHT";
	private SMVueLightDialog lightDialog;
	/**
	 * Lighting as stored in the profile before the first light change seen in a session. It stays
	 * null until then; collaboration events 7 and 14 write it back and reset it to null.
	 */
	LightProfile cachedProfile = null;
	
	public SMActionLight() {
		super(LIGHT_KEY);
		setCheckboxes(true);
		setItemView((byte) 0, 1);
		setModelListener(true);
		setCollaborationEventListener(true);
	}

	protected SMVueLightDialog getLightDialog() { 
		return lightDialog;
	}
	
	/**
	 * The action keeps only one dialog at a time. Passing null releases it without registering
	 * anything, so the next display creates a new dialog.
	 */
	protected void setLightDialog(SMVueLightDialog dlg) {
		lightDialog = dlg;
		if (dlg != null) {
			addDialogListener(dlg);
		}
	}

	/**
	 * Shows the lighting editor dialog box.
	 */
	public void displayLightDialog() {
		if (getLightDialog() == null) {
			SMVueLightDialog dlg = new SMVueLightDialog(getFrame(), this);
			setLightDialog(dlg);
		}

		getLightDialog().show();
	}

	/**
	 * Closes any currently active lighting dialog boxes.
	 */
	public void clearLightDialog() {
		SMVueLightDialog dlg = getLightDialog();
		if (dlg != null) {
			// Closing only hides the dialog; the reference is cleared later, in onDialogClosing.
			dlg.close(); // onDialogClosing releases the dialog.
		}
	}

	/**
	 * Unchecks the menu item and releases the dialog when it closes.
	 */
	protected void onDialogClosing() {
		setChoice(0, false);
		setLightDialog((SMVueLightDialog) null);
	}

	/**
	 * Creates an empty light profile sized to the number of light sources.
	 */
	public LightProfile initConfiguration() {
		Vue3DController controller3D = getPerformer().getController().get3DController();
		VueLighting lighting = controller3D.getLighting();
		if (lighting == null) {
			// Thrown here so callers such as applyStoredLight fail at once instead of building a
			// profile with no size.
			throw new NullPointerException("VueLighting interface null in initConfiguration");
		}

		// Store the basic light object.
		int maxLights = lighting.getMaxSources();
		LightProfile light = new LightProfile(maxLights);
		return light;
	}

	/**
	 * Toggles the lighting dialog.
	 * 
	 * @param selection
	 *            a <code>int</code> value
	 */
	public void choiceAction(int selection) {
		// The one menu item toggles the dialog: a showing dialog is closed, otherwise one is
		// shown, and created if needed.
		if (getLightDialog() != null && getLightDialog().isShowing()) {
			clearLightDialog();
		} else {
			displayLightDialog();
		}
	}

	/**
	 * Captures the light as initialized in Vue3D to the neutral profile.
	 */
	private void captureLight(LightProfile profile) {
		Vue3DController controller3D = getPerformer().getController().get3DController();
		VueLighting lighting = controller3D.getLighting();
		if (lighting == null || profile == null) {
			return;
		}

		// Reset the lighting.
		lighting.restoreDefaults();

		// Store the basic light object.
		int maxLights = lighting.getMaxSources();
		profile.setAmbientLight(lighting.getAmbientLight());

		PAN_CtlPoint pt = new PAN_CtlPoint();
		for (int i = 0; i < maxLights; ++i) {
			if (lighting.isEnabled(i)) {
				// One point buffer is reused for every source that is on; sources that are off are
				// left out of the profile.
				pt = lighting.getPosition(i, pt);
				profile.addLight(pt, lighting.getColor(i), lighting.getSpecularColor(i));
			}
		}
	}

	/**
	 * Sets the light based on the neutral light profile.
	 * 
	 * @param profile
	 *            The lighting profile to be applied.
	 */
	public void setLight(LightProfile profile) {
		Vue3DController controller3D = getPerformer().getController().get3DController();
		VueLighting lighting = controller3D.getLighting();
		if (lighting == null) {
			throw new NullPointerException("Profile null while setting light");
		}

		// If Lights are not initialized, do that first...
		if (!profile.isInitialized()) {
			// An uninitialized profile is filled from the defaults instead of being applied.
			// captureLight has already reset the lighting, so there is nothing left to apply.
			captureLight(profile);
			return;
		}

		lighting.setAmbientLight(profile.getAmbientLight());

		// Set the lights.
		int maxLights = lighting.getMaxSources();
		for (int i = 0; i < maxLights; ++i) {
			// Profile lights fill the first slots in order. Every slot past the profile's count is
			// turned off, so lights that were on before do not stay lit.
			if (i < profile.getLightCount()) {
				lighting.enable(i, true);
				PAN_CtlPoint pt = profile.getPosition(i);
				// A light with no stored position keeps its current position.
				if (pt != null) {
					lighting.setPosition(i, pt);
				}
				lighting.setColor(i, profile.getColor(i));
				lighting.setSpecularColor(i, profile.getSpecularColor(i));
			} else {
				lighting.enable(i, false);
			}
		}
	}

	/**
	 * This action listener is used to handle messages related to file events.
	 * 
	 * @param evt
	 *            a <code>VueEvent</code> value
	 */
	public void onFileEvent(VueEvent evt) {
		switch (evt.getEvent()) {
		case 6:
			setEnabled(false);
			clearLightDialog();
			break;
		// Cases fall through on purpose. Event 1 updates the enabled state, closes the dialog and
		// reapplies the stored light; 17 closes and reapplies; 4 only reapplies.
		case 1:
			setEnabledByCurrentState();
		case 17:
			clearLightDialog();
		case 4:
			applyStoredLight();
			break;
		}
	}

	/**
	 * Applies the stored lights to a page; ensures persistence.
	 */
	private void applyStoredLight() {
		// Stored lighting applies only to 3D pages.
		if (getPerformer() != null && getPerformer().is3dPage()) {
			LightProfile profile = initConfiguration();
			profile.readProfile(getProfile());
			setLight(profile);
		}
	}


	/**
	 * This action listener is used to pick up changes in the lights and caches the light state in the selected pages profile.
	 * 
	 * @param evt
	 *            a <code>VueModelEvent</code> value
	 */
	public void onModelEvent(VueModelEvent evt) {
		// Light changes are written to the profile only during a collaboration session.
		if (getPerformer().getCollaborationBean() ==null || (!getPerformer().getCollaborationBean().isInSession()))
			return;
		
		// Capture when an light changes.
		if (evt.getType() == 5) {
			if (evt.getArgument() == VueModelAttributes.ATTRIB_LIGHT) {
				// Ignore light changes while the lighting dialog is visible.
					if (lightDialog!=null && lightDialog.isVisible()) {
							return;
					}
				
				Vue3DController controller3D = getPerformer().getController().get3DController();
				VueLighting lighting = controller3D.getLighting();
				// Update our profile with the new lighting.
				int maxLights = lighting.getMaxSources();
				// Captured once, before the first overwrite below, so the lighting that was stored
				// before the session can be restored.
				if(cachedProfile ==null){
					cachedProfile = new LightProfile(maxLights);
					cachedProfile.readProfile(getProfile());
				}
				LightProfile profile = new LightProfile(maxLights);
				profile.setAmbientLight(lighting.getAmbientLight());
				for (int i = 0; i < maxLights; ++i) {
					if (lighting.isEnabled(i)) {
						profile.addLight(lighting.getPosition(i, null), lighting.getColor(i), lighting.getSpecularColor(i));
					}
				}
				// Update our profile for the active 3D page.
				profile.writeProfile(getProfile());
			}
		}
	}

	/**
	 * Handles collaboration events. Closes the dialog when the view is locked by another participant and restores the
	 * cached light profile on the other handled events.
	 * 
	 * @param evt
	 *            a <code>CollaborationEvent</code> value
	 */
	public void onCollaborationEvent(CollaborationEvent evt) {
		switch (evt.getEvent()) {
			case 6:
			case 11:
			case 13:
				setEnabledByCurrentState();
				// Only a participant who is not the controller and whose view is locked loses the
				// dialog.
				if (getPerformer().getCollaborationBean()!=null &&  !(getPerformer().getCollaborationBean().isController()) && getPerformer().getCollaborationBean().isViewLocked()) {
					clearLightDialog();
				}
				break;

			case 7:
			case 14:	
				if (getPerformer().is3dPage() && cachedProfile!=null) {
					cachedProfile.writeProfile(getProfile());	
					setLight(cachedProfile);
					// Reset so the next light change captures the stored profile again.
					cachedProfile=null;
				}
				break;

		}
	}
}
