package com.melsanor.gui;

/**
 * Thin bar that the user drags to resize the panels beside it; its mouse listeners do the resizing.
 */
public interface CResizer extends CComponent {
}
