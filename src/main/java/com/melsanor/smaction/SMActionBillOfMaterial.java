package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DialogState;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.ecadaction.dialogs.BomDialog;
import com.melsanor.ecadaction.dialogs.BomGenerator;
import com.melsanor.ecadaction.dialogs.ScopeChoiceDialog;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueBillOfMaterialDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Handles bill of material menu displaying Bill of material button.
 */
public class SMActionBillOfMaterial extends VueActionMultiMenu {
	private static final String[] menuKeys = {
		"ECAD_BILL_OF_MATERIAL"
	};

	private SMVueBillOfMaterialDialog billOfMaterialDialog = null;
	private VueEntity[] savedSelection = null;

	public SMActionBillOfMaterial() {
		super(null, null, menuKeys, null);

		setItemView((byte)0, 3);

		// Both listeners are needed: collaboration events drive the dialog state, and file events
		// drive the enabled state.
		setCollaborationEventListener(true);
		setViewListener(true);
	}

	/**
	 * Invokes the bill of material dialog.
	 */
	public void choiceAction(int actionIndex) {
		// On an ECAD page (its key says it) the bill of materials of the design: scope, attributes, rows.
		if (getPerformer().isEcadPage()) {
			ScopeChoiceDialog scope = new ScopeChoiceDialog(getFrame(), "DEFINING_SCOPE", ScopeChoiceDialog.OPTION_FIRST);
			scope.show();
			if (!scope.isAccepted())
				return;
			BomDialog bom = new BomDialog(getFrame(), !scope.isBomScopeSelected());
			bom.show();
			if (bom.isAccepted()) {
				String[] names = bom.getSelectedAttributeNames();
				new BomGenerator(getFrame(), names.length > 0 ? names : bom.getRefDesAttributeName()).show();
			}
			return;
		}
		// A new dialog opens only when none is showing; choosing again while it shows does
		// nothing. The index is ignored.
		if (billOfMaterialDialog == null || !billOfMaterialDialog.isShowing()) {
			billOfMaterialDialog = new SMVueBillOfMaterialDialog(getFrame());
			addDialogListener(billOfMaterialDialog);
			notifyOperationChanged(0);
			sendDialogState(new DialogState(2, 0, null));
			// Saved before the dialog shows, so onDialogClosing can restore the viewer selection
			// afterwards.
			savedSelection = getPerformer().getController().get3DController().getSelector().get();
			billOfMaterialDialog.show();
		}
	}

	protected void onDialogClosing() {
		setChoice(0, false);
		// Sends command 1 for dialog 2, then puts back the selection saved when the dialog opened.
		sendDialogState(new DialogState(2, 1, null));
		getPerformer().getController().get3DController().getSelector().set(savedSelection);
		savedSelection = null;
		billOfMaterialDialog = null;
	}

	/**
	 * Send the current bill of material dialog state via collaboration.
	 *
	 * @param state the state to be sent
	 */
	private void sendDialogState(DialogState state) {
		// Notify listeners of the new state.
		if (isInClbModeAndController()) {
			// Sent only in collaboration mode as controller. Model event 25 carries the dialog
			// state.
			VueModelEvent e = new VueModelEvent(25, null, null, state);
			getPerformer().getVueEventBroadcaster().notifyListeners(e);
		}
	}

	/**
	 * Updates the enabled state on file events.
	 */
	public void onFileEvent(VueEvent e) {
		switch (e.getEvent()) {
			case 1:
				setEnabledByCurrentState();
				break;

			case 6:
				setEnabled(false);
				break;

			default:
				break;
		}
	}

	/**
	 * Gets the ID of the collaboration feature to handle.
	 */
	protected int getFeature() {
		return 9;
	}

	/**
	 * Handler for conflict op events.
	 */
	protected void onConflictOpInvoked(int opInvoked) {
		// Close the bill of material dialog if it exists.
		if (billOfMaterialDialog != null) {
			billOfMaterialDialog.close();
		}
	}

	/**
	 * Handles collaboration events targeted at this view.
	 */
	public void onCollaborationEvent(CollaborationEvent e) {
		switch (e.getEvent()) {
			case 9:

				// Handle a dialog-state event when the view is locked.
				if (isInClbModeAndViewLocked() && ((RemoteModelEvent)e.getParameter()).getEvent() == 300) {
					// Set the dialog state of this entity.
					handleDialogState((DialogState)((RemoteModelEvent)e.getParameter()).getParameter());
				}
				break;

			default:
				break;
		}

		super.onCollaborationEvent(e);
	}

	/**
	 * Handles dialog states received through collaboration.
	 *
	 * @param state the state to handle
	 */
	private void handleDialogState(DialogState state) {
		// Determine if the dialog state targets this dialog.
		if (state.getDialogIndex() != 2) {
			return;
		}

		// Determine the type of state to handle.
		switch (state.getCommand()) {
			case 0:

				// Command 0 updates a showing dialog. Otherwise it queues a job to show one.
				if (billOfMaterialDialog != null && billOfMaterialDialog.isShowing()) {
					// Set the state of the dialog.
					billOfMaterialDialog.setDialogState(state);
				}
				else {
					getPerformer().getRootJobGroup().add(new BillOfMaterialJob(this, "Show 3D BOM Dialog"));
				}

				break;

			case 1:

				// If the dialog is showing, close and dispose it.
				if (billOfMaterialDialog != null && billOfMaterialDialog.isShowing()) {
					billOfMaterialDialog.setVisible(false);
					billOfMaterialDialog.dispose();
					billOfMaterialDialog = null;
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Adjust the enabled state of the UI based on the current state.
	 */
	protected void setEnabledByCurrentState() {
		// Enable/disable this view based on the collaboration lock state.
		if (isInClbModeAndViewLocked()) {
			setEnabled(false);
		}
		else {
			setEnabled(true);
		}
	}

	// Accessors used by the dialog job class of this package.
	static SMVueBillOfMaterialDialog setDialog(SMActionBillOfMaterial action, SMVueBillOfMaterialDialog dialog) {
		// Returns the dialog it was given.
		action.billOfMaterialDialog = dialog;
		return dialog;
	}

	static SMVueBillOfMaterialDialog getDialog(SMActionBillOfMaterial action) {
		return action.billOfMaterialDialog;
	}
}
