package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;

/** A stored markup (its Property record) as a checkable row, shown by its document name. */
public class MarkupListItem {
	private final Property property;
	private String name;
	private boolean checked;

	public MarkupListItem(Property property) {
		this.property = property;
		// A missing CSI_DocName gives an empty name, so toString never returns null.
		name = property.getSinglePropertyValue("CSI_DocName");
		if (name == null)
			name = "";
	}

	public Property getProperty() {
		return property;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		// A null value throws.
		this.checked = checked.booleanValue();
	}

	public String toString() {
		return name;
	}
}
