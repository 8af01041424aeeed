package com.melsanor.gui;

/**
 * Window that shows a component above all others at a screen position, made by createPopup.
 */
public interface CPopup {

	/**
	 * Puts the window above all others at the screen position given when it was made.
	 */
	public void show();

	public void hide();
}
