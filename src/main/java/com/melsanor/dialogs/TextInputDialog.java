package com.melsanor.dialogs;

import com.melsanor.core.Property;
import com.melsanor.vueframe.VueFrame;

/**
 * A form dialog (see ElementFormDialog) whose entries are handed back as one text.
 */
public class TextInputDialog extends ElementFormDialog {

	public TextInputDialog(VueFrame frame, String key) {
		super(frame, key);
	}

	/** The entries as "id=value" pairs separated by "; ", or null when the form has none. */
	public String getInputText() {
		Property[] values = collectValues();
		if (values == null)
			return null;
		// An empty form gives an empty text, not null; two entries give "a=1; b=2".
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				text.append("; ");
			text.append(values[i].getName()).append('=').append(values[i].getValue());
		}
		return text.toString();
	}
}
