/*
 * Looks up modifier values by attribute id and index, and tags each id as keyed by attribute or by
 * entity.
 */
package com.melsanor.jvue3d;

import java.util.Hashtable;

public interface VueAttributeModifiers 
{
    
    public final int MODIFIER_ATTRIBID = 1;
    
    public final int MODIFIER_ENTITYID = 2;
    
    public Object get(Object attribId , int index );
    
    public int getModifierType(Object id); //MODIFIER_ATTRIBID or MODIFIER_ENTITYID
    
    public Hashtable getModifierData( Object id );
}
