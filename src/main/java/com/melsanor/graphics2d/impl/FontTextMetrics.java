package com.melsanor.graphics2d.impl;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CTextMetrics;
import com.melsanor.util.StringUtil;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Text metrics of a string measured with a JFont.
 */
class FontTextMetrics implements CTextMetrics {
	/* Member variables ***************************************************** */
	private String			   text			 = null;
	private CFont 		     	   font			 = null;
	private LineMetrics 	   lineMetrics   = null;
	private FontRenderContext  renderContext = null;

	/**
	 * The font must be a JFont; any other CFont implementation fails with a ClassCastException
	 * here.
	 */
	public FontTextMetrics(String string, CFont f) {
		this.text = string;
		this.font = f;
		// A null transform means identity, with antialiasing and fractional metrics on, so widths
		// are not rounded to whole pixels.
		this.renderContext = new FontRenderContext(null, true, true);
		// Line metrics come from the whole string, so height, ascent, descent and leading describe
		// one line of it, not the stacked lines.
		this.lineMetrics = ((JFont)f).getLineMetrics(string,renderContext);
	}

	public double getHeight() {
		return lineMetrics.getHeight();
	}

	/**
	 * Width of the widest line of the text.
	 */
	public double getWidth() {
		double retval = 0.0;
		// Each line is measured on its own and only the widest counts, e.g. widths 40 and 65 give
		// 65.
		String[] lines = StringUtil.breakText(text);
		for(int i=0; lines != null && i<lines.length; i++) {
			retval = Math.max(retval,((JFont)this.font).getStringBounds(lines[i],renderContext).getWidth());
		}
		return retval;
	}

	/**
	 * Total width of the non-empty lines divided by their number of characters.
	 */
	public double getAverageCharWidth() {
		double totalWidth = 0.0;
		double numChars = 0.0;
		String[] lines = StringUtil.breakText(text);
		for(int i=0; lines != null && i<lines.length; i++) {
			if (lines[i].length()>0) {
				totalWidth += ((JFont)font).getStringBounds(lines[i],renderContext).getWidth();
				numChars += (double)lines[i].length();
			}
		}
		// Empty lines add neither width nor characters; if every line is empty or the text has
		// none, this divides 0 by 0 and returns NaN.
		return totalWidth / numChars;

	}

	public double getAscent()  {
		return lineMetrics.getAscent();
	}

	public double getDescent() {
		return lineMetrics.getDescent();
	}

	public double getLeading() {
		return lineMetrics.getLeading();
	}

	public PAN_CtlDimensions getTextDimensions() {
		return getTextDimensions(null);
	}

	/**
	 * Measures the text in a base font of size 1024 and scales the result by the
	 * ratio of this font's width and height to those of the base font.
	 *
	 * @param dim the dimensions object to fill in, or null to create a new one
	 * @return the text dimensions
	 */
	public PAN_CtlDimensions getTextDimensions(PAN_CtlDimensions dim) {
		PAN_CtlDimensions retVal = null;
		// Get the string array for multiple lines
		String[] lines = StringUtil.breakText(text);
		// Determine the length of the string
		double length = 0.0;
		// Total height of the lines in the base font
		double height = 0.0;
		// A fresh base font of size 1024 is built on every call, with this font's name and
		// extended style.
		JFont basefont = new JFont(this.font.getName(),this.font.getExtendedStyle(),1024);
		for(int i=0; lines != null && i<lines.length; i++) {
			Rectangle2D bounds = basefont.getStringBounds(lines[i],renderContext);
			length = Math.max(length,bounds.getWidth());
			// Heights of all lines are summed, so two lines each 1200 high give 2400 before
			// scaling.
			height += bounds.getHeight();
		}

		// The given object is filled and returned, so callers may reuse one instance across calls.
		if (dim != null)
			retVal = dim;
		else
			retVal = new PAN_CtlDimensions();
		// For example a font width of 8 against a base average character width of 512 gives a
		// scale of 1/64.
		double lengthScale = (this.font.getWidth() / basefont.getAvgCharWidth());
		// Width and height scale separately, so a font whose width and height are out of
		// proportion stretches the result.
		double heightScale = (this.font.getHeight() / basefont.getHeight());
		retVal.setWidth(length * lengthScale);
		retVal.setHeight(height * heightScale);
		return retVal;
	}

	public String toString() {
		// Building this string measures the text again through getTextDimensions, so it is not
		// cheap.
		return "TextMetrics for string = "+text+", font = "+font+" : " +
					"height = "+getHeight()+" "+
					"ascent = "+getAscent()+" "+
					"descent = "+getDescent()+" "+
					"leading = "+getLeading()+" "+
					"dimensions = "+getTextDimensions(null);
	}
}
