package com.melsanor.markupbean;

import com.melsanor.util.Util;

import java.awt.Color;

/**
 * Colour sentinels of entity specs (fully transparent, so no drawn colour equals them) and Windows
 * colour conversions.
 */
public class MarkupColors {
	/** Draw with the background colour of the view (hides what is under it). */
	public static final Color HIDE = new Color(1, 0, 0, 0);
	/** Fill with the line colour of the entity. */
	public static final Color BY_LINE = new Color(2, 0, 0, 0);
	/** Use the colour of the entity's layer. */
	public static final Color BY_LAYER = new Color(3, 0, 0, 0);

	/** Windows COLORREF 0x00BBGGRR. */
	public static int toWinRGB(Color c) {
		return Util.jToWinRGB(c);
	}

	public static Color fromWinRGB(int win) {
		// new Color(int) is opaque, so a converted colour never equals one of the transparent
		// sentinels.
		return new Color(Util.winToJRGB(win));
	}
}
