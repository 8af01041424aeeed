package com.melsanor.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/** Mouse cursors: the java.awt.Cursor types, and the magnifiers ZOOM_IN_CURSOR and ZOOM_OUT_CURSOR. */
public class CursorFactory {
	public static final int ZOOM_IN_CURSOR = 14;
	public static final int ZOOM_OUT_CURSOR = 15;

	/** The cursor of the type; the default cursor where custom cursors cannot be made. */
	public static Cursor getCursor(int type) {
		// Predefined java.awt.Cursor types run from 0 to 13; every type from 15 up draws the
		// zoom-out magnifier.
		if (type < ZOOM_IN_CURSOR) return Cursor.getPredefinedCursor(type);
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillOval(2, 2, 16, 16);
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(2));
		g.drawOval(2, 2, 16, 16);
		g.drawLine(16, 16, 26, 26);
		// The minus sign across the lens centre (10, 10); zoom in adds the vertical bar.
		g.drawLine(6, 10, 14, 10);
		if (type == ZOOM_IN_CURSOR) g.drawLine(10, 6, 10, 14);
		g.dispose();
		try {
			// The hot spot is the lens centre, so the click point is the middle of the lens, not
			// the image corner.
			return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(10, 10),
					type == ZOOM_IN_CURSOR ? "ZoomIn" : "ZoomOut");
		} catch (HeadlessException e) {
			// Custom cursors cannot be made in a headless environment.
			return Cursor.getDefaultCursor();
		}
	}
}
