package com.melsanor.markupbean.event;

/** Receives the events of a markup bean. */
public interface MarkupEventListener {
	/**
	 * Called on the notifying thread; the listener may unregister during the call.
	 */
	void onMarkupEvent(MarkupEvent event);
}
