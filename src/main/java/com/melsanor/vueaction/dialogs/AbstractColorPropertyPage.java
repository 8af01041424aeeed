package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.ColorSelectionListener;
import com.melsanor.dialogs.IconSelectionHandler;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.GUIFactory;
import com.melsanor.mrkaction.ColorIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public abstract class AbstractColorPropertyPage extends CompositePropertyPage
		implements ColorSelectionListener, ActionListener {
	/**
	 * A new popup handler is created on every button click and replaces the previous one.
	 */
	private IconSelectionHandler popupMenu = null;
	// This hashtable contains all the color buttons as the keys and the
	// selected
	// colors as the values.
	private Hashtable colorMap = new Hashtable();

	/**
	 * Create a new AbstractColorPropertyPage. 
	 * @param parentFrame the parent dialog
	 */
	public AbstractColorPropertyPage(VueBasicDialog parentFrame) {
		super(parentFrame);
	}

	/**
	 * Create a GUI button which represents a single color.
	 * 
	 * @param color
	 * @return CButton
	 */
	protected CButton createColorButton(Color color) {
		return createColorButton(color, this);
	}
	
	/**
	 * Create a GUI button which represents a single color.
	 * 
	 * @param color Color.
	 * @param actionListener ActionListener.
	 * @return CButton
	 */
	protected CButton createColorButton(Color color, ActionListener actionListener) {
		// Icon-only button with no text and no border, 24 by 24.
		CButton button = GUIFactory.createButton(""); //$NON-NLS-1$
		button.setBorder(null);
		button.setPreferredSize(new Dimension(24, 24));
		button.setIcon(createColorIcon(color));
		if (actionListener != null)
			button.addActionListener(actionListener);
		return button;
	}

	/**
	 * Create an Icon which can be placed onto this button.
	 * 
	 * @param color
	 * @return Icon
	 */
	protected CIcon createColorIcon(Color color) {
		return new ColorIcon(color, 16);
	}

	/**
	 * Sets this name panel color button's color.
	 * 
	 * @param color
	 *            The new color to set into the color button. Accepts null
	 * @param button CButton
	 */
	protected void setButtonColor(CButton button, Color color) {
		button.setIcon(createColorIcon(color));
		button.repaint();
		// Only colors set through here are recorded. getButtonColor returns null for a button
		// whose color was never picked, even though its icon shows the initial color.
		if (color == null)
			colorMap.remove(button);
		else
			colorMap.put(button, color);
	}

	/**
	 * Get the button color.
	 * @param button
	 * @return Color
	 */
	protected Color getButtonColor(CButton button) {
		return (Color) colorMap.get(button);
	}
	/**
	 * Implements ActionListener interface. Handles the actions occurred when
	 * the color buttons are pressed.
	 * 
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae) {
		Component component = (Component) ae.getSource();
		Rectangle boundsRect = component.getBounds();
		popupMenu = new IconSelectionHandler(getDialog().getFrame(), component);
		popupMenu.setListener(this);
		// The popup opens at x 0 and y equal to the button's height, relative to the clicked
		// button.
		popupMenu.showPopup(0, boundsRect.height);
	}
	
	/**
	 * Implementation of <code>ColorSelectionListener</code> interface method. Handles the
	 * events when the user has selected a color from the popup menu.
	 * @param component   Component
	 * @param color   Color
	 */
	public void setButtonColor(Component component, Color color) {
		// Callback from the popup. The component is the clicked button, so only CButtons may use
		// this page as their listener.
		setButtonColor((CButton)component, color);
	}
}
