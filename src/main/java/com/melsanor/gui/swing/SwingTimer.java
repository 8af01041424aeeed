/*
 * Swing timer exposed as a CTimer; the delay and listener go straight to Timer.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CTimer;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Swing timer.
 */
public class SwingTimer extends Timer implements CTimer {

	public SwingTimer(int delay, ActionListener listener) {
		super(delay, listener);
	}
}
