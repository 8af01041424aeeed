package com.melsanor.smaction;

import com.melsanor.core.MeasureInfo;
import com.melsanor.gui.CChangeListener;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.MeasureDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.Graphics;
import java.util.EventObject;

/**
 * This class is used to handle menu and cad header events for measurements.
 */
public class SMActionMeasure extends VueActionMultiMenu implements CChangeListener {
	// Menu keys and labels of the measure items.
	private static final String[] MENU_KEYS = { "SMVIEW_MEASURE", "SMVIEW_MEASURE_DISTANCE",
			"SMVIEW_MEASURE_MINDISTANCE", "SMVIEW_MEASURE_LENGTH", "SMVIEW_MEASURE_ARC",
			"SMVIEW_MEASURE_ANGLE", "SMVIEW_MEASURE_SURFACE", "SMVIEW_MEASURE_VERTEX" };
	private static final String[] MENU_LABELS = { "Measure", "Distance", "MinDistance", "Length", "Arc", "Angle", "Surface", "Vertex" };

	/**
	 * This is the reference to the measure dialog box.
	 */
	private MeasureDialog measureDialog = null;

	/**
	 * This saves the last selected measure item.
	 */
	private int lastIndex = 0;

	/**
	 * This stores the selected entities while the measure operation is active.
	 */
	private VueEntity[] savedSelection = null;

	/**
	 * SMActionMeasure constructor.
	 */
	public SMActionMeasure() {
		// Item 0 is the "Measure" entry. Items 1 to 7 map to dialog index minus one; for example
		// "Arc", item 4, is dialog index 3.
		super(null, MENU_KEYS, MENU_LABELS);
		setCheckboxes(true);
		setItemView((byte) 0, 1);
		setViewListener(true);
		setModelListener(true);
		setMarkupListener(true);
	}

	/**
	 * The following methods is used to open the measure dialog box and add the listener.
	 * 
	 * @param cadHeader
	 *            a <code>boolean</code> value
	 * @param index
	 *            an <code>int</code> value
	 */
	private void openMeasureDialog(boolean cadHeader, int index) {
		if (measureDialog == null) {
			// Save the current selection so that it can be restored after the
			// Measure operation is done.
			VueEntity[] selection = getPerformer().getController().get3DController().getSelector().get();
			// Kept so that onDialogClosing can restore the selection when measuring ends.
			savedSelection = selection;

			measureDialog = new MeasureDialog(getFrame());
			addDialogListener(measureDialog);
			measureDialog.addChangeListener(this);
			measureDialog.open(cadHeader, index);
			notifyOperationChanged(0);
		} else {
			// The dialog is already open, so only the active measure type changes.
			measureDialog.setSelectedIndex(index);
		}
		setChoice(0, true);
	}

	/**
	 * Closes any associated dialogs owned by this action.
	 */
	protected void onDialogClosing() {
		// Unchecked before the null check, so the item is cleared even when no dialog exists.
		setChoice(0, false);
		if (measureDialog == null) {
			return;
		}
		// Remembered so that choosing the plain "Measure" item reopens the last measure type.
		lastIndex = measureDialog.getSelectedIndex();
		setChoice(1 + lastIndex, false);

		// Restore the selection saved when the dialog was opened.
		getPerformer().getController().get3DController().getSelector().set(savedSelection);
		savedSelection = null;
		measureDialog = null;

		if (getPerformer().is3dPage()) {
			notifyMeasureEvent(new MeasureInfo(1, 2));
		}
	}

	/**
	 * The following method is used to close the dialog.
	 */
	private void closeMeasureDialog() {
		if (measureDialog == null) {
			return;
		}
		measureDialog.close();
	}

	public void notifyMeasureEvent(MeasureInfo evt) {
		// -1 is sent when no dialog is open, as after onDialogClosing has released it.
		int selectedIndex = -1;
		if (measureDialog != null) {
			selectedIndex = measureDialog.getSelectedIndex();
		}
		evt.addInfo(0, new Integer(selectedIndex));
		// Broadcast as model event type 11, with the info as its argument.
		VueModelEvent msgEvent = new VueModelEvent(11, null, null, evt);
		getPerformer().getVueEventBroadcaster().notifyListeners(msgEvent);
	}

	/**
	 * This method handles the menu actions by opening the measure dialog.
	 */
	public void choiceAction(int index) {
		if (measureDialog == null) {
			if (index == 0) {
				openMeasureDialog(false, lastIndex);
				// Item 0 has no matching dialog index, so the last used item is checked by hand.
				setChoice(1 + lastIndex, true);
			} else {
				openMeasureDialog(false, index - 1);
			}
		} else {
			setChoice(1 + measureDialog.getSelectedIndex(), false);
			// Picking "Measure" again, or the active item, closes the dialog. Any other item
			// switches the type.
			if (index == 0 || (index == (1 + measureDialog.getSelectedIndex()))) {
				closeMeasureDialog();
			} else {
				measureDialog.setSelectedIndex(index - 1);
			}
		}
	}

	public void onFileEvent(VueEvent evt) {
		switch (evt.getEvent()) {
		case 6:
			setEnabled(false);
			break;
		case 1:
			setEnabled(true);
			setEnabledByCurrentState();
			// Comparison frames keep the dialog open and forward the event to its page. Any other
			// frame closes it.
			if (getFrame().getActiveView() instanceof CompareInternalFrame) {
				if (measureDialog != null) {
					measureDialog.getSelectedPage().onActiveView(evt);
				}
			} else {
				closeMeasureDialog();
			}
			break;
		case 4:
		case 17:
			closeMeasureDialog();
			break;
		}
	}

	public void onViewEvent(VueEvent evt) {
		if (null  == getPerformer() || !getPerformer().is3dPage()) {
			return;
		}

		switch (evt.getEvent()) {
		case 3011:
			if (measureDialog != null && measureDialog.isShowing()) {
				// Draws only for paint events from this action's own performer.
				if (evt.getSource() == getPerformer()) {
					if (evt.getParameter() instanceof Graphics) {
						measureDialog.draw((Graphics) evt.getParameter());
					}
				}
			}
			break;

		default:
			super.onViewEvent(evt);
			break;
		}
	}

	/**
	 * Returns the properties for the operation.
	 * 
	 * @return int The operation properties
	 */
	protected int getFeature() {
		return 5;
	}

	/**
	 * Deactivate the tool if a conflicting operation is invoked.
	 * 
	 * @param index
	 *            The id of the operation invoked
	 */
	protected void onConflictOpInvoked(int index) {
		closeMeasureDialog();
	}

	public void onMarkupEvent(VueEvent evt) {
		if (evt.getEvent() == 12000 || evt.getEvent() == 12001) {
			closeMeasureDialog();
		}
	}

	/**
	 * The following method is used to handle model events by updating the measure dialog.
	 * 
	 * @param evt
	 *            a <code>VueModelEvent</code> value
	 */
	public void onModelEvent(VueModelEvent evt) {
		if (null == getPerformer() || !getPerformer().is3dPage()) {
			return;
		}
		// While the dialog is showing, entity, coordinate system and selection events go to the
		// dialog instead of the base class.
		if (measureDialog == null || !measureDialog.isShowing()) {
			super.onModelEvent(evt);
		} else {
			if (evt.getType() == 3) {
				measureDialog.onEntityChanged();
			} else if (evt.getType() == 21) {
				measureDialog.onCoordinateSystemChanged();
			} else {
				if (evt.getType() == 9) {
					measureDialog.onSelectionChanged();
				}
			}
		}
	}

	/**
	 * This method should be called from the measure dialog.
	 * 
	 * @param source
	 *            a <code>EventObject</code> value
	 */
	public void stateChanged(EventObject source) {
		if (measureDialog != null) {
			// Clear the previous selection
			for (int i = 1; i < MENU_LABELS.length; ++i) {
				int item = i;
				setChoice(item, false);
			}
			// We need to highlight the current selection.
			measureDialog.stateChanged(source);
			int item = 1 + measureDialog.getSelectedIndex();
			setChoice(item, true);
		}
	}
}
