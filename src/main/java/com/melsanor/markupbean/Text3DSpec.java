package com.melsanor.markupbean;

/** Spec of a 3D text: its leader, the text, where it is attached (1: no leader) and the leader point count. */
public class Text3DSpec extends PolyLineSpec {
	static final long serialVersionUID = 1L;
	private final TextSpec m_text;
	/**
	 * Starts at 1, so a new 3D text has no leader until set.
	 */
	private int m_attachedTo = 1;
	/**
	 * Two points by default: a leader of one segment.
	 */
	private short m_maxPoints = 2;

	public Text3DSpec(PolyLineSpec leader, TextSpec text) {
		// The leader points and entity settings come from leader; the text spec is held as given.
		super(leader);
		m_text = text;
	}

	public TextSpec getTextSpec() {
		return m_text;
	}

	public int getAttachedTo() {
		return m_attachedTo;
	}

	public void setAttachedTo(int a) {
		m_attachedTo = a;
	}

	public short getMaxPoints() {
		return m_maxPoints;
	}

	public void setMaxPoints(short n) {
		m_maxPoints = n;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.Markup3DText";
	}
}
