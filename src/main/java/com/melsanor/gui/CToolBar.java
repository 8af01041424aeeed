package com.melsanor.gui;

/**
 * Tool bar placed along one side of a frame; some tool bars are tabbed palettes that also
 * implement CTabbedPane.
 */
public interface CToolBar extends CContainer {

	/**
	 * Returns the side of the frame the tool bar belongs on: 'n', 's', 'e' or 'w'.
	 */
	public char getPreferredLocation();

	/**
	 * Sets the side ('n', 's', 'e' or 'w'); 'e' and 'w' make the tool bar vertical.
	 */
	public void setPreferredLocation(char location);

	/**
	 * Returns SwingConstants.HORIZONTAL or SwingConstants.VERTICAL, as the side gives it.
	 */
	public int getPermanentOrientation();

	/**
	 * Returns the number of items the tool bar holds, separators not counted.
	 */
	public int getToolbarComponentCount();

	/**
	 * Adds a view (a palette tab titled with the view's name) and shows or hides the tool bar.
	 */
	public void add(CComponent view, boolean visible);
}
