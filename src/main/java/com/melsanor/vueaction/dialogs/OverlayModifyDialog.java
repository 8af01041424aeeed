/*
 * Lists the view's overlays and shows the selected one's x offset, y offset and absolute x scale
 * in three text fields. OK writes those values back to that overlay. The list selection listener
 * sets the current overlay and refreshes the fields. createContents builds the panels and loads
 * the list. Three radio buttons choose scale, warp or move, and only scale leaves the fields
 * editable. REMOVE asks for confirmation, removes the selected overlay, redraws and reloads the
 * list.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.dialogs.SelectionListDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;
import com.melsanor.vuebean.Overlay;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.EventObject;

public class OverlayModifyDialog extends SelectionListDialog implements
		CListSelectionListener {
	
	/**
	 * Single entry shown in the disabled list when there are no overlays, so the list is never
	 * empty.
	 */
	private final static String BLANK = " ";

	/**
	 * The mode values are also indexes into modeButtons and MODE_NAMES, which setMode and getMode
	 * rely on.
	 */
	public static final int MODE_SCALE = 0;

	public static final int MODE_WARP = 1;

	public static final int MODE_MOVE = 2;

	private static final int COLUMNS = 12;

	// button names for the dialog are defined here.
	private static final String[] BUTTON_NAMES = {
			"OK",
			"CANCEL",
			"REMOVE" };

	// button names for the radio buttons are defined here.
	private static final String[] MODE_NAMES = {
			"SCALE",
			"WARP",
			"MOVE" };

	// text labels for each of the text fields in the selection panel
	// are specified here.
	private static final String[] FIELD_NAMES = {
			"XOFFSET",
			"YOFFSET",
			"FACTOR" };

	/**
	 * Overlay whose values the fields show and applyChanges writes. Null when nothing is selected
	 * or the last overlay was removed.
	 */
	private Overlay overlay = null;

	private CRadioButton[] modeButtons = null;

	/**
	 * Fields in FIELD_NAMES order. Index 0 is the x offset, 1 the y offset and 2 the scale factor,
	 * as updateFields and applyChanges assume.
	 */
	private CTextField[] valueFields = null;

	public OverlayModifyDialog(VueFrame frame) {
		super(frame, "MODOVL", "SELECT", null, null, false);
	}

	/**
	 * The label is added before its field, so in the two-column StackLayout each label sits beside
	 * its field.
	 */
	private final CTextField createTextField(CContainer pane, String name) {
		CLabel lbl = createLabel(name);
		CTextField tf = GUIFactory.createTextField();
		tf.setColumns(COLUMNS);
		pane.add((Component) lbl);
		pane.add((Component) tf);
		return tf;
	}

	private final CTextField[] createTextFields(CContainer pane,
			String[] names) {
		if (names == null)
			return null;
		CTextField[] tfs = new CTextField[names.length];
		for (int i = 0; i < names.length; i++)
			tfs[i] = createTextField(pane, names[i]);
		return tfs;
	}

	private final CRadioButton createRadioButton(CContainer pane, String name,
			CButtonGroup grp) {
		CRadioButton rb = GUIFactory.createRadioButton();
		rb.setText(getResourceString(name));
		// Widens each radio button's preferred width by 6 pixels.
		Dimension d = rb.getPreferredSize();
		d.width += 6;
		rb.setPreferredSize(d);
		grp.add(rb);
		rb.addActionListener(this);
		pane.add((Component) rb);
		return rb;
	}

	private final CRadioButton[] createRadioButtons(CContainer pane,
			String[] names) {
		if (names == null)
			return null;
		// A single group for all buttons, so selecting one mode clears the others.
		CButtonGroup grp = GUIFactory.createButtonGroup();
		CRadioButton[] rbs = new CRadioButton[names.length];
		for (int i = 0; i < names.length; i++)
			rbs[i] = createRadioButton(pane, names[i], grp);
		return rbs;
	}

	protected void createContents() {
		// Runs first so the inherited list exists before a listener is attached to it below.
		super.createContents();

		// create a pane onto which all sub-panels are placed.
		CPanel leftpanel = GUIFactory.createPanel();
		leftpanel.setLayout(new BorderLayout(7, 7));
		setContent(leftpanel);

		// create a panel to hold the radio buttons
		CPanel modePanel = createTitledPanel("OVERLAY_ACTION");
		modePanel.setLayout(new StackLayout(1, 5, 0, 0));
		modeButtons = createRadioButtons(modePanel, MODE_NAMES);

		// create a panel to hold the value fields
		CPanel valuePanel = createTitledPanel("SCLOPTIONS");
		valuePanel.setLayout(new StackLayout(2, 5, 6, 4));
		valueFields = createTextFields(valuePanel, FIELD_NAMES);

		// create a panel to hold the right-most buttons
		CPanel p = GUIFactory.createPanel(new BorderLayout());
		p.setBorder(GUIFactory.createEmptyBorder(new Insets(6, 0, 0, 0)));
		// Button positions follow BUTTON_NAMES, matching the indexes handled in buttonPressed.
		createButtons(true, BUTTON_NAMES);
		arrangeButtons(getButtonPanel(), false);
		p.add((Component) getButtonPanel(), BorderLayout.NORTH);

		// add the panels to the dialog box
		leftpanel.add((Component) modePanel, BorderLayout.WEST);
		leftpanel.add((Component) valuePanel, BorderLayout.CENTER);
		leftpanel.add((Component) p, BorderLayout.EAST);

		list.addListSelectionListener(this);
		// Runs after the listener is attached, so selecting the first entry can also reach
		// valueChanged.
		updateOverlayList();
	}

	/**
	 * With no overlays the list shows BLANK and is disabled, and overlay is left as it was.
	 * Otherwise the first overlay is selected, made current and shown.
	 */
	private void updateOverlayList() {
		Overlay ol[] = getVueBean().getOverlays();
		if (ol == null || ol.length == 0) {
			list.setListData(new String[] { BLANK });
			list.setEnabled(false);
			return;
		}

		list.setEnabled(true);
		String[] name = new String[ol.length];
		for (int i = 0; ol != null && i < ol.length; i++)
			name[i] = getOverlayName(ol[i]);

		list.setListData(name);
		list.setSelectedIndex(0);
		overlay = ol[0];
		updateFields();
	}

	/**
	 * Uses the document name, or the original URL when the name is null or blank.
	 */
	private String getOverlayName(Overlay ol) {
		DocID id = ol.getOverlayInfo().docID;
		String name = id.getDocName();
		if (name == null || name.trim().length() == 0)
			name = id.getOriginalUrl();
		return name;
	}

	public Overlay getOverlay() {
		return overlay;
	}

	private final void clearFields() {
		for (int i = 0; valueFields != null && i < valueFields.length; i++)
			valueFields[i].setText("");
	}

	/**
	 * Stops at the shorter of the two arrays, so extra fields keep their text.
	 */
	private final void setFieldValues(double[] values) {
		for (int i = 0; valueFields != null && i < valueFields.length
				&& values != null && i < values.length; i++)
			valueFields[i].setText(formatNumber(values[i]));
	}

	void updateFields() {
		Overlay current = getOverlay();
		if (current == null) {
			clearFields();
		} else {
			// The absolute value is shown, so an x scale of -2.0 appears as 2.0.
			double d = Math.abs(current.getXScale());
			setFieldValues(new double[] { current.getXOffset(), current.getYOffset(), d });
		}
	}

	private void setFieldsEnabled(boolean enabled) {
		for (int i = 0; valueFields != null && i < valueFields.length; i++)
			valueFields[i].setEnabled(enabled);
	}

	/**
	 * An index outside 0 to 2 changes no button. For example, setMode(1) selects WARP and disables
	 * the fields.
	 */
	public void setMode(int i) {
		initDialog();
		switch (i) {
		case MODE_SCALE:
			modeButtons[i].setSelected(true);
			setFieldsEnabled(true);
			break;
		case MODE_WARP:
		case MODE_MOVE:
			modeButtons[i].setSelected(true);
			setFieldsEnabled(false);
			break;
		}
	}

	/**
	 * Returns the index of the first selected button, or -1 if none is selected or the buttons are
	 * not built yet.
	 */
	public int getMode() {
		for (int i = 0; modeButtons != null && i < modeButtons.length; i++)
			if (modeButtons[i] != null && modeButtons[i].isSelected())
				return i;

		return -1;
	}

	/**
	 * Indexes follow BUTTON_NAMES: 0 is OK, 1 is CANCEL and 2 is REMOVE.
	 */
	public void buttonPressed(int i) {
		switch (i) {
		case 0: // OK: apply the values, then close like CANCEL
			applyChanges();
		case 1: // CANCEL
			super.buttonPressed(i);
			break;
		case 2: // REMOVE
			confirmRemoveOverlay();
			break;
		}
	}

	/**
	 * Text that fails to parse gives 0.0 after a debug message, so bad input silently becomes
	 * zero.
	 */
	private final double readDouble(CTextField field) {
		double d = 0.0D;
		try {
			d = Util.parseDouble(field.getText());
		} catch (ParseException e) {
			Messages.debugMsg("Error parsing double", e);
			d = 0.0D;
		}
		return d;
	}

	/**
	 * Does nothing without a current overlay. A negative factor is clamped, so "-1.5" sets a scale
	 * of 0.0.
	 */
	private void applyChanges() {
		if (overlay != null) {
			overlay.setOffset(readDouble(valueFields[0]),
					readDouble(valueFields[1]));
			double d = readDouble(valueFields[2]);
			if (d < 0.0D)
				d = 0.0D;
			overlay.setScale(d);
		}
	}

	private void confirmRemoveOverlay() {
		String title = getResourceString("REMOVE_OVERLAY");
		String message = getResourceString("CONFIRM_REMOVE_OVERLAY");
		// Removal goes ahead only when the option dialog returns 0.
		if (GUIFactory.createOptionPane().showOptionDialog(getFrame(), message, title, 0,
				2, null, null, null) == 0) {
			// The overlay array is fetched again, and the list index is range-checked before it is
			// used.
			Overlay overlays[] = getVueBean().getOverlays();
			int i = list.getSelectedIndex();
			if (i >= 0 && i < overlays.length) {
				Overlay removed = overlays[i];
				getVueBean().removeOverlay(removed);
				getVueBean().redraw();
				// When the only overlay was removed, the current overlay is cleared and REMOVE is
				// disabled.
				if (overlays.length == 1) {
					overlay = null;
					getButtons()[2].setEnabled(false);
				}
			}
			// The list is reloaded after any confirmed removal attempt.
			updateOverlayList();
		}
	}

	/**
	 * Only SCALE enables the value fields. WARP and MOVE disable them.
	 */
	public void dialogAction(ActionEvent event) {
		Object obj = event.getSource();
		if (obj == modeButtons[MODE_SCALE])
			setFieldsEnabled(true);
		else if (obj == modeButtons[MODE_WARP] || obj == modeButtons[MODE_MOVE])
			setFieldsEnabled(false);
	}

	/**
	 * With no selection the overlay becomes null. An index past the array end logs a debug message
	 * and keeps the previous overlay.
	 */
	public void valueChanged(EventObject event) {
		int i = list.getSelectedIndex();
		if (i <= -1) {
			overlay = null;
			return;
		}
		Overlay overlays[] = getVueBean().getOverlays();
		try {
			overlay = overlays[i];
			updateFields();
		} catch (ArrayIndexOutOfBoundsException e) {
			Messages.debugMsg(110,
					"handled ArrayIndexOutOfBounds Exception in OverlayModifyDialog");
		}
	}
}
