/*
 * Builds a stack of five range radio buttons followed by two date rows, each a text field, a
 * calendar button and a date chooser tied to that row. setProperties loads the range and both
 * dates from a MrkFilterProperties object and keeps that object, validateProperties checks the
 * dates the chosen range uses, and updateProperties writes the range and trimmed dates back, so
 * setProperties must run first. Choosing a range enables only the date rows that range needs.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CDateChooser;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueaction.dialogs.ConfigPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

/**
 * Filter page of the modification dates: any time, before, after, on or between dates
 * (MrkFilterProperties.DATE_RANGE_*, the order of the radio buttons). Each date is typed
 * (MM/dd/yyyy) or picked in a calendar opened by the button beside it.
 */
class DateFilterPanel extends ConfigPanel implements ActionListener {
	/**
	 * The index of each key is its range type: getRangeType returns a button index as the type,
	 * and setProperties uses the stored type as a button index.
	 */
	private static final String[] RANGE_KEYS = { "DATE_ANYTIME", "DATE_BEFORE", "DATE_AFTER", "DATE_EQUALS",
			"DATE_BETWEEN" };
	private final String title;
	private final CRadioButton[] rangeButtons = new CRadioButton[RANGE_KEYS.length];
	private final CTextField startField = GUIFactory.createTextField();
	private final CTextField endField = GUIFactory.createTextField();
	private final CButton startButton = GUIFactory.createButton("...");
	private final CButton endButton = GUIFactory.createButton("...");
	private final CDateChooser startPopup;
	private final CDateChooser endPopup;
	private MrkFilterProperties properties;

	DateFilterPanel(FilterEntitiesDialog owner, String title) {
		super(owner);
		this.title = title;
		CButtonGroup group = GUIFactory.createButtonGroup();
		getPanel().setLayout(new StackLayout(1));
		for (int i = 0; i < rangeButtons.length; i++) {
			rangeButtons[i] = GUIFactory.createRadioButton();
			rangeButtons[i].setText(translate(RANGE_KEYS[i]));
			rangeButtons[i].addActionListener(this);
			group.add(rangeButtons[i]);
			getPanel().add((Component) rangeButtons[i]);
		}
		// The rows are added after the radio buttons, so the start row follows the range choices
		// and the end row comes last.
		startPopup = dateRow(startField, startButton);
		endPopup = dateRow(endField, endButton);
		((Component) startButton).addMouseListener(new StartDateClickListener(this));
		((Component) endButton).addMouseListener(new EndDateClickListener(this));
	}

	/** A row of the field and its calendar button; the calendar writes the date it picks into the field. */
	private CDateChooser dateRow(final CTextField field, CButton button) {
		CPanel row = GUIFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
		field.setColumns(10);
		row.add((Component) field);
		row.add((Component) button);
		getPanel().add((Component) row);
		final CDateChooser popup = GUIFactory.createDateChooser((Component) row);
		popup.setChangeListener(new CChangeListener() {
			public void stateChanged(EventObject e) {
				field.setText(MrkFilterProperties.convertDateToString(popup.getDate()));
			}
		});
		return popup;
	}

	/**
	 * The index of the first selected button; with none selected, as before setProperties has run,
	 * it falls back to the any-time type.
	 */
	private int getRangeType() {
		for (int i = 0; i < rangeButtons.length; i++)
			if (rangeButtons[i].isSelected())
				return i;
		return MrkFilterProperties.DATE_RANGE_ANYTIME;
	}

	/** The first date is used by every range but "any time", the second by "between". */
	public void actionPerformed(ActionEvent e) {
		// Called with null from setProperties, so the event is never read; the enabled states
		// depend only on the selected range.
		boolean first = getRangeType() != MrkFilterProperties.DATE_RANGE_ANYTIME;
		boolean second = getRangeType() == MrkFilterProperties.DATE_RANGE_BETWEEN;
		startField.setEnabled(first);
		startButton.setEnabled(first);
		endField.setEnabled(second);
		endButton.setEnabled(second);
	}

	public String getTitle() {
		return title;
	}

	public void setProperties(Object o) {
		if (!(o instanceof MrkFilterProperties))
			return;
		properties = (MrkFilterProperties) o;
		// The stored range type must lie within the button indexes, since it selects a button
		// directly.
		rangeButtons[properties.getModifiedRangeTypeToShow()].setSelected(true);
		String date1 = properties.getModifiedDate1ToShow();
		String date2 = properties.getModifiedDate2ToShow();
		// A date that is not stored shows today's date, so a range chosen later starts from a
		// valid default.
		startField.setText(date1 != null ? date1 : MrkFilterProperties.getTodaysDateString());
		endField.setText(date2 != null ? date2 : MrkFilterProperties.getTodaysDateString());
		// Brings the enabled states of the fields and buttons in line with the range just loaded,
		// without relying on setSelected to fire the listener.
		actionPerformed(null);
	}

	public boolean validateProperties() {
		int type = getRangeType();
		CTextField bad = null;
		// Only the dates the range uses are checked, the start date first, so with both bad the
		// error points at the start field; e.g. "before" with a bad end date passes.
		if (type != MrkFilterProperties.DATE_RANGE_ANYTIME && !MrkFilterProperties.validDate(startField.getText()))
			bad = startField;
		else if (type == MrkFilterProperties.DATE_RANGE_BETWEEN && !MrkFilterProperties.validDate(endField.getText()))
			bad = endField;
		if (bad != null)
			showError(translate("MARKUP_FILTER_INVALID_DATE"), bad);
		return bad == null;
	}

	public void updateProperties() {
		// Both dates are written, trimmed, even when the range ignores one of them.
		properties.setModifiedDatesToShow(getRangeType(), startField.getText().trim(), endField.getText().trim());
	}

	public void selectNotify() {
	}

	/**
	 * These static accessors give the start and end calendar click listeners this panel's private
	 * button, chooser and field.
	 */
	static Component getStartDateButton(DateFilterPanel p) {
		return (Component) p.startButton;
	}

	static CDateChooser getStartDatePopup(DateFilterPanel p) {
		return p.startPopup;
	}

	static CTextField getStartDateField(DateFilterPanel p) {
		return p.startField;
	}

	static Component getEndDateButton(DateFilterPanel p) {
		return (Component) p.endButton;
	}

	static CDateChooser getEndDatePopup(DateFilterPanel p) {
		return p.endPopup;
	}

	static CTextField getEndDateField(DateFilterPanel p) {
		return p.endField;
	}
}
