/*
 * Extends the rectangle spec with the sign-off's text spec, stamp bytes, state code and history
 * string; only state and history can change after construction.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_Rectangle;

/** Spec of a sign-off: frame, text, stamp metafile, state (-1 new, 0 approved, 1 rescinded, 2 dropped) and history. */
public class SignOffSpec extends RectangleSpec {
	static final long serialVersionUID = 1L;
	private final TextSpec m_text;
	private final byte[] m_data;
	/**
	 * Stays at -1 until setState runs.
	 */
	private int m_state = -1;
	private String m_history = "";

	public SignOffSpec(MarkupEntitySpec spec, PAN_Rectangle rect, TextSpec text, byte[] data) {
		super(spec, rect);
		m_text = text;
		// Keeps the caller's array itself, so later writes to that array alter this spec's stamp.
		m_data = data;
	}

	public TextSpec getTextSpec() {
		return m_text;
	}

	public byte[] getMetafileData() {
		return m_data;
	}

	public int getState() {
		return m_state;
	}

	public void setState(int state) {
		m_state = state;
	}

	public String getHistory() {
		return m_history;
	}

	public void setHistory(String history) {
		m_history = history;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupSignOff";
	}
}
