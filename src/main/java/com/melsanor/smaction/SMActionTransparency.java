package com.melsanor.smaction;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.smaction.dialogs.SMVueTransparencyDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/** 
 * Transparency action. It appears as a check menu with a dialog to set
 * the transparency.
 */

public final class SMActionTransparency extends VueActionMultiMenu {
	
	// Resource identifiers for this action
	private static final String TRANSPARENCY_RESOURCE = "SMVIEW_TRANSPARENCY";

	// Menu dialog variables:
	private SMVueTransparencyDialog transparencyDialog;
		
	/** 
	 * Constructor.
	 */
	public SMActionTransparency() {
	
		super(TRANSPARENCY_RESOURCE);
		setCheckboxes(true);
		setItemView((byte) 0, 1);
		setModelListener(true);		
		setCollaborationEventListener(true);
	}
	
	public double getTransparency()
	{
		// Returns 0 when no entity has an effective transparency.
		double alpha = 0.0;
		Object currentTransparency = null;
		VueEntity[] sels = getPerformer().getController().get3DController().getSelector().get();
		if (sels == null) { // Nothing selected, use the model's root entity
			sels = new VueEntity[] { getPerformer().getController().get3DController().getVueEntity() };
		}
		for (int i = 0; i < sels.length; i++) {
			VueEntity entity = sels[i];
			VueEntityAttributes attrs = entity.getEntityAttributes();
			// The first entity with a value decides; later differing values are ignored. A missing
			// attribute object throws.
			currentTransparency = attrs.getEffectiveAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY);
			if(currentTransparency != null)
			{
				// Stored value is inverted: a stored 0.25 yields alpha 0.75.
				alpha = 1.0 - ((Double)currentTransparency).doubleValue();
				break;
			}
		}
			return alpha;
	}

	public void setTransparency(double alpha)
	{
		VueEntity[] sels = getPerformer().getController().get3DController().getSelector().get();
		if (sels == null) { // Nothing selected, use the model's root entity
			sels = new VueEntity[] { getPerformer().getController().get3DController().getVueEntity() };
		}
		for (int i = 0; i < sels.length; i++) {
			VueEntity entity = sels[i];
			VueEntityAttributes attrs = entity.getEntityAttributes();
			// Stores 1 - alpha, the inverse of getTransparency; alpha 1.0 stores 0.0.
			attrs.setUserAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY, new Double(1.0 - alpha));
		}
	}

	/**
	 * Return the transparency dialog.
	 * @return the transparency dialog.
	 */
	protected SMVueTransparencyDialog getTransparencyDialog() {
			return transparencyDialog;
	}
	
	/**
	 * Sets the transparency dialog.
	 * @param t is the transparency dialog to be associated with this action.
	 */
	protected void setTransparencyDialog(SMVueTransparencyDialog t) {
			transparencyDialog = t;
	}

	public void displayTransparencyDialog() {
		// Check if dialog was created, if not then create it
		if (getTransparencyDialog() == null) {
			setTransparencyDialog(new SMVueTransparencyDialog(getFrame(), this));
			addDialogListener(getTransparencyDialog());
		}
		// Reloaded each show so the dialog reflects the current selection.
		getTransparencyDialog().setTransparency(getTransparency());
		// Show dialog box
		getTransparencyDialog().show();
	}

	public void clearTransparencyDialog(){
		SMVueTransparencyDialog dialog = getTransparencyDialog();
		if(dialog != null){
			dialog.close();
		}
	}

	/**
	 * Called when the dialog is closing.
	 */
	protected void onDialogClosing(){
		// Dialog is closing, set current menu item unchecked
		// and set transparency dialog to null
		setChoice(0, false);
		// Cleared so the next choice recreates the dialog.
		setTransparencyDialog((SMVueTransparencyDialog)null);
	}
	
	/**
	 * Called when menu item chosen.
	 * @param option the menu item selected.
	 */
	public void choiceAction(int option) {
		SMVueTransparencyDialog dialog = getTransparencyDialog();
		if(dialog != null && dialog.isShowing()){
			clearTransparencyDialog();
		}
		else{
			displayTransparencyDialog();
		}
	}
	
	public void onFileEvent(VueEvent e) {
		switch (e.getEvent()) {
			case 1:
				clearTransparencyDialog();
				setEnabledByCurrentState();
			  break;	
			case 4:
			case 17:
				clearTransparencyDialog();
				break;
			case 6:
				setEnabled(false);
				break;
		}
	}

	public void onModelEvent(VueModelEvent ev) {
		if(ev.getType() == 9 || 
				(ev.getType() == 5 && 
				 ev.getArgument() == VueEntityAttributes.ATTRIB_TRANSPARENCY)){
			SMVueTransparencyDialog dialog = getTransparencyDialog();
			if(dialog != null && dialog.isShowing()){
				// Returns early, so the base class does not see these events while the dialog is
				// open.
				dialog.setTransparency(getTransparency());
				return;
			}
		}
		super.onModelEvent(ev);
	}
}
