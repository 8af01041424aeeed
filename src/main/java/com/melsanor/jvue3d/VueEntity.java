package com.melsanor.jvue3d;

import com.melsanor.geom3d.GeomEntity;

/**
 * Node in the logical entity tree. TYPE_FIRST to TYPE_LAST bound the valid types, so TYPE_UNKNOWN
 * falls outside that range.
 */
public interface VueEntity
{
    public int TYPE_UNKNOWN = 0;

    public int TYPE_SHEET = 1;

    public int TYPE_ASSEMBLY = 2;

    public int TYPE_PART = 3;

    public int TYPE_BODY = 4;

    public int TYPE_PMI = 5;

    public int TYPE_WIRE = 6;

    public int TYPE_FACE = 7;

    public int TYPE_EDGE = 8;

    public int TYPE_VERTEX = 9;

    public int TYPE_FIRST = TYPE_SHEET;

    public int TYPE_LAST = TYPE_VERTEX;

    /**
     * Return this entity's unique identifier.
     * 
     * @return The identifier.
     */
    public int getID(); // The unique identifier value of this VueEntity

                        /**
                         * Return type of entity.
                         * 
                         * @return The type of entity.
                         */
    public int getType();

    /**
     * Return subtype of entity.
     * 
     * @return The subtype of entity.
     */
    public int getSubType(); // The subtype of this VueEntity

    
    /**
     * Return the modeler type of this entity.
     * @return One of the SM_ constants.
     */
    public int getSMType();
    
    /**
     * Modeler type constants. SM_UNKNOWN is -1, so it must be excluded before indexing any table
     * of size SM_TYPE_SIZE.
     */
    public int SM_UNKNOWN = -1;
    public int SM_ACIS = 0;
    public int SM_PARASOLID = 1;
    public int SM_MESH = 2;
    public int SM_ACIS15 = 3;
    public int SM_PMI = 4;
    
    /**
     * Must be kept one past the largest SM_ constant when new modeler types are added.
     */
    public int SM_TYPE_SIZE = 5; //for any lookup tables indexed by SM type

    /**
     * Return parent entity of this entity; hence ascend the
     * logical tree of entities.
     * 
     * @return The parent entity of this entity.
     */
    public VueEntity getParent();

    public VueEntity getAncestor( EntityFilter entityFilter );

    /**
     * Return number of children in logical tree of entities; hence descend the
     * logical tree of entities.
     * 
     * @return The number of children in the entity tree.
     */
    public int getChildCount();

    /**
     * Return children array in logical tree of entities; hence descend the
     * logical tree of entities.
     * 
     * @return The children array in the entity tree.
     * @see #getChildCount
     */
    public VueEntity[] getChildren();

    /**
     * Return descendents array in filter-ed logical tree of entities.
     * 
     * @return The descendent array in the entity tree.
     * @see #getChildren
     */
    public VueEntity[] getDescendants( EntityFilter entityFilter );

    // Info access

    /**
     * Return "information" that describe the properties of this entity,
     * eg bounding-box.
     * 
     * @return The properties of this entity.
     */
    public VueEntityInfo getEntityInfo();

    // Properties access

    /**
     * Return this entity's attributes that modify the appearance of entity.
     * 
     * @return The attributes of this entity.
     */
    public VueEntityAttributes getEntityAttributes();

    /**
     * Return transformation of this entity.
     * 
     * @return The transformation of this entity.
     */
    public VueEntityTransform getEntityTransform();


    /**
     * Returns the attributeModifiers set for this entity
     */
    public VueAttributeModifiers getAttributeModifiers();
    
    
    /**
     * Return geometry entity of this entity, if any, used for visual representation.
     * 
     * @return The geometry entity of this entity.
     */
    public GeomEntity getGeometry();

    public int getLayerIndex();
}
