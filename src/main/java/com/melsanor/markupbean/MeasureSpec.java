package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;

/** Spec of a measure: its points, unit, whether the unit is shown, its symbol, and the handle state of the 3D measures. */
public class MeasureSpec extends MarkupEntitySpec {
	static final long serialVersionUID = 1L;
	private final PAN_CtlPolygon m_vertices;
	private final int m_unit;
	private final boolean m_unitsShown;
	private final String m_symbol;
	/**
	 * m_lastHit starts at -1 (nothing hit); m_insertionIndex starts at 0, the first point.
	 */
	private int m_insertionIndex, m_lastHit = -1;

	public MeasureSpec(MarkupEntitySpec spec, PAN_CtlPolygon vertices, int unit, boolean unitsShown, String symbol) {
		super(spec);
		m_vertices = vertices;
		m_unit = unit;
		m_unitsShown = unitsShown;
		m_symbol = symbol;
	}

	public MeasureSpec(MeasureSpec s) {
		// The vertex polygon object is shared with s, not copied. The handle state is set here
		// because the main constructor does not take it.
		this(s, s.m_vertices, s.m_unit, s.m_unitsShown, s.m_symbol);
		m_insertionIndex = s.m_insertionIndex;
		m_lastHit = s.m_lastHit;
	}

	public PAN_CtlPolygon getVertices() {
		return m_vertices;
	}

	public int getUnit() {
		return m_unit;
	}

	public boolean isUnitsShown() {
		return m_unitsShown;
	}

	public String getSymbol() {
		return m_symbol;
	}

	/** Index of the label point among the points. */
	public int getInsertionIndex() {
		return m_insertionIndex;
	}

	public void setInsertionIndex(int i) {
		m_insertionIndex = i;
	}

	/** What the last hit test found: 1 the label, 0 a line, -1 nothing. */
	public int getLastHit() {
		return m_lastHit;
	}

	/**
	 * Kept as given; no check against the 1, 0 and -1 listed above.
	 */
	public void setLastHit(int h) {
		m_lastHit = h;
	}
}
