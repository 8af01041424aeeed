/*
 * Drives one combo box for a toolbar action and sends the user's picks to choiceAction by index,
 * which subclasses override. The box is built the first time the action is added to a CToolBar,
 * with this action as its listener and a tooltip read from resources in the constructor, and that
 * one box is then added to each later toolbar. setValues rebuilds the item list while
 * updatingValues is set, so events the box fires during the rebuild are dropped by
 * actionPerformed, and then widens the box to fit its longest item. Until a toolbar has been
 * added, combo is null and most methods do nothing.
 */
package com.melsanor.vueaction;

import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

public abstract class VueActionCombo extends VueActionAbstractMenu
{

    public VueActionCombo(String key)
    {
        this(key, null);
    }

    public VueActionCombo(String key, String altResourceName)
    {
        updatingValues = false;
        this.altResourceName = altResourceName;
        combo = null;
        toolTip = null;
        parseResources(key);
    }

    public void addViewToContext(Object context, String key)
    {
        if(context instanceof CToolBar)
        {
            registerContext(context);
            // The box is made only once, so every toolbar holds the same instance and this action
            // is registered as its listener just once.
            if(combo == null)
            {
                combo = GUIFactory.createComboBox();
                combo.addActionListener(this);
                combo.setToolTipText(toolTip);
            }
            ((CToolBar)context).add(combo);
        }
    }

    public void removeViewFromContext(Object context)
    {
        // Removal leaves combo set, so a later addViewToContext puts back the same box with its
        // current items.
        if(context instanceof CToolBar && combo != null)
            ((CToolBar)context).remove(combo);
    }

    public void setEnabled(boolean flag)
    {
        if(combo != null)
            combo.setEnabled(flag);
    }

    protected void parseResources(String key)
    {
        StringBuffer resource = null;
        // A null or empty key leaves toolTip null, so the box gets no tooltip; this runs from the
        // constructor before any box exists.
        if(key != null && !key.equals(""))
        {
            resource = Resources.loadStringBuffer(key);
            // The tooltip is the first part taken from the loaded resource buffer.
            toolTip = Resources.nextPart(resource);
        }
    }

    private int getSelectedIndex()
    {
        return combo.getSelectedIndex();
    }

    private void selectItem(int pos)
    {
        if(combo != null)
            combo.setSelectedIndex(pos);
    }

    protected CComboBox getCombo()
    {
        return combo;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Ignore events fired while the item list is being rebuilt
        if(updatingValues)
            return;
        Object component = event.getSource();
        // Only events whose source is a CComboBox reach choiceAction; any other source, null or
        // not, is logged as an error.
        if(component != null && (component instanceof CComboBox))
            choiceAction(getSelectedIndex());
        else
            Messages.error("Null source received from event " + event);
    }

    public final void setChoice(int pos)
    {
        selectItem(pos);
    }

    /**
     * Does nothing by default; subclasses override it to act on the index that getSelectedIndex
     * reads from the box.
     */
    public void choiceAction(int i)
    {
    }

    public final void resetValues()
    {
        if(combo != null)
            combo.removeAllItems();
    }

    public final void setPreferredSize(Dimension dimension)
    {
        if(combo != null)
            combo.setPreferredSize(dimension);
    }

    public final void setValues(Vector values)
    {
        Object valuesArray[] = null;
        // A null or empty vector becomes a null array, which clears the box and adds nothing.
        if(values != null && values.size() > 0)
        {
            valuesArray = new Object[values.size()];
            values.copyInto(valuesArray);
        }
        setValues(valuesArray);
    }

    public final void setValues(Object values[])
    {
        if(combo == null)
            return;
        // The flag is raised before clearing, because removing and adding items can fire action
        // events that would otherwise reach choiceAction.
        updatingValues = true;
        resetValues();
        combo.invalidate();
        if(values != null)
        {
            int maxw = 0;
            for(int i = 0; i < values.length; i++)
                if(values[i] != null)
                {
                    combo.addItem(values[i]);
                    int width = combo.getFontMetrics(combo.getFont()).stringWidth(values[i].toString());
                    if(maxw < width)
                        maxw = width;
                }

            // Widen the combo to its widest item, capped at 200 pixels, plus some margin
            if(maxw > 0)
            {
                if(maxw > 200)
                    maxw = 200;
                Dimension masterSize = combo.getPreferredSize();
                // Example: if the widest item measures 250 px it is capped to 200, and if "XXXXX"
                // measures 40 px the preferred width becomes 240; the height is kept from the
                // current preferred size.
                masterSize.width = maxw + combo.getFontMetrics(combo.getFont()).stringWidth("XXXXX");
                combo.setPreferredSize(masterSize);
            }
        }
        updatingValues = false;
    }

    private String altResourceName;
    private String toolTip;
    protected CComboBox combo;
    /**
     * True only while setValues rebuilds the item list.
     */
    private boolean updatingValues;
}
