package com.melsanor.gui;

/**
 * Row of fields and buttons along the bottom of a frame.
 */
public interface CStatusBar extends CContainer {
}
