package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.mrkaction.MultiMenuDefaults;

import java.awt.Color;

/** The preset markup colours, named in the strings of the dialog showing them. */
public class DefaultColorPalette extends ColorPalette {
	private final VueBasicDialog dialog;

	public DefaultColorPalette(VueBasicDialog dialog) {
		this.dialog = dialog;
	}

	protected Color[] getColors() {
		return MultiMenuDefaults.getDefaultColors();
	}

	protected String[] getLabels() {
		// The labels are looked up in the dialog's strings. They must be in the same order and
		// number as the default colours.
		return dialog.getDialogStrings(MultiMenuDefaults.getDefaultLabels());
	}
}
