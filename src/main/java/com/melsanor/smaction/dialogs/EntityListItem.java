/*
 * List entry that holds a coordinate system, a second coordinate system and an arbitrary data
 * object. Entries are ordered by the first system's ID and display that system's text.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.util.Orderable;

class EntityListItem implements Orderable {
    CoordinateSystem coordinateSystem;
    CoordinateSystem otherCoordinateSystem;
    Object data;
    private final SMVueCoordinateSystemDialog coordinateSystemDialog;
    
    public EntityListItem(SMVueCoordinateSystemDialog vuecoordinatesystemdialog, CoordinateSystem coordinatesystem,
        CoordinateSystem coordinatesystem1, Object obj){
        coordinateSystemDialog = vuecoordinatesystemdialog;
        coordinateSystem = coordinatesystem;
        otherCoordinateSystem = coordinatesystem1;
        data = obj;
    }
    
    /**
     * Returns true when this item's ID is less than or equal to the other item's ID, so equal IDs
     * count as ordered either way. The argument is cast to EntityListItem, so passing any other
     * Orderable throws ClassCastException.
     */
    public boolean le(Orderable orderable){
        return coordinateSystem.getID() <= ((EntityListItem)orderable).coordinateSystem.getID();
    }
    
    public String toString(){
        return coordinateSystem.toString();
    }
}
