package com.melsanor.markupbean;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.util.Profile;

import java.awt.Color;
import java.io.Serializable;

/**
 * The drawing attributes of an entity (colours, fill, line, arrows, font, text size) and where it
 * lives (bean, layer, page). Subclasses add the geometry needed to build a whole entity and name
 * its class.
 */
public class MarkupEntitySpec implements Serializable {
	/**
	 * Fixed at 1; changing it makes specs serialized earlier fail to deserialize.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Bean, layer, children and parent are transient, so a deserialized spec has them null until
	 * they are set again.
	 */
	private transient MarkupBean m_bean;
	private transient MarkupLayer m_layer;
	private transient MarkupEntity[] m_children;
	private transient MarkupEntity m_parent;
	/**
	 * Defaults are the marker colours BY_LAYER and BY_LINE, not concrete colours.
	 */
	private Color m_color = MarkupColors.BY_LAYER;
	private Color m_fillColor = MarkupColors.BY_LINE;
	/** 0 none, 1 solid, 2 xor (highlight). */
	private int m_fillType;
	/** 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 6 arcs (cloud), 7 saw. */
	private int m_lineType;
	private double m_lineWidth = 1;
	private boolean m_lineWidthAbsolute;
	private int m_arrowStart, m_arrowEnd;
	private CFont m_font;
	private double m_textWidth, m_textHeight;
	private int m_page;
	/** The entity class (and variant after '|') this spec creates, for the bean's default spec. */
	String m_className;

	/**
	 * A new spec has the default font, no fill (0), a solid line (0) of width 1, page 0 and no
	 * class name.
	 */
	public MarkupEntitySpec(MarkupBean bean) {
		m_bean = bean;
		m_font = Graphics2DFactory.getDefaultFont();
	}

	/**
	 * Shallow copy: the children array, font and colours are shared with spec, so changing an
	 * element of one spec's children array shows in the other.
	 */
	public MarkupEntitySpec(MarkupEntitySpec spec) {
		m_bean = spec.m_bean;
		m_layer = spec.m_layer;
		m_children = spec.m_children;
		m_parent = spec.m_parent;
		m_color = spec.m_color;
		m_fillColor = spec.m_fillColor;
		m_fillType = spec.m_fillType;
		m_lineType = spec.m_lineType;
		m_lineWidth = spec.m_lineWidth;
		m_lineWidthAbsolute = spec.m_lineWidthAbsolute;
		m_arrowStart = spec.m_arrowStart;
		m_arrowEnd = spec.m_arrowEnd;
		m_font = spec.m_font;
		m_textWidth = spec.m_textWidth;
		m_textHeight = spec.m_textHeight;
		m_page = spec.m_page;
		m_className = spec.m_className;
	}

	public MarkupBean getMarkupBean() {
		return m_bean;
	}

	void setMarkupBean(MarkupBean bean) {
		m_bean = bean;
	}

	public MarkupLayer getMarkupLayer() {
		return m_layer;
	}

	public void setMarkupLayer(MarkupLayer layer) {
		m_layer = layer;
	}

	/**
	 * Null while the spec has no layer.
	 */
	public Markup getMarkup() {
		return m_layer == null ? null : m_layer.getMarkup();
	}

	public int getPage() {
		return m_page;
	}

	public void setPage(int page) {
		m_page = page;
	}

	public Color getColor() {
		return m_color;
	}

	public void setColor(Color c) {
		m_color = c;
	}

	public Color getFillColor() {
		return m_fillColor;
	}

	public void setFillColor(Color c) {
		m_fillColor = c;
	}

	public int getFillType() {
		return m_fillType;
	}

	public void setFillType(int type) {
		m_fillType = type;
	}

	/**
	 * Any nonzero type counts, xor (2) included.
	 */
	public boolean isFilled() {
		return m_fillType != 0;
	}

	/** Solid fill, or none. */
	public void setFilled(boolean filled) {
		// setFilled(true) turns an xor fill (2) into solid (1).
		m_fillType = filled ? 1 : 0;
	}

	public int getLineType() {
		return m_lineType;
	}

	public void setLineType(int type) {
		m_lineType = type;
	}

	public double getLineWidth() {
		return m_lineWidth;
	}

	public void setLineWidth(double w) {
		m_lineWidth = w;
	}

	/** True: the width is in device pixels at every zoom. */
	public boolean isLineWidthAbsolute() {
		return m_lineWidthAbsolute;
	}

	public void setLineWidthAbsolute(boolean b) {
		m_lineWidthAbsolute = b;
	}

	public int getArrowStart() {
		return m_arrowStart;
	}

	public void setArrowStart(int a) {
		m_arrowStart = a;
	}

	public int getArrowEnd() {
		return m_arrowEnd;
	}

	public void setArrowEnd(int a) {
		m_arrowEnd = a;
	}

	public CFont getFont() {
		return m_font;
	}

	public void setFont(CFont f) {
		m_font = f;
	}

	public double getTextWidth() {
		return m_textWidth;
	}

	public void setTextWidth(double w) {
		m_textWidth = w;
	}

	public double getTextHeight() {
		return m_textHeight;
	}

	public void setTextHeight(double h) {
		m_textHeight = h;
	}

	public MarkupEntity[] getChildren() {
		return m_children;
	}

	public void setChildren(MarkupEntity[] children) {
		m_children = children;
	}

	public void setParent(MarkupEntity parent) {
		m_parent = parent;
	}

	/** The class of the entity this spec creates: "com.melsanor.markupbean.Name". */
	public String getEntityClassName() {
		// Cuts the variant after '|': "A|B" gives "A"; a name without '|', or null, is returned as
		// it is.
		String name = m_className;
		return name == null || name.indexOf('|') < 0 ? name : name.substring(0, name.indexOf('|'));
	}

	/** Stores the defaults new entities take (fill type and line width) in the profile. */
	public void saveProfile(Profile profile) {
		// Only fill type and line width are stored; section and key names must stay as they are,
		// or stored values are no longer found.
		profile.addInteger("Markup Options", "DEF_FILLTYPE", m_fillType);
		profile.addDouble("Markup Options", "LineThickness", m_lineWidth);
	}

	/**
	 * Text size, the absolute-width flag, layer and class name are not included.
	 */
	public String paramString() {
		return "color=" + m_color + ", fill=" + m_fillType + "/" + m_fillColor + ", line=" + m_lineType + "/" + m_lineWidth
				+ ", arrows=" + m_arrowStart + "/" + m_arrowEnd + ", font=" + m_font + ", page=" + m_page;
	}
}
