package com.melsanor.gui;

/**
 * Check box with the states 0 (clear), 1 (checked) and 2 (mixed).
 */
public interface CTriStateCheckBox extends CAbstractButton {

	/**
	 * Returns 0, 1 or 2, as listed above.
	 */
	public int getState();

	public void setState(int state);

	/**
	 * True lets a click also reach the mixed state; otherwise a click toggles clear and checked.
	 */
	public void setTriStateEditMode(boolean triState);
}
