/*
 * Any list selection change clears the owner dialog's selected definition by setting it to null,
 * whatever the event carries.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.event.CListSelectionListener;

import java.util.EventObject;

class ListSelectionClearer
	implements CListSelectionListener {

	private final DefinitionListDialog owner;

	ListSelectionClearer(DefinitionListDialog o)
	{
		owner = o;
	}

	public void valueChanged(EventObject e)
    {
        DefinitionListDialog.setSelectedDefinition(owner, null);
	}
}
