package com.melsanor.gui;

/**
 * Bar that shows a value between a minimum and a maximum.
 */
public interface CProgressBar extends CComponent {

	public void setMinimum(int min);

	public void setMaximum(int max);

	/**
	 * The value should lie between the minimum and the maximum.
	 */
	public void setValue(int value);

	public int getValue();
}
