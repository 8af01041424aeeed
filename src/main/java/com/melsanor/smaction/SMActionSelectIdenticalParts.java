package com.melsanor.smaction;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Selects all of the identical parts of a part.
 */
public class SMActionSelectIdenticalParts extends VueActionMultiMenu {
	
	public SMActionSelectIdenticalParts() {
		super("SELECT_IDENTICAL_PARTS");
		setItemView((byte) 0, 1);
		setModelListener(true);		
		setCollaborationEventListener(true);
	}
	
	/**
	 * Called when menu item chosen.
	 * @param option the menu item selected.
	 */
	public void choiceAction(int option){

		VueEntity[] sels = getVue3DController().getSelector().get();
		
		VueEntity selected = ((sels != null) && (sels.length > 0))
			? sels[0]
			: null;
		
		// The root entity is excluded because it has no identical parts to match.
		if ((selected != null) && (selected != getVue3DController().getVueEntity())) {
			selectIdenticalParts(selected);
		}
	
	}
	
	/**
	 * Updates the enabled state based on model events.
	 * @param ev the model event.
	 */
	public void onModelEvent(VueModelEvent ev) {
		
		switch (ev.getType()) {
			case 9:
				updateEnabledState(ev);
				break;
			default:
				break;
		}			
	}
	
	/**
	 * Updates the enabled state based on the selection.
	 */
	private void updateEnabledState(VueModelEvent ev) {
		if (getPerformer().is3dPage()) {
			VueEntity[] sels = getVue3DController().getSelector().get();
			// Enabled only for exactly one selected part that is not the root; the ternary keeps
			// sels[0] from being read when sels is null.
			setEnabled((sels != null ? sels.length : 0) == 1 && sels[0] != getVue3DController().getVueEntity());
		}
	}


	/**
	 * Selects all of the identical parts of the specified part.
	 * If no parts found shows a message box.
	 */
	private synchronized void selectIdenticalParts(VueEntity part) {	
		IdenticalPartFilter filter = new IdenticalPartFilter(this, part);
		VueEntity rootPart = getVue3DController().getVueEntity();
		VueEntity[] identicalParts	= rootPart.getDescendants(filter);
		
		// More than one is required because the filter is expected to match the part itself.
		if (identicalParts != null && identicalParts.length > 1) {
			getVue3DController().getSelector().set(identicalParts);
		}
		else {
			String title = Resources.loadFrameString("AV_LONGNAME");
			showWarningMessage(Resources.loadDialogString("NO_IDENTICAL_PARTS_FOUND"), title);
		}
	}
	
	private Vue3DController getVue3DController() {
		return getPerformer().getController().get3DController();
	}	
}
