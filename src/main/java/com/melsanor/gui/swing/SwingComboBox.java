package com.melsanor.gui.swing;

import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * Swing combo box.
 */
public class SwingComboBox extends JComboBox implements CComboBox {

	public SwingComboBox() {
	}

	public SwingComboBox(Object[] items) {
		super(items);
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	/**
	 * Adds a child component of the box, not a list item; items go through addItem.
	 */
	public void add(CComponent comp) {
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	/**
	 * The popup is heavyweight when set so here or when GUIFactory asks for heavyweight popups.
	 */
	public boolean isLightWeightPopupEnabled() {
		// Asked each time rather than stored, so it follows GUIFactory's current setting.
		return super.isLightWeightPopupEnabled() && !GUIFactory.isPopupHeavyWeight();
	}

	/** The item selected; in an editable box, what its field shows, typed or not yet taken. */
	public Object getCSelectedItem() {
		return isEditable() ? getEditor().getItem() : getSelectedItem();
	}
}
