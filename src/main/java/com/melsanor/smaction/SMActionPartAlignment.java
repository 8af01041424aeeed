package com.melsanor.smaction;

import com.melsanor.smaction.dialogs.PartAlignmentDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Handles part alignment.
 */
public final class SMActionPartAlignment extends VueActionMultiMenu {
	/** Constants. */
	private static final String[] PART_ALIGNMENT_KEYS = { "SMVIEW_PART_ALIGNMENT", };
	/**
	 * Created on first show and kept while open. onDialogClosing clears it, so the next show
	 * builds a new dialog.
	 */
	private PartAlignmentDialog dialog;

	{
		dialog = null;
	}

	/**
	 * Constructor.
	 */
	public SMActionPartAlignment() {
		super(null, null, PART_ALIGNMENT_KEYS, null);
		setItemView((byte) 0, 1);
		setCheckboxes(true);
		setCollaborationEventListener(true);
		setViewListener(true);
	}

	/**
	 * Returns the active <code>PartAlignmentDialog</code>
	 * 
	 * @return the active <code>PartAlignmentDialog</code>
	 */
	private PartAlignmentDialog getDialog() {
		return dialog;
	}

	/**
	 * Assigns 'newDialog' to the active <code>PartAlignmentDialog</code>.
	 * 
	 * @param newDialog
	 *            The new dialog.
	 */
	private void setDialog(PartAlignmentDialog newDialog) {
		dialog = newDialog;
		if (newDialog != null) {
			// Only a non-null dialog is registered as a listener. Clearing the reference
			// unregisters nothing here.
			addDialogListener(newDialog);
		}
	}

	/**
	 * Creates (if needed) and shows the <code>PartAlignmentDialog</code>.
	 */
	private void showDialog() {
		if (getDialog() == null) {
			setDialog(new PartAlignmentDialog(getFrame(), this));
		}
		getDialog().show();
		// Checkbox 0 is checked on every show and unchecked in onDialogClosing, so it tracks
		// whether the dialog is open.
		setChoice(0, true);
		notifyOperationChanged(0);
	}

	/**
	 * Called by the dialog just before it closes.
	 */
	public void onDialogClosing() {
		setChoice(0, false);
		setDialog(null);
	}

	/**
	 * Closes the <code>PartAlignmentDialog</code> if it is showing, otherwise
	 * shows it.
	 * 
	 * @param i
	 *            The index of the chosen item.
	 */
	public void choiceAction(int i) {
		PartAlignmentDialog dlg = getDialog();
		// The same choice toggles the dialog: a showing dialog is closed, otherwise it is shown
		// (and created if needed).
		if (dlg != null && dlg.isShowing()) {
			dlg.close();
		} else {
			showDialog();
		}
	}

	/**
	 * Resets the <code>PartAlignmentDialog</code>.
	 */
	private void resetDialog() {
		if (getDialog() != null) {
			getDialog().reset();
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
		// File event 1 re-evaluates the state and 6 disables the action.
		case 1:
			setEnabledByCurrentState();
			break;
		case 6:
			setEnabled(false);
			break;
		}
	}

	/**
	 * Overrides superclass.
	 * 
	 * @return the VuePerformer feature that this action pays attention to.
	 */
	protected int getFeature() {
		return 0;
	}

	/**
	 * Called when a conflicting operation is invoked; closes the part
	 * alignment dialog if it is open.
	 */
	protected void onConflictOpInvoked(int operation) {
		PartAlignmentDialog dlg = getDialog();
		// A conflicting operation closes the dialog if one exists.
		if (dlg != null) {
			dlg.close();
		}
	}
}
