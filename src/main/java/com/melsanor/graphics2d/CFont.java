package com.melsanor.graphics2d;

import java.awt.Font;

/**
 * A font with a height and an average character width in drawing units. The extended style adds
 * 4 (underline) to the style bits 1 (bold) and 2 (italic).
 */
public abstract class CFont extends Font {
	/**
	 * Takes over the attributes of font.
	 */
	protected CFont(Font font) {
		super(font);
	}

	/** The font size. */
	public abstract double getHeight();

	/** The average character width. */
	public abstract double getWidth();

	public abstract boolean isUnderline();

	/**
	 * Bits 1 bold, 2 italic, 4 underline; only 1 and 2 fit a java.awt.Font style.
	 */
	public abstract int getExtendedStyle();

	/** Metrics of one empty line. */
	public abstract CTextMetrics getTextMetrics();

	public abstract CTextMetrics getTextMetrics(String text);
}
