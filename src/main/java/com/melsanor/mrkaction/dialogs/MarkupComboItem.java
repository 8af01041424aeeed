package com.melsanor.mrkaction.dialogs;

import com.melsanor.markupbean.Markup;

/** A markup as an entry of a combo box, shown by its name. */
public class MarkupComboItem {
	private final Markup markup;

	public MarkupComboItem(Markup markup) {
		this.markup = markup;
	}

	public Markup getMarkup() {
		return markup;
	}

	public String toString() {
		// Combo boxes show entries through toString, so the markup's name appears.
		return markup.getName();
	}
}
