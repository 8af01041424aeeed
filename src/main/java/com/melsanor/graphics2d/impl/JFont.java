package com.melsanor.graphics2d.impl;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CTextMetrics;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.Collections;

/** CFont on a java.awt.Font, stretched in x when given a width other than its natural one. */
public class JFont extends CFont {
	/**
	 * Antialiased text with fractional metrics, independent of any screen.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	/**
	 * 52 letters; the average width is the sample width divided by 52.
	 */
	private static final String SAMPLE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final int m_extStyle;

	/** extStyle: 1 bold, 2 italic, 4 underline. */
	public JFont(String name, int extStyle, int size) {
		this(name, extStyle, 0, size);
	}

	/** A font height units high with an average character width units wide (0: natural width). */
	public JFont(String name, int extStyle, double width, double height) {
		super(build(name, extStyle, width, height));
		m_extStyle = extStyle;
	}

	private static Font build(String name, int extStyle, double width, double height) {
		// Font styles take only bold and italic; underline is added as an attribute below. Size 1
		// is derived to height because the constructor takes only whole sizes.
		Font f = new Font(name, extStyle & (BOLD | ITALIC), 1).deriveFont((float) height);
		double natural = avgCharWidth(f);
		if (width > 0 && natural > 0) {
			// Stretches x only: natural width 6 and width 9 give a factor of 1.5; the height is
			// unchanged.
			f = f.deriveFont(AffineTransform.getScaleInstance(width / natural, 1));
		}
		if ((extStyle & 4) != 0) {
			f = f.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
		}
		return f;
	}

	private static double avgCharWidth(Font f) {
		return f.getStringBounds(SAMPLE, FRC).getWidth() / SAMPLE.length();
	}

	/** Mean width of the letters a-z and A-Z. */
	public double getAvgCharWidth() {
		// Measured on this font, so any stretch is included.
		return avgCharWidth(this);
	}

	public double getHeight() {
		return getSize2D();
	}

	public double getWidth() {
		return getAvgCharWidth();
	}

	public boolean isUnderline() {
		return (m_extStyle & 4) != 0;
	}

	public int getExtendedStyle() {
		return m_extStyle;
	}

	public CTextMetrics getTextMetrics() {
		// Metrics of the empty string.
		return getTextMetrics("");
	}

	public CTextMetrics getTextMetrics(String text) {
		return new FontTextMetrics(text, this);
	}
}
