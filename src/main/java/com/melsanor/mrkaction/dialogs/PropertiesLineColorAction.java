package com.melsanor.mrkaction.dialogs;

import com.melsanor.mrkaction.MrkActionModifyLineColor;

import java.awt.Component;

/** The line colour menu of the MarkupEntityPropertiesDialog; its custom colour chooser opens over the dialog. */
class PropertiesLineColorAction extends MrkActionModifyLineColor {
	private final MarkupEntityPropertiesDialog dialog;

	PropertiesLineColorAction(MarkupEntityPropertiesDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The custom colour chooser opens over the properties dialog rather than the frame.
	 */
	public Component getPerformersGraphicSource() {
		return dialog;
	}

	/** OK applies the colour of the spec shown until another one is chosen. */
	public void updateData() {
		super.updateData();
		// Setting the spec's line colour after the base update makes OK keep it unless another
		// colour is chosen.
		setSelectedLineColor(getActiveEntitySpec().getColor());
	}
}
