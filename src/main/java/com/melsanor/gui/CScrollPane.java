/*
 * Scrolls one view, given as an AWT or toolkit component; CTextScrollPane extends this interface.
 */
package com.melsanor.gui;

import java.awt.Component;
import java.awt.Insets;

/**
 * Scrolled view of one component.
 */
public interface CScrollPane extends CContainer {

	public void setViewportView(Component view);

	public void setViewportView(CComponent view);

	public Insets getInsets();
}
