package com.melsanor.smaction.dialogs.units;

import com.melsanor.gui.CComponent;
import com.melsanor.smaction.dialogs.units.event.UnitChangeEvent;
import com.melsanor.smaction.dialogs.units.event.UnitChangeHandler;
import com.melsanor.util.Units;

/**
 * UnitBinding
 * 
 * A binding is a set of objects that need to maintain synchronicity of
 * units. The idea is that whenever one component is changed, it will
 * broadcast a message containing all its units and it up to the binding
 * to pass this information to all other components that are interested.
 */
public abstract class UnitBinding implements UnitChangeHandler {
    /**
     * The component that uses the bound units.
     */
    private CComponent component = null;
    /**
     * The type of units involved in this binding.
     */
    private int unitType = 65535;
    /**
     * The units list object.
     */
    private int[][] unitLists = {null, null, null};
    
    /**
     * The currently selected units.
     */
    private int[] selected = new int[]{65535, 65535};
    
    /**
     * Constructor
     */
    public UnitBinding(CComponent comp, int type, int[] unitList) {
        this.unitType = type;
        this.component = comp;
        
        setUnitList(unitList);
    }
    
    /**
     * Constructor
     */
    public UnitBinding(CComponent comp, int type, int[][] listLists) {
        this.unitType = type;
        this.component = comp;
        
        setUnitLists(listLists);
    }
    
    /**
     * Returns the wrapped component.
     * 
     * @return CComponent
     */
    protected CComponent getComponent() { return this.component; }
    
    /**
     * Returns the type of unit handled by this binding. 
     * 
     * @return int
     */
    public int getUnitType() { return this.unitType; }
    
    /**
     * Returns the units lists. 
     * 
     * @return int[][]
     */
    public int[][] getUnitLists() { return this.unitLists; }
    
    /**
     * Returns the primal lists from the details list handled by this binding. 
     * 
     * @return int[]
     */
    public int[] getUnitList() { 
        // Position 1 is the primary list.
        return getUnitListFor(1);
    }
    
    /**
     * Returns the primal lists at a given position from the details list handled by this binding. 
     * 
     * @return int[]
     */
    public int[] getUnitListFor(int pos) { 
        return Units.getList(getUnitLists(), getUnitType(), pos);
    }
    
    /**
     * Returns the list corresponding to the given type from this binding 
     * object if available. 
     * 
     * @return int[]
     */
    public int[] getListForType(int type) { 
        // Returns null when the type is not within this binding's unit type, that is when the
        // range is 0.
        return (Units.range(getUnitType(), type)==0)? null: Units.getList(getUnitLists(), type);
    }
    
    /**
     * Returns the units lists handled by this binding. 
     * 
     * @return int[][]
     */
    public int[][] getAllUnitLists() { 
        return Units.getBothLists(getUnitLists(), getUnitType());
    }
    
    /**
     * Replaces the current lists by those passed as argument.
     * 
     * @param list The new lists; null clears the current lists.
     * @return boolean True if the lists were replaced
     */
    public boolean replaceUnitLists(int[][] list) { 
        // A null argument clears each slot in place but reports false.
        if(list == null) {
            for(int i = 0; i < getUnitLists().length; i++)
                getUnitLists()[i] = null;
            return false;
        }
        // The new lists are accepted only if they have the same number of slots. The array is
        // stored as given.
        if(getUnitLists().length != list.length) {
            return false;
        }
        this.unitLists = list;
        return true; 
    }
    
    /**
     * Sets the list of unit handled by this binding. 
     * 
     * @return boolean True if success
     */
    public boolean setUnitList(int[] unitList) { 
        return setUnitListFor(unitList, 1);
    }
    
    /**
     * Sets the list of unit handled at a given position by this binding. 
     * 
     * @return boolean True if success
     */
    public boolean setUnitListFor(int[] unitList, int pos) { 
        return Units.setList(getUnitLists(), getUnitType(), pos, unitList);
    }

    /**
     * Sets the list of unit handled of a given type by this binding. 
     * 
     * @return boolean True if success
     */
    public boolean setListForType(int[] unitList, int type) { 
        return (Units.range(getUnitType(), type)==0)? false: Units.setList(getUnitLists(), type, unitList);
    }
    
    /**
     * Sets the units List object. 
     * 
     * @return boolean True if success
     */
    public boolean setUnitLists(int[][] unitLists) { 
        return Units.setList(getUnitLists(), getUnitType(), unitLists);
    }
    
    /**
     * Gets the selected units. 
     * 
     * @return the list.
     */
    public int[] getSelected() { return this.selected; }
    
    /**
     * Returns the selected unit for a given unit position. 
     * 
     * @param position The unit position, starting from 1.
     * @return The unit constant.
     */
    public int getSelectedUnit(int position) {
        // Positions start at 1. Zero, negative or too-large positions give 65535.
        if(position > 0) {
            position -= 1;
            if(position < getSelected().length)
                return getSelected()[position];
        }
        return 65535;
    }
    
    /**
     * Returns the first selected unit of the list. 
     * 
     * @return The unit constant.
     */
    public int getFirstUnit() {
        return getSelectedUnit(1);
    }
    
    /**
     * Returns the selected unit for a given unit type. 
     * 
     * @param type The unit type.
     * @return The unit constant.
     */
    public int getSelectedUnitForType(int type) {
        // The range value serves as the position, so a type outside this binding maps to 0 and
        // gives 65535.
        return getSelectedUnit(Units.range(getUnitType(), type));
    }

    /**
     * Sets the selected units. 
     * 
     * @param unit The unit constant.
     * @return True if success.
     */
    public boolean setSelected(int[] unit) {
        // A null argument resets every position to 65535 and returns false. An array of the wrong
        // length changes nothing.
        if(unit == null) {
            for(int i = 0; i < getSelected().length; i++)
                getSelected()[i] = 65535;
            return false;
        } else if(getSelected().length != unit.length) {
            return false;
        }
        boolean ok = true;
        for(int i = 0; i < unit.length; i++) {
            int tmp = unit[i];
            // An unsupported unit is stored as 65535 and the result becomes false, but the other
            // positions are still set.
            // Units.isSupported takes the position from 1, as setSelectedUnit passes it.
            if(!Units.isSupported(getUnitLists(), getUnitType(), i + 1, tmp)) {
                tmp = 65535;
                ok = false;
            }
            getSelected()[i] = tmp;
        }
        return ok;
    }
    
    /**
     * Sets the selected unit for a given unit position. 
     * 
     * @param unit The unit constant.
     * @param position The unit position, starting from 1.
     * @return True if success (i.e. unit belongs to unit list)
     */
    public boolean setSelectedUnit(int unit, int position) {
        int[][] list = getUnitLists();
        int type = getUnitType();
        if(!Units.isSupported(list, type, position, unit))
            unit = 65535;
        // Converts the 1-based position to an array index. A bad index returns false before
        // refresh runs.
        position -= 1;

        try {
			getSelected()[position] = unit;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        refresh();
        // The component is refreshed even when the unit was rejected and stored as 65535.
        return unit != 65535;
    }
    
    /**
     * Sets the selected unit for the first unit position. 
     * 
     * @param unit The unit constant.
     * @return True if success (i.e. unit belongs to unit list)
     */
    public boolean selectUnit(int unit) {
        return setSelectedUnit(unit, 1);
    }
    
    /**
     * Sets the selected unit for a given unit type. 
     * 
     * @param type The unit type.
     * @param unit The unit constant.
     * @return True if success (i.e. unit belongs to unit list)
     */
    public boolean setUnitForType(int type, int unit) {
        return setSelectedUnit(unit, Units.range(getUnitType(), type));
    }

    /*
     * (non-Javadoc)
     * @see UnitChangeHandler#onUnitChange(UnitChangeEvent)
     */
    public void onUnitChange(UnitChangeEvent evt) {
        // Copies the event's units, which start at 1, onto each subtype that this binding handles.
        int[] positions = Units.getSubTypes(evt.getUnitType());
        for(int i = 0; i < positions.length; i++)
            this.setUnitForType(positions[i], evt.getUnit(i + 1));
    }
    
    /**
     * Checks if this binding has a unit type. 
     * 
     * @param type The unit type.
     * @return True if this type belongs to the units handled by
     *         this binding.
     */
    public boolean hasType(int type) { 
        return Units.range(getUnitType(), type)!=0;
    }
    
    /**
     * Updates the wrapped component from the selected units.
     */
    protected abstract void refresh();
}
