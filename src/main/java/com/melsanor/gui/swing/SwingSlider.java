/*
 * Slider with either an int range, used as it is, or a real range mapped linearly onto the int
 * steps 0 to REAL_STEPS. m_realMin and m_realMax keep the range so values can be converted in both
 * directions.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.border.CBorder;

import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing slider; a real range is spread over REAL_STEPS int steps.
 */
public class SwingSlider extends JSlider implements CSlider {

	private static final int REAL_STEPS = 10000;

	/**
	 * Starts from the JSlider defaults, 0 to 100, so real values equal int values until a range is
	 * set.
	 */
	private double m_realMin = getMinimum();
	private double m_realMax = getMaximum();

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void setIntRange(int min, int max) {
		setMinimum(min);
		setMaximum(max);
		m_realMin = min;
		m_realMax = max;
	}

	public void setIntValue(int value) {
		setValue(value);
	}

	public int getIntValue() {
		return getValue();
	}

	public void setRealRange(double min, double max) {
		setMinimum(0);
		setMaximum(REAL_STEPS);
		m_realMin = min;
		m_realMax = max;
	}

	public void setRealValue(double value) {
		// Example: with range 0.0 to 2.0, value 0.5 gives 0 + round(0.5 * 10000 / 2.0) = 2500.
		setValue(getMinimum() + (int) Math.round((value - m_realMin) * (getMaximum() - getMinimum()) / (m_realMax - m_realMin)));
	}

	public double getRealValue() {
		// Inverse of setRealValue: step 2500 of 10000 over 0.0 to 2.0 gives 0.5.
		return m_realMin + (getValue() - getMinimum()) * (m_realMax - m_realMin) / (getMaximum() - getMinimum());
	}

	public void addChangeListener(final CChangeListener listener) {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listener.stateChanged(e);
			}
		});
	}
}
