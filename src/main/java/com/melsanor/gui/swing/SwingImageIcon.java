/*
 * Wraps ImageIcon as the toolkit's CImageIcon, made from a URL, image bytes or an Image.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CImageIcon;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Swing image icon.
 */
public class SwingImageIcon extends ImageIcon implements CImageIcon {

	public SwingImageIcon(URL url) {
		// ImageIcon loads the image in the constructor and waits for it to finish.
		super(url);
	}

	public SwingImageIcon(byte[] data) {
		// data holds encoded image bytes in a format the AWT Toolkit reads, such as PNG, GIF or
		// JPEG.
		super(data);
	}

	public SwingImageIcon(Image image) {
		super(image);
	}
}
