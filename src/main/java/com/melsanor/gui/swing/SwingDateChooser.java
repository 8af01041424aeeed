/*
 * Builds a one-month calendar panel: a header with previous and next buttons around a month title,
 * and a seven-column grid of weekday names, blank cells and one toggle button per day. Every
 * button reports to actionPerformed, which tells them apart by the first character of their
 * command. Navigation moves only the shown month; picking a day writes year, month and day into
 * the chosen calendar, rebuilds the grid, hides the popup, then notifies the single change
 * listener. The panel is placed in a JPopupMenu on the first showPopup and shown relative to the
 * owner.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CDateChooser;
import com.melsanor.gui.border.CBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

/**
 * Month calendar shown in a popup over its owner; picking a day sets the date, tells the change
 * listener and closes the popup.
 */
public class SwingDateChooser extends JPanel implements CDateChooser, ActionListener {

	/**
	 * Component the popup is positioned against in showPopup.
	 */
	private final Component owner;

	/**
	 * The chosen date; setCalendar replaces this reference with the caller's object, and
	 * getCalendar returns it as is, so both sides share one Calendar.
	 */
	private Calendar calendar = Calendar.getInstance();

	/** First day of the month shown. */
	private final Calendar month = Calendar.getInstance();

	/**
	 * Shows the shown month's name and year; showMonth sets its text.
	 */
	private final JLabel title = new JLabel("", JLabel.CENTER);

	/**
	 * Zero rows in GridLayout means rows are added as needed, seven cells per row.
	 */
	private final JPanel dayGrid = new JPanel(new GridLayout(0, 7));

	/**
	 * Null until the first showPopup creates it.
	 */
	private JPopupMenu popup;

	/**
	 * Single listener; null means no one is told of picks.
	 */
	private CChangeListener listener;

	/**
	 * The header's buttons carry commands "-1" and "+1", and actionPerformed tells them from day
	 * numbers by the leading sign.
	 */
	public SwingDateChooser(Component owner) {
		super(new BorderLayout());
		this.owner = owner;
		JPanel header = new JPanel(new BorderLayout());
		header.add(createButton(new JButton("<"), "-1"), BorderLayout.WEST);
		header.add(title, BorderLayout.CENTER);
		header.add(createButton(new JButton(">"), "+1"), BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(dayGrid, BorderLayout.CENTER);
		// Starts on the current date's month, because Calendar.getInstance gives now.
		showMonth(calendar);
	}

	/**
	 * Every button, navigation and day alike, goes to this panel's actionPerformed.
	 */
	private AbstractButton createButton(AbstractButton button, String command) {
		button.setActionCommand(command);
		button.setMargin(new Insets(1, 2, 1, 2));
		button.addActionListener(this);
		return button;
	}

	/**
	 * Fills the grid with the weekday names and the days of the month of c.
	 */
	private void showMonth(Calendar c) {
		// Copied rather than shared, so changing month never touches c or the chosen calendar.
		month.setTime(c.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The pattern gives the full month name and a four-digit year in the default locale.
		title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		// The grid is rebuilt from nothing on each call, which also clears the previous day
		// buttons' selection.
		dayGrid.removeAll();
		// The array is indexed by Calendar.SUNDAY (1) to SATURDAY (7), so index 0 is never read
		// here.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int first = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Rotates the names to start at the locale's first weekday; with first = 2 (Monday), i
			// = 0 gives index 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
			dayGrid.add(new JLabel(names[(first - 1 + i) % 7 + 1], JLabel.CENTER));
		}
		// Blank cells before day 1: with first = 2 (Monday) and the 1st on a Thursday (5), (5 - 2
		// + 7) % 7 = 3 blanks; the + 7 keeps the result non-negative.
		for (int i = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7; i > 0; i--) {
			dayGrid.add(new JLabel());
		}
		// The chosen day is marked only while the shown month is the chosen date's month.
		boolean sameMonth = month.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& month.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
		// Gives 28 to 31 days, depending on month and leap year.
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= count; day++) {
			String text = String.valueOf(day);
			// The day's number is its command, which actionPerformed parses back.
			AbstractButton button = createButton(new JToggleButton(text), text);
			button.setSelected(sameMonth && day == calendar.get(Calendar.DAY_OF_MONTH));
			dayGrid.add(button);
		}
		// Children changed, so layout and painting must be redone.
		revalidate();
		repaint();
	}

	/**
	 * Commands starting with '-' or '+' page the month; any other is a day number from a day
	 * button.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.charAt(0) == '-' || command.charAt(0) == '+') {
			// Works on a clone, so month is only replaced inside showMonth and the chosen date
			// stays unchanged while paging.
			Calendar c = (Calendar) month.clone();
			c.add(Calendar.MONTH, command.charAt(0) == '-' ? -1 : 1);
			showMonth(c);
			return;
		}
		// Only year, month and day are set, so the calendar's time of day is kept.
		calendar.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH),
				Integer.parseInt(command));
		// The rebuild selects the new day and drops the old day's mark.
		showMonth(calendar);
		// The popup closes before the listener runs, and when no popup exists yet this does
		// nothing.
		hidePopup();
		if (listener != null) {
			// The event's source is this chooser, so the listener can read getDate from it.
			listener.stateChanged(new EventObject(this));
		}
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		// The cast picks Container.add(Component); comp must be an AWT Component.
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		// The cast selects Container.add(Component, Object) with the layout constraints.
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public void setDate(Date date) {
		// Writes into the current calendar object, which may be the caller's after setCalendar,
		// then shows that month; the listener is not told.
		calendar.setTime(date);
		showMonth(calendar);
	}

	public void setCalendar(Calendar calendar) {
		// Keeps the reference, so the caller's later changes show in getDate and picks write into
		// the caller's object.
		this.calendar = calendar;
		showMonth(calendar);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Shows the calendar at x, y relative to the owner.
	 */
	public void showPopup(int x, int y) {
		// The popup is made once, and this panel is its only content.
		if (popup == null) {
			popup = new JPopupMenu();
			popup.add(this);
		}
		// x and y are in the owner's coordinates.
		popup.show(owner, x, y);
	}

	public void hidePopup() {
		if (popup != null) {
			popup.setVisible(false);
		}
	}

	public void setChangeListener(CChangeListener listener) {
		this.listener = listener;
	}
}
