package com.melsanor.mrkaction.dialogs;

/** The dialog choosing what a markup point attaches to (-1 nothing, 0 vertex, 1 edge, 2 mid-edge, 3 arc centre, 4 face). */
public interface EntityTypeListener {
	/**
	 * One of the codes in the interface comment, -1 when nothing is chosen.
	 */
	short getCurrentEntityType();

	void close();
}
