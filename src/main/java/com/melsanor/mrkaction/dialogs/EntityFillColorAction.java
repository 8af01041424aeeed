package com.melsanor.mrkaction.dialogs;

import com.melsanor.mrkaction.MrkActionModifyFillColor;

import java.awt.Component;

/** The fill colour menu of the EntityColorDialog; its custom colour chooser opens over the dialog. */
class EntityFillColorAction extends MrkActionModifyFillColor {
	private final EntityColorDialog dialog;

	EntityFillColorAction(EntityColorDialog dialog) {
		this.dialog = dialog;
	}

	public Component getPerformersGraphicSource() {
		// The dialog is the graphic source, so the chooser is placed over it.
		return dialog;
	}
}
