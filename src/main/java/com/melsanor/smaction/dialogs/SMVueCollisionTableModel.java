/*
 * Read-only sortable table model over an array of collisions. Each row is one collision, and its
 * two columns show the names of the first and second entity from its minimum-distance record,
 * looked up by ID through the detection object. Rows can be replaced in place by index or
 * reordered by an index permutation from the sorter.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.util.Resources;

import java.util.Vector;

class SMVueCollisionTableModel implements CSortableTableModel {
    String columnNames[];
    Object rows[];
    private final SMVueCollisionDetection collisionDetection;
    
    public SMVueCollisionTableModel(SMVueCollisionDetection vuecollisiondetection, Object aobj[]){
        collisionDetection = vuecollisiondetection;
        columnNames = new String[2];
        columnNames[0] = Resources.loadDialogString("FIRST_ENTITY");
        columnNames[1] = Resources.loadDialogString("SECOND_ENTITY");
        rows = aobj;
    }
    
    public int getColumnCount(){
        return columnNames.length;
    }
    
    public int getRowCount(){
        return rows != null ? rows.length : 0;
    }
    
    public String getColumnName(int i){
        return columnNames[i];
    }
    
    public Class getColumnClass(int i){
        // Uses row 0 to pick the type. With no rows, the lookup fails inside getValueAt and yields
        // "", so String is reported.
        Object obj = getValueAt(0, i);
        return obj.getClass();
    }
    
    public boolean isCellEditable(int i, int j){
        return false;
    }
    
    public Object getCollisionAt(int i){
        // A null row array gives null; an index out of range throws.
        if(rows == null){
            return null;
        } else{
            return rows[i];
        }
    }
    
    public void setCollisionAt(Object obj, int i){
        // Ignores null objects and indices outside 0 to rowCount-1. With a null row array the row
        // count is 0, so nothing is stored.
        if(obj != null && i < getRowCount() && i >= 0)
            rows[i] = obj;
    }
    
    public Object getValueAt(int i, int j){
        Object obj = "";
        try{
            Vec3DCollision vec3dcollision = (Vec3DCollision)rows[i];
            PAN_CtlMinimumDistance pan_ctlminimumdistance = vec3dcollision.getMinimumDistance();
            // Stays -1 for any column other than 0 or 1, and that -1 is then passed to the name
            // lookup.
            int k = -1;
            switch(j){
                case 0:
                    k = pan_ctlminimumdistance.getFirstEntityHeader().getID();
                    break;
                    
                case 1:
                    k = pan_ctlminimumdistance.getSecondEntityHeader().getID();
                    break;
            }
            obj = SMVueCollisionDetection.getEntityName(collisionDetection, k);
        }
        
        catch(Exception _ex){
            // Any failure, such as a bad index, a row that is not a collision or a missing header,
            // yields an empty cell instead of an exception.
            obj = "";
        }
        return obj;
    }
    
    public Object getComparableValueAt(int i, int j){
        return getValueAt(i, j);
    }
    
    public void setValueAt(Object obj, int i, int j){
    }
    
    public boolean sortable(int i){
        return true;
    }
    
    /**
     * A null first value sorts first, and two nulls count as ordered. Otherwise the string forms
     * are compared, e.g. "Bolt" against "Plate" gives true.
     */
    public boolean compare(Object obj, Object obj1){
        if(obj == null)
            return true;
        if(obj1 == null)
            return false;
        else
            return obj.toString().compareTo(obj1.toString()) <= 0;
    }
    
    /**
     * Entry k of the array names the old row placed at position k. For example, {2,0,1} turns rows
     * A,B,C into C,A,B. The new row array has the permutation's length.
     */
    public void setOrder(int ai[]){
        Vector vector = new Vector(ai.length);
        for(int i = 0; i < ai.length; i++)
            vector.addElement(rows[ai[i]]);
        
        // The new array is typed Vec3DCollision[], so copyInto throws ArrayStoreException if any
        // row is another type.
        rows = new Vec3DCollision[ai.length];
        vector.copyInto(rows);
    }
}
