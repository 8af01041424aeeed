package com.melsanor.graphics2d;

import com.melsanor.graphics2d.impl.JBasicStroke;
import com.melsanor.graphics2d.impl.JFont;
import com.melsanor.graphics2d.impl.JGeneralPath;
import com.melsanor.graphics2d.impl.JGraphics2D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;

/** Creates the graphics2d objects on Java 2D. */
public class Graphics2DFactory {
	/**
	 * Built once at class load; every call to getDefaultFont returns this same font.
	 */
	private static final CFont DEFAULT_FONT = new JFont("Dialog", 0, 12);

	public static CGraphics2D createGraphics2D(Graphics g) {
		// g must be a Graphics2D; the wrapper draws on g itself.
		return new JGraphics2D((Graphics2D) g);
	}

	/** extStyle: 1 bold, 2 italic, 4 underline. */
	public static CFont createFont(String name, int extStyle, int size) {
		return new JFont(name, extStyle, size);
	}

	/** A font height units high with an average character width units wide (0: natural width). */
	public static CFont createFont(String name, int extStyle, double width, double height) {
		return new JFont(name, extStyle, width, height);
	}

	public static CFont createFont(Font font) {
		// A java.awt.Font style holds only bold and italic, so the result is never underlined;
		// width 0 keeps the natural width.
		return new JFont(font.getName(), font.getStyle(), 0, font.getSize2D());
	}

	/** Dialog, plain, 12. */
	public static CFont getDefaultFont() {
		return DEFAULT_FONT;
	}

	/** The font family names of this system. */
	public static String[] getFontList() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	/** A solid stroke, width in device pixels. */
	public static CBasicStroke createBasicStroke(float width) {
		// Device pixels unless setScaledLineWidth(true) is called.
		return new JBasicStroke(new BasicStroke(width));
	}

	/** Arguments as for java.awt.BasicStroke; dash may be null. */
	public static CBasicStroke createBasicStroke(float width, int cap, int join, float miterLimit, float[] dash,
			float dashPhase) {
		return new JBasicStroke(new BasicStroke(width, cap, join, miterLimit, dash, dashPhase));
	}

	public static Composite createAlphaComposite(int rule, float alpha) {
		// alpha must lie in 0..1 and rule must be an AlphaComposite rule, else getInstance throws
		// IllegalArgumentException.
		return AlphaComposite.getInstance(rule, alpha);
	}

	/** Java 2D draws alpha composites on every platform. */
	public static boolean isCompositeSupported() {
		return true;
	}

	public static CGeneralPath createGeneralPath(int windingRule) {
		// 0 even-odd, 1 non-zero.
		return new JGeneralPath(windingRule);
	}
}
