package com.melsanor.mrkaction;

import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueInternalFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * Generic Combo box added to a toolbar. The listener is the same as for pulldowns.
 */
public abstract class MrkActionCombo extends MrkActionAbstractMenu
{
	private String secondaryKey;
	protected CComboBox comboBox; 
	private String toolTipText;
	/**
	 * Set while items are replaced so that the combo box's own events don't trigger choiceAction.
	 */
	private boolean updatingValues = false;
    
	/** for combobox actions without secondaryKey*/
	public MrkActionCombo (String primaryKey) {
		this(primaryKey, null);
	}

	/** for combobox actions with secondaryKey*/
	public MrkActionCombo(String primaryKey, String secondaryKey)
	{
		this.secondaryKey = secondaryKey;
		comboBox = null;
		toolTipText = null;

		loadToolTip(primaryKey);
	}

	public void addViewToContext(Object context, String viewKey)
	{
		if (context instanceof CToolBar) {
			registerContext(context);
			// A single combo box is shared by every toolbar context and created on the first one.
			if (comboBox == null) {
				comboBox = GUIFactory.createComboBox();
				comboBox.addActionListener(this);
				comboBox.setToolTipText(toolTipText);
			}
			((CToolBar)context).add(comboBox);
		}
	}

	public void removeViewFromContext(Object context)
	{
		if (context instanceof CToolBar && comboBox != null) {
			((CToolBar)context).remove(comboBox);
		}
	}


	public void setEnabled(boolean enabled) {
		if (comboBox != null)
			comboBox.setEnabled(enabled);
	}

	protected void loadToolTip(String primaryKey) {
		StringBuffer sb = null;
		if (primaryKey != null) {
			sb = Resources.loadStringBuffer(primaryKey);
			toolTipText = Resources.nextPart(sb);
		}
	}

	/** Determine which item of the combo box is selected.
	 * @return zero-based index of the selection
	 */
	private int getComboIndex() {
		// comboBox must not be null; this is reached only from an event fired by the combo box.
		return comboBox.getSelectedIndex();
	}

	/** Select a specific drop-down item
	 *  @param index   zero-based value of selection
	 */
	private void setComboIndex(int index) {
		if (comboBox != null)
			comboBox.setSelectedIndex(index);
	}

	public void actionPerformed(ActionEvent event) {
		if (updatingValues) {
			return;
		}
		// Ignore events unless the container is the active VueInternalFrame.
		if (getFrame().getActiveView() instanceof VueInternalFrame == false) {
			return;
		}
		if (((VueInternalFrame) getFrame().getActiveView()).isFrameActive() == false) {
			return;
		}
		Object source = event.getSource();
		if (source != null && source instanceof CComboBox) {
			choiceAction(getComboIndex());
		}
		else {
			Messages.error("Null source received from event " + event);
		}
	}

	/** Select the item
	 * @param choice the zero-based combobox item
	 */
	public final void setChoice(int choice)	{
		setComboIndex(choice);
	}

	/** get rid of combobox previous values */
	public final void resetValues() {
		if (comboBox != null)
			comboBox.removeAllItems();
	}

	public final void setPreferredSize(java.awt.Dimension size) {
		if (comboBox != null)
			comboBox.setPreferredSize(size);
	}

	/** set the combobox values to a string array
	 * @param values a string list of drop-down options
	 */
	public final void setValues(String [] values) {
		if (comboBox == null)
			return;
		updatingValues = true;
		resetValues();
		comboBox.invalidate();
		if (values != null) {
			int maxWidth = 0, newWidth;
			for (int index = 0; index < values.length; index++) {
				// Null entries are replaced with "null" in the caller's array itself.
				if (values[index] == null)
					values[index] = "null";
				comboBox.addItem(values[index]);
				newWidth = comboBox.getFontMetrics(comboBox.getFont()).stringWidth(values[index]);
				if (maxWidth < newWidth)
					maxWidth = newWidth;
			}
			// For example, a widest item of 250 px is capped at 200, and the width of "XXXXX" is
			// added on top.
			if (maxWidth > 0) {
				if (maxWidth > 200)
					maxWidth = 200;
				Dimension dim = comboBox.getPreferredSize();
				dim.width = maxWidth + comboBox.getFontMetrics(comboBox.getFont()).stringWidth("XXXXX");
				comboBox.setPreferredSize(dim);
			}

		}
		updatingValues = false;
	}
	
	/**
	 * Perform the choice action
	 */
	public void choiceAction(int index) {
		// Needs to be overwritten by subclass.
	}
}
