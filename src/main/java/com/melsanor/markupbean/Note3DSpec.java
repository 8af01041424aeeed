package com.melsanor.markupbean;

/** Spec of a 3D note: its leader, the note, where it is attached (1: no leader) and the icon size. */
public class Note3DSpec extends PolyLineSpec {
	static final long serialVersionUID = 1L;
	private final NoteSpec m_note;
	/**
	 * Starts at 1, so a new 3D note has no leader until set.
	 */
	private int m_attachedTo = 1;
	/**
	 * -1 until an icon size is set.
	 */
	private short m_iconSize = -1;

	public Note3DSpec(PolyLineSpec leader, NoteSpec note) {
		super(leader);
		// The note spec is held as given; the leader points come from the spec passed to super.
		m_note = note;
	}

	public NoteSpec getNoteSpec() {
		return m_note;
	}

	public int getAttachedTo() {
		return m_attachedTo;
	}

	public void setAttachedTo(int a) {
		m_attachedTo = a;
	}

	public short getIconSize() {
		return m_iconSize;
	}

	public void setIconSize(short s) {
		m_iconSize = s;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.Markup3DNote";
	}
}
