package com.melsanor.dialogs;

import com.melsanor.vueframe.VueFrame;

/**
 * A dialog of a viewer frame without buttons; the Escape key closes it.
 */
public class VuePlainDialog extends VueDialog {

	public VuePlainDialog(VueFrame frame, String title) {
		// Unlike VueBasicDialog, this needs a non-null frame.
		super(frame, frame.getOwnerFrame(), title);
		addKeyListener(new EscapeCloseListener(this));
	}
}
