/*
 * Drives the markup measurement dropdown and its tabbed dialog: a checked menu choice opens one
 * shared measurement dialog on the matching tab, and unchecking or closing it tears the dialog
 * down. choiceAction and stateChanged keep the dropdown's checked item, the choice field and the
 * dialog's selected tab in step, with the tab index equal to the menu index minus one. The dialog
 * is built lazily in openDialog and discarded in onDialogClosing. onDialogClosing also removes the
 * mouse listeners that refreshMouseListeners installs in slot 2 of the mouse tool manager, and it
 * remembers the last tab for the next opening. Markup, view and file events re-evaluate enablement
 * or close the dialog.
 */
package com.melsanor.mrkaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.gui.CChangeListener;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.MeasureDialogPage1;
import com.melsanor.mrkaction.dialogs.MeasureDialogPage2;
import com.melsanor.mrkaction.dialogs.MeasureDialogPage3;
import com.melsanor.mrkaction.dialogs.MeasureDialogPage4;
import com.melsanor.mrkaction.dialogs.MeasureDialogPage5;
import com.melsanor.mrkaction.dialogs.MeasureMouseHandler;
import com.melsanor.vueaction.DialogConstants;
import com.melsanor.vueaction.dialogs.MeasureDialog3;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;

public class MrkActionAnalysisMeasure extends MrkActionMultiMenu implements DialogConstants, CChangeListener {
	/**
	 * Menu index 0 is the dropdown's header item; indexes 1 to 5 are the measurement choices and
	 * line up with the CHOICE_ constants and menuLabels.
	 */
	private static final String[] menuNames = {
		"MARKUP_MEASURE_",
		"MARKUP_MEASURE_DISTANCE",
		"MARKUP_MEASURE_AREA",
		"MARKUP_MEASURE_ANGLE",
		"MARKUP_MEASURE_ARC",
		"MARKUP_MEASURE_MINIMUM_DISTANCE"
	};
	
	/**
	 * Each choice value is a menu index; its dialog tab is the value minus one, so min distance is
	 * tab 4.
	 */
	private static final int CHOICE_DISTANCE = 1;
	private static final int CHOICE_AREA = 2;
	private static final int CHOICE_ANGLE = 3;
	private static final int CHOICE_ARC = 4;
	private static final int CHOICE_MIN_DISTANCE = 5;
	private static final String[] menuLabels =
	{
		"Measure", 
		"Distance", 
		"Area", 
		"Angle", 
		"Arc",
		"MinDistance"
	};
	private static final String ecadMeasureKey = "EcadMeasure";
	private static final String lengthUnitKey = "LengthUnit";
	private static final String angleUnitKey = "AngleUnit";
	private static final String perimeterUnitKey = "PerimeterUnit";

	private static final int NO_CHOICE = -1;
	/**
	 * Entity name fragments matched by substring in onMarkupEvent; an active entity whose name
	 * contains any of them keeps the dialog open.
	 */
	private static String[] markupEntityTypes = {
		"MarkupArea",
		"Markup3DAngle",
		"Markup3DArc",
		"MarkupDistance",
		"MarkupCDistance"
	};

	private MeasureDialog3 measureDialog;
	private MeasureMouseHandler measureMouseHandler = null;
	private MouseListener mouseListener = null;
	private MouseMotionListener mouseMotionListener = null;

	/**
	 * choice holds the checked 1-based menu index or NO_CHOICE; lastChoice holds a 0-based tab
	 * index, reused to reopen the dialog on the same tab.
	 */
	private int choice = NO_CHOICE;
	private int lastChoice = 0;
	/**
	 * Constructor. Set some options on the parent multi-menu dropdown.
	 */
	public MrkActionAnalysisMeasure() {
		super(null, null, null, menuNames, menuLabels);
		setCheckboxes(true);
		setMarkupListener(true);
		setViewListener(true);
		setCollaborationEventListener(true);
	}

	/**
	 * Opens the measurement dialog for the selected choice, or closes it when the choice is unchecked.
	 */
	public void choiceAction(int choice) {
		// Uncheck the previous item first; getChoice then reports whether the clicked item is
		// checked, so clicking an already checked item yields NO_CHOICE and closes the dialog.
		setChoice(this.choice, false);
		this.choice = getChoice(choice) ? choice : NO_CHOICE;
		if (this.choice > 0) {
			// Converts the menu index to a tab index, e.g. choice 3 (Angle) opens tab 2.
			lastChoice = this.choice - 1;
		}
		getMarkupBean().setActionMode('S');
		if (this.choice == NO_CHOICE) {			
			closeDialog();
		} else {
			// Open the measurement dialog.
			openDialog(lastChoice, false);
		}
	}

	/** Installs the mouse listeners matching the currently selected measurement tab. */
	private void refreshMouseListeners() {
		VueMouseToolManager mgr = getPerformer().getMouseToolManager();
		// Remove whatever was installed earlier so slot 2 never holds both the shared handler and
		// the min-distance page listener.
		mgr.removeMouseListener(2, mouseListener);
		mgr.removeMouseMotionListener(2, mouseMotionListener);
		// Every tab except min distance uses the shared handler for clicks, motion and point
		// filtering; the min-distance page supplies its own click listener and runs without a
		// motion listener or point filter.
		if (measureDialog.getSelectedIndex() + 1 != CHOICE_MIN_DISTANCE) {
			mouseListener = measureMouseHandler;
			mouseMotionListener = measureMouseHandler;
			getPerformer().getMarkupBean().setMousePointFilter(measureMouseHandler);
		} else {
			MeasureDialogPage5 page5 = (MeasureDialogPage5) measureDialog.getCurrentTab();
			mouseListener = page5.getMouseListener();
			mouseMotionListener = null;
			getPerformer().getMarkupBean().setMousePointFilter(null);			
		}
		mgr.setMouseListener(2, mouseListener);
		mgr.setMouseMotionListener(2, mouseMotionListener);
	}
	

	/** Use to open measurement dialog to last selected tab
	 *  @param selectedIndex the tab to show
	 *  @param locked passed on to the dialog when showing the tab
	 */
	private void openDialog(int selectedIndex, boolean locked) {
		// Checks the header item while the dialog is open; onDialogClosing unchecks it.
		setChoice(0, true);
		if (measureDialog == null) {
			measureDialog = new MeasureDialog3(getFrame());
			measureDialog.addChangeListener(this);
			measureMouseHandler = new MeasureMouseHandler(getPerformer());
			// Handler and dialog hold callbacks to each other, and the handler also follows view
			// changes until onDialogClosing removes it.
			measureMouseHandler.setCallback(measureDialog);
			measureDialog.setCallback(measureMouseHandler);
			getFrame().getActiveVueBean().addViewListener(measureMouseHandler);

			addDialogListener(measureDialog);
			// Tab order fixes the index mapping: Page4 is tab 0 and Page1 is tab 3, and Page5 is
			// tab 4 only when added.
			measureDialog.addTab(new MeasureDialogPage4(measureDialog));
			measureDialog.addTab(new MeasureDialogPage3(measureDialog));
			measureDialog.addTab(new MeasureDialogPage2(measureDialog));
			measureDialog.addTab(new MeasureDialogPage1(measureDialog));
			
			// The min-distance tab exists only when the file hint bit is set and the block is 0;
			// otherwise a remembered min-distance tab falls back to tab 0, since index 4 would not
			// exist.
			boolean showMinDistance = hasMeasureHint() && getPerformer().getBlock() == 0;
			if (showMinDistance)
				measureDialog.addTab(new MeasureDialogPage5(measureDialog));
			else if (lastChoice == CHOICE_MIN_DISTANCE - 1)
				lastChoice = selectedIndex = 0;
		}
		getMarkupBean().selectionClear();
		refreshMouseListeners();
		measureDialog.showTab(selectedIndex, locked);
		notifyOperationChanged(2);
	}

	/**
	 * Listen to non-Markup VueEvents. Use this to close the Measure Dialog.
	 */
	public void onMarkupEvent(VueEvent event) {
		// Only event 12001 is handled; other codes are ignored.
		switch (event.getEvent()) {
		case 12001:
			if (measureDialog != null) {
				closeDialog();
			}
			break;
		}
	}

	public void onMarkupEvent(MarkupEvent event)
	{
		switch (event.getEvent())
		{
			case 1:
				closeDialog();
				break;

			case 6:
				setEnabledByCurrentState();
				// Reacts only while a measurement is chosen and the parameter is action mode 'A'.
				if (choice != NO_CHOICE && ((Character)event.getParameter()).charValue() == 'A')
				{
					String entityName = getMarkupBean().getMarkupEntityName();
					if (entityName != null) {
						// If the active entity name contains a measurement type, e.g. one
						// containing MarkupDistance, the dialog stays open; otherwise it closes
						// and mode 'A' is restored after closing.
						for (int i = 0; i < markupEntityTypes.length; i++)
						{
							if (entityName.indexOf(markupEntityTypes[i]) >= 0)
								return;
						}
					}
					
					closeDialog();
					getMarkupBean().setActionMode('A');
				}
				break;

			case 10:
			case 12:
				setEnabledByCurrentState();
				return;
		}
	}

	/**
	 * @see com.melsanor.mrkaction.MrkActionMultiMenu#onDialogClosing()
	 */
	protected void onDialogClosing()
	{
		// Uncheck the header item that openDialog checked.
		setChoice(0, false);
		// measureMouseHandler doubles as the flag that listeners are still installed, so a
		// repeated close skips this block.
		if (measureMouseHandler != null) {
			getFrame().getActiveVueBean().removeViewListener(measureMouseHandler);
			measureMouseHandler = null;
			VueMouseToolManager mgr = getPerformer().getMouseToolManager();
			mgr.removeMouseListener(2, mouseListener);
			mgr.removeMouseMotionListener(2, mouseMotionListener);
			mouseListener = null;
			mouseMotionListener = null;
		}

		if (measureDialog != null) {
			// Remember the open tab so the next opening returns to it; nulling the dialog forces a
			// fresh build with a fresh handler next time.
			lastChoice = measureDialog.getSelectedIndex();
			measureDialog = null;
		}
		// Unchecks the menu item of that tab, e.g. tab 2 unchecks item 3.
		setChoice(lastChoice + 1, false);
		choice = NO_CHOICE;
		MarkupBean markupBean = getPerformer().getMarkupBean();
		if (markupBean != null) {
			// Clears the dimension settings and the point filter installed by
			// refreshMouseListeners.
			markupBean.setProperty("DimensionSettings", null);
			markupBean.setMousePointFilter(null);
		}
		notifyOperationChanged(3);
	}

	/**
	 * @see com.melsanor.mrkaction.MrkActionMultiMenu#getFeature()
	 */
	protected int getFeature()
	{
		return 25;
	}

	/**
	 * Close the measurement dialog if it is open.
	 */
	public void closeDialog() {
		if (measureDialog != null) {
			measureDialog.close();
		}
	}

	/**
	 * Update UI when a view event occurs.
	 */
	public void onViewEvent(VueEvent event) {
		switch (event.getEvent()) {
		case 3020:
			setEnabledByCurrentState();
			break;
		}
	}

	/**
	 * Update UI when a file event occurs.
	 */
	public void onFileEvent(VueEvent event)
	{
		// Codes 1 and 17 close the dialog and recompute enablement; code 6 disables the dropdown
		// before closing; other codes are ignored.
		switch (event.getEvent())	{
			case 1:
			case 17:
				closeDialog();
				setEnabledByCurrentState();
				break;
			case 6:
				setEnabled(false);
				closeDialog();
				break;
			default:
				return;
		}
	}

	private boolean hasMeasureHint() {
		boolean showMinDistance = false;
		PAN_CtlFileInfo fileInfo = getPerformer().getFileInfo();
		if (fileInfo != null) {
			int hint = fileInfo.getHints();
			showMinDistance = (hint & 0x100000) != 0;
		}
		return showMinDistance;
	}

	/**
	 * Update dropdown state based on product support and markup/layer visibility.
	 */
	protected void setEnabledByCurrentState() {
		// All conditions must hold; the null check on the active layer comes before its isVisible
		// call, so keep that order.
		boolean enabled = getProduct().isMeasureSupported() 			// measuring supported by the product
			&& getPerformer().isMarkupVisible() 						// is Markup layer visible
			&& getMarkupBean().getActiveMarkup().isVisible() 	// is active markup visible
			&& isActionAvailable()
			&& getMarkupBean().getActiveMarkupLayer() != null			// layer exist
			&& getMarkupBean().getActiveMarkupLayer().isVisible();			// is current layer visible
		setEnabled(enabled);
		// Mirror the state onto the dialog only while it is shown.
		if (measureDialog != null && measureDialog.isVisible()) {
			measureDialog.setEnabled(enabled);
		}
		
		// disabled min distance choice if required 'measure hint' info is missing
		boolean showMinDistance = hasMeasureHint() && getPerformer().getBlock() == 0;
		if (!showMinDistance)
			setEnabledChoice(CHOICE_MIN_DISTANCE, false);
	}

	public void stateChanged(EventObject e) {
		if (measureDialog != null) {
			// Uncheck the item of the tab being left before the dialog processes the change.
			if (choice > 0) {
				setChoice(choice, false);
			}
			measureDialog.stateChanged(e);
			int current = choice;
			// Recompute the choice from the now selected tab, e.g. tab 4 gives choice 5.
			choice = measureDialog.getSelectedIndex() + 1;
			// Listeners are swapped when the tab changes or min distance is involved, since that
			// tab uses its own listener set.
			if (current != choice || current == CHOICE_MIN_DISTANCE || choice == CHOICE_MIN_DISTANCE) {
				refreshMouseListeners();
			}
			// Check the item of the now selected tab so the dropdown mirrors the dialog.
			setChoice(choice, true);
		}
	}

}
