/*
 * Implements CUtilities by delegating to EventQueue: invokeLater queues the work, and
 * invokeAndWait blocks until it has run on the dispatch thread, passing on any exception it
 * throws.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CUtilities;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs work on the AWT event dispatch thread.
 */
public class SwingUtilities implements CUtilities {

	public void invokeLater(Runnable r) {
		EventQueue.invokeLater(r);
	}

	public void invokeAndWait(Runnable r) throws InterruptedException, InvocationTargetException {
		EventQueue.invokeAndWait(r);
	}

	public boolean isEventDispatchThread() {
		return EventQueue.isDispatchThread();
	}
}
