package com.melsanor.markupbean.event;

import java.util.Vector;

/** Delivers markup events to its listeners. */
public class MarkupBroadcaster {
	private final Vector m_listeners = new Vector();

	public void addMarkupEventListener(MarkupEventListener l) {
		// A listener is kept once; adding it again does nothing.
		if (!m_listeners.contains(l))
			m_listeners.addElement(l);
	}

	public void removeMarkupEventListener(MarkupEventListener l) {
		m_listeners.removeElement(l);
	}

	/** Notifies the listeners at once, on the calling thread. */
	public void notifyListeners(MarkupEvent event) {
		// Returns only after every listener has run.
		new MarkupNotifier(this, event).run();
	}

	/** A copy of the listeners of b (so listeners may unregister while notified). */
	static Vector listenersOf(MarkupBroadcaster b) {
		// The clone is shallow: the listeners are shared, only the list is new.
		return (Vector) b.m_listeners.clone();
	}
}
