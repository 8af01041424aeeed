package com.melsanor.gui;

import java.awt.Component;

/**
 * Scrolled view of one component.
 */
public interface CScrollPane extends CContainer {

	public void setViewportView(Component view);

	public void setViewportView(CComponent view);
}
