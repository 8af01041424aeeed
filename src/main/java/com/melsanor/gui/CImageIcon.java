package com.melsanor.gui;

/**
 * Icon drawn from an image, created from a URL, image bytes or an Image.
 */
public interface CImageIcon extends CIcon {
}
