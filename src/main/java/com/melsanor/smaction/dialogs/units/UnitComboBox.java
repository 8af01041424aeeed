package com.melsanor.smaction.dialogs.units;

import com.melsanor.gui.CComboBox;
import com.melsanor.smaction.dialogs.units.event.UnitChangeEvent;
import com.melsanor.smaction.dialogs.units.event.UnitChangeListener;
import com.melsanor.util.Units;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * UnitComboBox
 */
public class UnitComboBox extends UnitBinding implements ItemListener {
    private static final boolean ENABLED_DEFAULT = false;
    /**
     * An optional listener to unit changes.
     */
    private UnitChangeListener listener = null; 
    
    /**
     * Constructor
     * 
     * @param comp The component to bind the UnitComboBox to
     */
    public UnitComboBox(CComboBox comp, int unitType, int[] primal, UnitChangeListener listener) {
        super(comp, unitType, primal);
        setListener(listener);
        comp.addItemListener(this);
        
        // The listener receives the initial selection at once so that bound components start in
        // sync.
        if(getListener() != null) {
            int unit = getUnitAt(getComboBox().getSelectedIndex());
            getListener().setUnit(getUnitType(), unit);
        }
    }
    
    /**
     * Constructor
     * 
     * @param comp The component to bind the UnitComboBox to
     */
    public UnitComboBox(CComboBox comp, int unitType, int[] primal) {
        this(comp, unitType, primal, null);
    }

    /**
     * Constructor
     * 
     * @param comp The component to bind the UnitComboBox to
     */
    public UnitComboBox(CComboBox comp, int unitType, UnitChangeListener listener) {
        this(comp, unitType, null, listener);
    }

    /**
     * Constructor
     * 
     * @param comp The component to bind the UnitComboBox to
     */
    public UnitComboBox(CComboBox comp, int unitType) {
        this(comp, unitType, null, null);
    }
    
    public int getUnitCount() { return (getUnitList() != null)?getUnitList().length: 0; }
    
    /**
     * Returns the unit at a given position in the unit list.
     * 
     * @return int
     */
    public int getUnitAt(int pos) { 
        if(pos >= 0 && pos < getUnitCount())
            return getUnitList()[pos];
        return 65535;
    }
    
    /**
     * Returns the position in the combo box's list of a given unit.
     */
    public int indexOfUnit(int unit) {                  
        int last = 0;
        // Searches the items by position and stops at the first matching unit. The result is -1
        // when no item matches.
        while(last <= getUnitCount() && getUnitAt(last) != unit) {
            last++;
        }
        return (last + 1 <= getUnitCount())? last: (-1);
    }
    
    public boolean setUnitList(int[] unitList) {
        // Old items are removed before the list is replaced, and unknown unit strings are shown as
        // "???".
        if(getUnitCount() > 0) getComboBox().removeAllItems();
        boolean res = super.setUnitList(unitList);
        if(getUnitCount() > 0) {
        	for(int i = 0; i < getUnitList().length; i++) {
        		String str = Units.getUnitString(getUnitType(), getUnitList()[i]);
        		getComboBox().addItem((str != null)? str: "???");
        	}
        }
        return res;
    }
                
    /**
     * Refresh is overidden to handle GUI updates only.
     * 
     */
    protected void refresh() {
        int index = indexOfUnit(getFirstUnit());
        // The selection is left alone when the first unit is not in the list.
        if(index >= 0)
            getComboBox().setSelectedIndex(index);
    }
    
    /**
     * Returns the wrapped combo box.
     * 
     * @return CComboBox
     */
    public CComboBox getComboBox() { 
        return (CComboBox)getComponent();
    }
    
    /**
     * Gets the optional listener, that is invoked upon unit changes. 
     */
    public UnitChangeListener getListener() { return this.listener; }
    
    /**
     * Sets the optional listener, that is invoked upon unit changes. 
     */
    public void setListener(UnitChangeListener listener) { 
        // Moves the binding from any previous listener to the new one.
        if(getListener() != null)
            getListener().removeBinding(this);
        this.listener = listener; 
        if(listener != null)
            listener.addBinding(this);
    }
    
    /*
     * (non-Javadoc)
     * @see ItemListener#itemStateChanged(ItemEvent)
     */
    public void itemStateChanged(ItemEvent evt) {
        if(evt.getSource() == getComboBox() && getListener() != null) {
            int unit = getUnitAt(getComboBox().getSelectedIndex());
            // Only user changes on this combo box with a listener set are broadcast. An
            // out-of-range index sends 65535.
            getListener().fireUnitChange(new UnitChangeEvent(this, getUnitType(), unit, getComboBox()));
        }
    }

    /**
     * Sets whether the combo box is editable.
     * @param enabled boolean
     */
    public void setEditable2(boolean enabled) {
        getComboBox().setEditable(enabled);
    }

    public void setEnabled2(boolean enabled) {
        getComboBox().setEnabled(enabled);
    }
}
