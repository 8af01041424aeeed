package com.melsanor.markupbean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/** Images of hyperlink entities. */
class ImageSource {
	/** The image in data (GIF, JPEG or PNG), loaded completely. */
	static Image createImage(byte[] data) {
		Image im = Toolkit.getDefaultToolkit().createImage(data);
		// MediaTracker needs a component to track against; a throwaway canvas serves.
		MediaTracker mt = new MediaTracker(new java.awt.Canvas());
		mt.addImage(im, 0);
		try {
			// Waits at most 2 seconds; after a timeout the image is returned anyway, possibly
			// still loading.
			mt.waitForID(0, 2000);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
		return im;
	}

	/** The link icon: two chain links, 24x16. */
	static Image createDefaultImage() {
		// ARGB, so pixels left unpainted stay transparent around the links.
		BufferedImage im = new BufferedImage(24, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.blue);
		g.drawRoundRect(1, 4, 12, 8, 8, 8);
		g.drawRoundRect(10, 4, 12, 8, 8, 8);
		g.dispose();
		return im;
	}
}
