package com.melsanor.mrkaction.dialogs;

import com.melsanor.vueframe.VueFrame;

/** The move-to-layer dialog of the layer manager action (the entity's markup layers). */
public class MarkupMoveToLayerDialog extends MoveToLayerDialog {
	/**
	 * Adds nothing to MoveToLayerDialog; all of its behaviour comes from the base class.
	 */
	public MarkupMoveToLayerDialog(VueFrame frame) {
		super(frame);
	}
}
