package com.melsanor.smaction;

import com.melsanor.jvue3d.VueEntityDefinition;
import com.melsanor.smaction.dialogs.SMVuePMIFilterDialog;
import com.melsanor.smaction.search.PMITypes;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Handle PMI related actions. This action is only available when performer is
 * under 3D view.
 * 
 */
public class SMActionPMI extends VueActionMultiMenu {
	/** Constants. */
	private static final String PMI_FILTER_KEY = "SMVIEW_PMI_FILTERING";

	{
		setCheckboxes(false);
		setViewListener(true);
		setMarkupListener(true);
	}

    /**
     * Constructor - SMActionPMI.
     */
    public SMActionPMI() {
		super(PMI_FILTER_KEY);
	}

	/**
	 * Marker Filtering action.
	 * 
	 * @param choice
	 *            the choice number from 0 to the number of the choices
	 *            defined. The <CODE>choice</CODE> parameter value less than
	 *            zero indicates the button of the multi-menu is clicked.
	 */
	public void choiceAction(int choice) {
		// The choice value is ignored. The button and every menu item open the same dialog, and a
		// new one is created each time.
		SMVuePMIFilterDialog dialog = new SMVuePMIFilterDialog(getFrame());
		// The dialog is read-only while isInClbModeAndViewLocked is true.
		dialog.setReadOnly(isInClbModeAndViewLocked());
		dialog.show();
	}

	/**
	 * Called when <code>VueFileEvent</code> has occurred.
	 * 
	 * @param event
	 *            The <code>VueFileEvent</code>.
	 */
	public void onFileEvent(VueEvent event) {
		switch (event.getEvent()) {
		// File event codes 4 and 17 enable the action only on a 3D page that has filterable
		// entities. Code 6 disables it, and other codes leave the state unchanged.
		case 4:
		case 17:
			if (getPerformer().is3dPage()) {
				setEnabled(hasFilterableEntities(getPerformer().getController()
						.get3DController(), true, true));
			} else {
				setEnabled(false);
			}
			break;
		case 6:
			setEnabled(false);
			break;
		}
	}

	/**
	 * Called when a <code>VueMarkupEvent</code> has occurred. Enable/disable
	 * this action accordingly based on view type.
	 * 
	 * @param event
	 *            The <code>VueMarkupEvent</code>.
	 */
	public void onMarkupEvent(VueEvent event) {
		switch (event.getEvent()) {
		// Markup event codes 12000 and 12001 re-evaluate the state the same way.
		case 12000:
		case 12001:
			if (getPerformer().is3dPage()) {
				setEnabled(hasFilterableEntities(getPerformer().getController()
						.get3DController(), true, true));
			} else {
				setEnabled(false);
			}
			break;
		}
	}

	/**
	 * Return true if we have some entity that we can filter. It's like to check
	 * if we have any entities except PMIGroup in the model tree.
	 */
	protected boolean hasFilterableEntities(Vue3DController engine,
			boolean includePMI, boolean includeWires) {
		if (engine == null)
			return false;
		for (int i = 0; i < engine.getEntityDefinitionsNum(); i++) {
			VueEntityDefinition defn = engine.getEntityDefinition(i);
			// When includePMI is true, any PMI type except PMI_PMIGROUP counts. When it is false,
			// every PMI type counts. Type names are compared ignoring case.
			if (PMITypes.isPMIType(defn.getType())) {
				if (!includePMI
						|| !defn.getType().equalsIgnoreCase(
								"PMI_PMIGROUP")) {
					return true;
				}
			} else if (includeWires && "WIRE".equalsIgnoreCase(defn.getType())) {
				return true;
			}
		}
		return false;
	}
}
