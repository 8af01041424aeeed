package com.melsanor.gui;

import javax.swing.event.ChangeListener;

/**
 * Slider whose position is read and set either as an int or as a real value within a range.
 */
public interface CSlider extends CComponent {

	/**
	 * Makes the slider run in whole steps from min to max; the real value then equals the int value.
	 */
	public void setIntRange(int min, int max);

	/**
	 * Sets the position within the range set by setIntRange.
	 */
	public void setIntValue(int value);

	public int getIntValue();

	/**
	 * Makes the slider run smoothly from min to max.
	 */
	public void setRealRange(double min, double max);

	public void setRealValue(double value);

	/**
	 * Value within the range of setRealRange; after setIntRange it equals the int value.
	 */
	public double getRealValue();

	/**
	 * True while the user is still dragging the knob.
	 */
	public boolean getValueIsAdjusting();

	/**
	 * Spacing in int steps between the ticks drawn when setPaintTicks is on.
	 */
	public void setMajorTickSpacing(int spacing);

	public void setPaintTicks(boolean paint);

	public void setSnapToTicks(boolean snap);

	public void addChangeListener(ChangeListener listener);

	public void addChangeListener(CChangeListener listener);
}
