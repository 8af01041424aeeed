/*
 * Declares a tabbed container whose tabs are selected by index or by AWT Component, retitled by
 * index and counted, with change notices through CChangeListener.
 */
package com.melsanor.gui;

import java.awt.Component;

public abstract interface CTabbedPane extends CContainer {

	public abstract void setSelectedIndex(int i);

	public abstract void setSelectedComponent(Component component);

	public abstract Component getSelectedComponent();

	public abstract void setTitleAt(int i, String s);

	public abstract void addChangeListener(CChangeListener changelistener);

	public abstract int getTabCount();

	public abstract Component getComponentAt(int i);
    
    public abstract void setTabPlacementTop(boolean t);

}
