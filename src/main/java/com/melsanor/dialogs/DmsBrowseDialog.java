package com.melsanor.dialogs;

import com.melsanor.core.Property;

import java.awt.Frame;

/**
 * The browse dialog of a document import: it may pick several documents, and is given its root
 * through applyProperty.
 */
public class DmsBrowseDialog extends BrowseDialog {

	public DmsBrowseDialog(Frame owner, PropertyLoader loader, String folderName, String documentName) {
		super(owner, loader, folderName, documentName);
	}

	/** Whether several documents can be picked; set before the dialog is shown. */
	public void setMultiSelect(boolean multiSelect) {
		// Read when the body is built, so it must be set before.
		m_multiSelect = multiSelect;
	}

	/** Browses the property; false when there is none to browse. */
	public boolean applyProperty(Property root) {
		// A null root leaves the root set before unchanged.
		if (root == null)
			return false;
		setRootProperty(root);
		return true;
	}
}
