/*
 * Lists the markup bean's markups by name in a combo and makes the chosen one active.
 * updateMarkups refreshes the names and selects the active markup by identity on view activation
 * and on markup events 8 and 10.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.event.MarkupEvent;

public class MrkActionMarkupsCombo extends MrkActionCombo {

	public MrkActionMarkupsCombo() {
		super(null);
	}
	private void refreshMarkupNames() {
		Markup[] markups = getMarkupBean().getMarkups();
		if (markups != null) {
			String[] names = new String[markups.length];
			for (int i = 0; i < markups.length; i++) {
				names[i] = markups[i].getName();
			}
			setValues(names);
		}
		else {
			resetValues();
		}
	}
	private void selectMarkup(Markup active) {
		Markup[] markups = getMarkupBean().getMarkups();
		if (markups == null) {
			return;
		}
		for (int i = 0; i < markups.length; i++) {
			if (active == markups[i]) {
				setChoice(i);
				break;
			}
		}
	}
	/**
	 * Indices outside the current array, such as -1 or its length, are ignored.
	 */
	public void choiceAction(int index) {
		Markup[] markups = getMarkupBean().getMarkups();
		if ((markups == null) || (index < 0) || (index >= markups.length)) {
			return;
		}
		getMarkupBean().setActiveMarkup(markups[index]);
	}

	public void onMarkupEvent(MarkupEvent e) {
		if ((e.getEvent() == 10) || 
			(e.getEvent() == 8)) 
		{
			updateMarkups();
		}
	}

	public void viewActivated() {
		super.viewActivated();
		updateMarkups();
	}

	/**
	 * Returns early without a markup bean; names are rebuilt before selecting, so the chosen index
	 * matches the new list.
	 */
	public void updateMarkups() {
		if (getMarkupBean() == null) return;
		refreshMarkupNames();
		Markup active = getMarkupBean().getActiveMarkup();
		selectMarkup(active);
	}
}
