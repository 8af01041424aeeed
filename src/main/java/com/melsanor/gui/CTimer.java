package com.melsanor.gui;

/**
 * Timer that sends action events to its listener on the event thread after a delay.
 */
public interface CTimer {

	/**
	 * Starts the timer again from its initial delay.
	 */
	public void restart();

	public void stop();

	/**
	 * False makes the timer fire once; stop ends a repeating timer.
	 */
	public void setRepeats(boolean repeats);

	public void setInitialDelay(int delay);
}
