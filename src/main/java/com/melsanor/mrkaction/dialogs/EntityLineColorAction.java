package com.melsanor.mrkaction.dialogs;

import com.melsanor.mrkaction.MrkActionModifyLineColor;

import java.awt.Component;

/** The line colour menu of the EntityColorDialog; its custom colour chooser opens over the dialog. */
class EntityLineColorAction extends MrkActionModifyLineColor {
	private final EntityColorDialog dialog;

	EntityLineColorAction(EntityColorDialog dialog) {
		this.dialog = dialog;
	}

	public Component getPerformersGraphicSource() {
		// The dialog is the graphic source, so the chooser is placed over it.
		return dialog;
	}
}
