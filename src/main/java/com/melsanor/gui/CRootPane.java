/*
 * Declares a root pane that wraps an AWT content container, carries a CMenuBar wrapper, exposes
 * its glass pane and key listener, and takes a default button and disposal.
 */
package com.melsanor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

public interface CRootPane extends CContainer {
	
	/**
	 * Get the container that this root pane wraps
	 */
	 public Container getContentPane();

	 public void setContentPane(Container content);
	 
	 public Component getGlassPane();
 
 
	 public void setCMenuBar(CMenuBar cmenubar);
     
     public CMenuBar getCMenuBar();

	 public void putClientProperty(Object obj, Object obj1);

	 public void hideMenus();

     public void dispose();
     
     public KeyListener getKeyListener();
     
     public void setDefaultButton(CButton button);
}
