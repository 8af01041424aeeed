/*
 * Declares the combo-box operations that GUIFactory.createComboBox returns from the active
 * toolkit. They cover items held as plain Objects, selection by index or by item, popup control,
 * and action and item listeners.
 */
package com.melsanor.gui;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/**
 * The abstract modifier on this interface and on its members is implied by the language and
 * changes nothing.
 */
public abstract interface CComboBox
    extends CContainer
{

	public abstract void addItem(Object obj);

	public abstract Object getCSelectedItem();

	public abstract Object getItemAt(int i);

	public abstract int getItemCount();

	public abstract void setSelectedIndex(int i);

	public abstract void setSelectedItem(Object obj);

	public abstract void addActionListener(ActionListener actionlistener);

	public abstract void removeActionListener(ActionListener actionlistener);

	public abstract void setEditable(boolean flag);

	public abstract void setLightWeightPopupEnabled(boolean flag);

	public abstract void removeItem(Object obj);

	public abstract void removeAllItems();

	public abstract void setMaximumRowCount(int i);

	public abstract int getSelectedIndex();

	public abstract void hidePopup();

	public abstract boolean hasFocus();

    public abstract void addItemListener(ItemListener l);
    
    public abstract void removeItemListener(ItemListener l);
    
}
