/*
 * Supplies properties to a file-open dialog by asking the controller of the frame's active bean
 * for each one.
 */
package com.melsanor.vueaction;

import com.melsanor.core.Property;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.vueframe.VueFrame;

class FileOpenDialogListener implements DialogListener {
	private final VueFrame frame;
	
	FileOpenDialogListener(VueFrame frame) {
		this.frame = frame;
	}

	public Property loadProperty(Property prop) throws Exception {
		return frame.getActiveVueBean().getController().getProperty(prop);
	}
}
