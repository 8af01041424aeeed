/*
 * Specializes SMProfileUnits for SMVueUnitDialog: it keeps a reference to that dialog and answers
 * false to needUpdates for every profile.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.smaction.profiles.SMProfile;
import com.melsanor.smaction.profiles.SMProfileUnits;

class UnitDialogProfileUnits extends SMProfileUnits
{
	private final SMVueUnitDialog unitDialog;

	UnitDialogProfileUnits(SMVueUnitDialog unitDialog)
	{
		this.unitDialog = unitDialog;
	}

	// This profile never asks for updates.
	public boolean needUpdates(SMProfile profile)
	{
		return false;
	}
}
