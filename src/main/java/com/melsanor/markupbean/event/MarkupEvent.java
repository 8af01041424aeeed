package com.melsanor.markupbean.event;

import java.util.EventObject;

/** A markup bean event: an id (3 added, 4 selection, 6 action mode, 8 created, 12 modified...) and a parameter. */
public class MarkupEvent extends EventObject {
	private final int m_id;
	private final Object m_param;

	public MarkupEvent(Object source, int id, Object param) {
		super(source);
		m_id = id;
		m_param = param;
	}

	public int getEvent() {
		return m_id;
	}

	/**
	 * Any object or null, as the sender passed it.
	 */
	public Object getParameter() {
		return m_param;
	}
}
