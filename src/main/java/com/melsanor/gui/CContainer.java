package com.melsanor.gui;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * Component that holds children; takes java.awt components as well as toolkit components.
 */
public interface CContainer extends CComponent {

	/**
	 * Returns the added component, as Container.add does.
	 */
	public Component add(Component comp);

	/**
	 * The constraints are passed to the layout manager of the container.
	 */
	public void add(Component comp, Object constraints);

	public void add(CComponent comp);

	public void add(CComponent comp, Object constraints);

	public void remove(Component comp);

	public void remove(CComponent comp);

	public Component[] getComponents();

	public int getComponentCount();

	public void setLayout(LayoutManager mgr);
}
