package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DialogState;
import com.melsanor.core.HMatrix;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueTransformDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/** 
 * Transform action. It appears as a check menu with a dialog to set
 * each axis' transforms.
 */

public final class SMActionTransform extends VueActionMultiMenu 
                                     implements KeyListener {
	
	// Resource identifiers for this action
	private static final String TRANSFORM_RESOURCE = "SMVIEW_TRANSFORM";
	/**
	 * Declared as Object, so any comparison against it is by reference.
	 */
	private static final Object TRANSFORM_KEY = "TRANSFORM";
	
	// The menu item labels
	private static final String[] CHOICE_LABELS = {
		"Apply",
		"Reset selected",
		"ResetAll"};
	private static final String[] CHOICE_LABEL_KEYS = {
		"SMVIEW_APPLY_TRANSF",
		"SMVIEW_RESET_TRANSF",
		"SMVIEW_RESETALL_TRANSF"};
	// Indexes for the menu items
	public static final int CHOICE_APPLY = 0;
	public static final int CHOICE_RESET_SELECTED = 1;
	public static final int CHOICE_RESET_ALL = 2;
	public final static int CHOICE_NONE = -1;

	// Menu dialog variables:
	private SMVueTransformDialog transformDialog;
		
	/** 
	 * Constructor.
	 */
	public SMActionTransform() {
		// Argument order differs from SMActionRenderModes: resource comes first here.
		super(TRANSFORM_RESOURCE, null, TRANSFORM_RESOURCE, CHOICE_LABEL_KEYS, CHOICE_LABELS);
		// Only Apply is a checkbox; the reset items are plain commands.
		setCheckbox(CHOICE_APPLY, true);
		setItemView((byte) 0, 1);
		setModelListener(true);		
		setCollaborationEventListener(true);
		setViewListener(true);
	}
	
	public void register() {
		super.register();
		// Arrow keys in the client area drive panView and rotateView.
		getPerformer().getClientArea().addKeyListener(this);
	}

	private void panView(PAN_CtlPoint pt) {
		HMatrix hm = getCamera().getViewTransform(null);
		PAN_CtlPoint center = new PAN_CtlPoint();		
		// Extracts the camera translation into center, then transposes so the matrix maps view
		// axes to world axes.
		hm.translate(center, true);
		hm.transpose();

		Rectangle rect = getPerformer().getClientRectEx();

		// World units per pixel; Math.max avoids division by zero on a zero-height client area.
		// Example: extent 200, height 400 gives 0.5, so a 10-pixel pan moves 5 units.
		double v = get3DController().getViewExtents(null).height() / Math.max(rect.height, 1);

		center.setPoint(pt);
		center.scale(v);

		pt = hm.transform(center, null);

		getCamera().translate(pt, true);
	}

	private void rotateView(PAN_CtlPoint p, double dx) {
		HMatrix hm = getCamera().getViewTransform(null);
		PAN_CtlPoint center = new PAN_CtlPoint();		
		hm.translate(center, true);

		hm.transpose();

		// Turns the view-space axis into a world-space axis so rotation follows the screen, not
		// the model.
		PAN_CtlPoint v = hm.transform(p, null);
		getCamera().rotate(center, v, dx, true);
	}

	/**
	 * Clears the user transform of the selected objects, or of the
	 * model when nothing is selected.
	 */
	private void resetSelectedTransforms() {		
		VueEntity[] ents = get3DController().getSelector().get();
		// Only null means nothing selected; an empty array resets nothing.
		if (ents == null) {
			get3DController().getVueEntity().getEntityTransform().setUserTransform(null);
		}
		else {
			for (int idx = 0; idx < ents.length; ++idx) {
				ents[idx].getEntityTransform().setUserTransform(null);
			}
		}
	}
	
	/**
	 * Sets a user transform modifier on the selected objects, or on the
	 * model when nothing is selected, and on all their descendants.
	 */
	private void applyTransforms() {
		Vector modifiers = new Vector();
		VueEntity[] selectedEntities = get3DController().getSelector().get();
		if (selectedEntities == null) {
			// No selected objects implies model is selected
			selectedEntities = new VueEntity[] { get3DController().getVueEntity() };
		}
		for (int i = 0; i < selectedEntities.length; i++) {
			collectModifiers(selectedEntities[i], modifiers);
		}
		// Skips setModifiers when nothing was collected.
		if (modifiers.size() > 0) {
			NodeModifier[] nodeModifiers = new NodeModifier[modifiers.size()];
			modifiers.copyInto(nodeModifiers);
			get3DController().setModifiers(nodeModifiers, false);
		}
	}
	
	private void collectModifiers(VueEntity vueEntity, Vector modifiers) {
		// Adds every entity in the subtree depth-first with modifier code 1; shared children
		// appear once per path.
		modifiers.addElement(new NodeModifier(vueEntity.getID(), 1));
		if(vueEntity.getChildCount() > 0){
			VueEntity[] children = vueEntity.getChildren();
			for (int i = 0; i < children.length; i++) {
				collectModifiers(children[i], modifiers);
			}
		}	
	}

	/**
	 * Return the transform dialog.
	 * @return the transform dialog.
	 */
	protected SMVueTransformDialog getTransformDialog() {
			return transformDialog;
	}
	
	/**
	 * Sets the transform dialog.
	 * @param t is the transform dialog to be associated with this action.
	 */
	protected void setTransformDialog(SMVueTransformDialog t) {
			this.transformDialog = t;
	}

	public void displayTransformDialog()
	{
		showTransformDialog(false);
	}
		
	private void showTransformDialog(boolean readOnly)
	{
		// Check if dialog was created, if not then create it
		notifyOperationChanged(0);
		if (getTransformDialog() == null) {
			setTransformDialog(new SMVueTransformDialog(getFrame()));
			addDialogListener(getTransformDialog());
		}
		
		// Show transform dialog and broadcast to remotes
		getTransformDialog().setReadOnly(readOnly);
		getTransformDialog().show();
		// Fed the selection after show so the dialog starts from the current selection.
		getTransformDialog().onSelectionChanged(get3DController().getSelector().get());
		broadcastDialogState(new DialogState(3, 0, null));
	}

	/**
	 * Called when the dialog is closing.
	 */
	protected void onDialogClosing(){
		// Dialog is closing, set current menu item unchecked
		// and set transform dialog to null
		setChoice(CHOICE_APPLY, false);
		// Cleared so the next Apply recreates the dialog and its listener.
		setTransformDialog((SMVueTransformDialog)null);
		broadcastDialogState(new DialogState(3, 1, null));
	}
	
	private void closeTransformDialog(){
		if (getTransformDialog() != null) {
			getTransformDialog().close();
		}
	}
		
	/**
	 * Called when menu item chosen.
	 * @param option the menu item selected.
	 */
	public void choiceAction(int option) {
		switch(option) {
			case CHOICE_APPLY: 
		                if (getTransformDialog() != null && getTransformDialog().isShowing()) {
					// Close dialog if it is open
					closeTransformDialog();				
					// Reset Selected is enabled only while something is selected.
					setEnabledChoice(CHOICE_RESET_SELECTED, (get3DController().getSelector().count() > 0));
				} else {
					// Otherwise, just bring up the dialog
					closeDialogIfShowing();
					displayTransformDialog();
				}
				break;
				
			case CHOICE_RESET_SELECTED:
				resetSelectedTransforms();
				resetTransformDialog();
				break;
			
			case CHOICE_RESET_ALL:	
			 	// Reset All applies modifier code 1 to the whole selection, or the model if none.
			 	applyTransforms();
				resetTransformDialog();
			 	break;
			
			default:
				break;
		}
	}
	
	private void closeDialogIfShowing() {
		if (getTransformDialog() != null && getTransformDialog().isShowing()) {
			closeTransformDialog();
		}	
	}

	private void resetTransformDialog() {
		if (getTransformDialog() != null) {
			getTransformDialog().reset();
		}
	}
	
	private void broadcastDialogState(DialogState dialogState) {
		if (isInClbModeAndController()) {
			VueModelEvent mEvent = new VueModelEvent(25, null, null, dialogState);
			getPerformer().getVueEventBroadcaster().notifyListeners(mEvent);
	    }	
	}

	/**
	 * A method that allows any file listener to handle file events.
	 * It closes the dialog and enables or disables the action
	 * according to the event.
	 * @param e The corresponding event.
	 */
	public void onFileEvent(VueEvent e) {
		switch (e.getEvent()) {
			case 1:
				// A new page closes the dialog before recomputing the enabled state.
				closeTransformDialog();
				setEnabledByCurrentState();
				if(getPerformer().is3dPage()) {
					setEnabledChoice(CHOICE_RESET_SELECTED, (get3DController().getSelector().count() > 0));
				}
			  break;	
			case 4:
			case 17:
				closeTransformDialog();
				break;
			case 6:
				setEnabled(false);
				break;
		}
	}

	/**
	 * Method that allows remote sessions to update the action state.
	 * @param event The corresponding event.
	 */
	public void onCollaborationEvent(CollaborationEvent event) {
			switch (event.getEvent())
			{
				// Remote a dialog event that was broadcat by CM core
				case 9:
					// Only followers with a locked view replay the controller's dialog state;
					// event 300 carries a DialogState.
					if (isInClbModeAndViewLocked() && ((RemoteModelEvent)event.getParameter()).getEvent() == 300)
					{
						DialogState dialogState = (DialogState)((RemoteModelEvent)event.getParameter()).getParameter();
						handleRemoteDialogState(dialogState);
					}
					break;
			}
		super.onCollaborationEvent(event);
	}
	
	// Reproduce remote transform dialog commands
	private void handleRemoteDialogState(DialogState dialogState)
	{
		// This action deals only with transform dialog state
		if (dialogState.getDialogIndex() != 3)
			return;
	
		switch (dialogState.getCommand())
		{
		 case 0:
			 // Open transform dialog box if not opened
			 if (transformDialog == null || !transformDialog.isShowing())
			 {
				 // Remote opens are read-only so the follower cannot change transforms.
				 showTransformDialog(true);
			 }
			 // Update transform dialog box
			 if (transformDialog != null)
				transformDialog.onRemoteUpdate(dialogState);
		   break;
		 case 1:
			 closeTransformDialog();
		   break;
	 }
	}

	protected int getFeature() {
		return 2;
	}

	protected void onConflictOpInvoked(int callerId){
        // Closing fires onDialogClosing, which broadcasts the close.
        closeDialogIfShowing();
    }
	
	public void onModelEvent(VueModelEvent ev) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (ev.getType()) {
		  case 9:
		  	// Selection changes also refresh the dialog via fall-through to 4 and 21.
		  	setEnabledChoice(CHOICE_RESET_SELECTED, (get3DController().getSelector().count() > 0));
			// Intentional fall through
		  case 4:
		  case 21:
				if (getTransformDialog() != null) {
					getTransformDialog().onSelectionChanged(get3DController().getSelector().get());
				}
		}
	}

	/**
	 * Handle key pressed.
	 */
	public void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) { 
			case KeyEvent.VK_LEFT:
				if (e.isShiftDown()) {
					// Shift pans by 10 pixels; Ctrl rotates about the view Z axis; otherwise about
					// Y, by 10 units per press.
					panView(new PAN_CtlPoint(-10, 0, 0));
				} else if (e.isControlDown()) {
					rotateView(new PAN_CtlPoint(0, 0, 1), -10);					
				} else {
					rotateView(new PAN_CtlPoint(0, 1, 0), -10);
				}
				break;

			case KeyEvent.VK_RIGHT:			
				if (e.isShiftDown()) {
					panView(new PAN_CtlPoint(10, 0, 0));
				} else if (e.isControlDown()) {
					rotateView(new PAN_CtlPoint(0, 0, 1), 10);					
				} else {
					rotateView(new PAN_CtlPoint(0, 1, 0), 10);
				}
				break;
			case KeyEvent.VK_UP:
				if (e.isShiftDown()) {
					panView(new PAN_CtlPoint(0, 10, 0));
				} else {
					rotateView(new PAN_CtlPoint(1, 0, 0), -10);
				}
				break;				
			case KeyEvent.VK_DOWN:
				if (e.isShiftDown()) {
					panView(new PAN_CtlPoint(0, -10, 0));
				} else {
					rotateView(new PAN_CtlPoint(1, 0, 0), 10);
				}
				break;				
		}
	}

	/**
	 * Not handled.
	 */
	public void keyReleased(KeyEvent ke) {		
	}

	/**
	 * Not handled.
	 */
	public void keyTyped(KeyEvent ke) {
	}
	
	private Vue3DController get3DController() {
		return getPerformer().getController().get3DController();
	}
	
	private VueCamera getCamera() {
		return get3DController().getCamera();
	}
}
