package com.melsanor.markupbean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** The icon of notes that name none: a 32x32 yellow sheet with a folded corner. */
class DefaultIconProvider {
	private static Image s_icon;

	static synchronized Image getDefaultIcon() {
		// Built once under the class lock and shared by all callers.
		if (s_icon == null) {
			BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			Graphics g = im.getGraphics();
			// The outline cuts the top right corner from (22,2) to (29,9); the two lines below
			// draw the fold.
			int[] x = { 2, 22, 29, 29, 2 }, y = { 2, 2, 9, 29, 29 };
			g.setColor(new Color(255, 240, 120));
			g.fillPolygon(x, y, 5);
			g.setColor(Color.black);
			g.drawPolygon(x, y, 5);
			g.drawLine(22, 2, 22, 9);
			g.drawLine(22, 9, 29, 9);
			// Text lines at y 12, 16, 20 and 24.
			for (int i = 12; i < 27; i += 4)
				g.drawLine(6, i, 25, i);
			g.dispose();
			s_icon = im;
		}
		return s_icon;
	}
}
