package com.melsanor.gui;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs work on the toolkit's event thread.
 */
public interface CUtilities {

	/**
	 * Queues r to run on the event thread and returns at once.
	 */
	public void invokeLater(Runnable r);

	/**
	 * Runs r on the event thread and waits until it is done.
	 */
	public void invokeAndWait(Runnable r) throws InterruptedException, InvocationTargetException;

	public boolean isEventDispatchThread();
}
