/*
 * Accepts the definition entity and any entity whose tree matches it: the same type and child
 * count at every level, and the same geometry type wherever both nodes have type 4. Recursion
 * pairs children by index, so the same children in another order do not match.
 */
package com.melsanor.smaction;

import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;

class IdenticalPartFilter implements EntityFilter
{
	private VueEntity entity;
	private final SMActionSelectIdenticalParts owner;

	public IdenticalPartFilter(SMActionSelectIdenticalParts smActionSelectIdenticalParts, VueEntity definitionEntity)
	{
		owner = smActionSelectIdenticalParts;
		entity = null;
		entity = definitionEntity;
	}

	/**
     * @see com.melsanor.jvue3d.EntityFilter#ok(VueEntity)
     */
    public boolean ok(VueEntity entity)
    {
        // The definition entity itself is accepted without walking its tree.
        if (this.entity == entity)
            return true;

        return isIdentical(this.entity, entity);
    }

    // Compares two entity trees by type, child count and part geometry.
    private boolean isIdentical(VueEntity entity1, VueEntity entity2)
    {
        if (entity1 == null || entity2 == null ||
        		entity1.getType() != entity2.getType() ||
        		entity1.getChildCount() != entity2.getChildCount())
        	return false;
        
        // Type-4 nodes are compared only by geometry type, and their children are not visited.
        if (entity1.getType() == 4 &&
            entity2.getType() == 4)
        {
            int id1 = getGeometryId(entity1);
            int id2 = getGeometryId(entity2);
            return id1 == id2;
        }
        
        // test recursively
        int count = entity1.getChildCount();
        if (count <= 0) 
        	return true;
        
    	VueEntity[] children1 = entity1.getChildren();
        VueEntity[] children2 = entity2.getChildren();
        
    	for (int i=0; i<count; i++)
            if (!isIdentical(children1[i], children2[i]))
            	return false;
        
        return true;
    }

    private int getGeometryId(VueEntity entity)
    {
        if (entity != null && entity.getGeometry() != null)
            return entity.getGeometry().getType();

        // Returning -1 for missing geometry means two type-4 nodes without geometry count as
        // identical.
        return -1;
    }
}
