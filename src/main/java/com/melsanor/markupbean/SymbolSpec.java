/*
 * Extends the rectangle spec with a named metafile's bytes and two drawing options: an isotropic
 * flag that defaults to true and a rotation angle that defaults to zero. Only those two options
 * can change after construction.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_Rectangle;

/** Spec of a symbol: a metafile (WMF bytes) drawn in a rectangle. */
public class SymbolSpec extends RectangleSpec {
	static final long serialVersionUID = 1L;
	private final String m_name;
	/**
	 * Holds the caller's array itself rather than a copy, and getMetafileData hands out that same
	 * reference.
	 */
	private final byte[] m_data;
	private boolean m_isotropic = true;
	private double m_rotation;

	public SymbolSpec(MarkupBean bean, PAN_Rectangle rect, String name, byte[] data) {
		super(bean, rect);
		m_name = name;
		m_data = data;
	}

	public SymbolSpec(MarkupEntitySpec spec, PAN_Rectangle rect, String name, byte[] data) {
		super(spec, rect);
		m_name = name;
		m_data = data;
	}

	public String getMetafileName() {
		return m_name;
	}

	public byte[] getMetafileData() {
		return m_data;
	}

	public boolean isIsotropic() {
		return m_isotropic;
	}

	public void setIsotropic(boolean b) {
		m_isotropic = b;
	}

	public double getRotationAngle() {
		return m_rotation;
	}

	public void setRotationAngle(double a) {
		m_rotation = a;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupSymbol";
	}
}
