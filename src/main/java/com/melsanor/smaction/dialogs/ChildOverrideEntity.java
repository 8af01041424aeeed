/*
 * Entity that stands in for the view's root entity, forwarding every query to it except the list
 * of children. Callers can set an override array of children; the child count and descendant
 * queries then reflect that override too.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueAttributeModifiers;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityInfo;
import com.melsanor.jvue3d.VueEntityTransform;


class ChildOverrideEntity implements VueEntity
{
    /**
     * The entity taken from the view at construction; later changes to the view's entity are not
     * picked up.
     */
    VueEntity wrapped;
    /**
     * Null or empty means the wrapped entity's own children are used.
     */
    VueEntity[] overrideChildren;
    private final AssemblyExplodeDialog owner;
    
    private ChildOverrideEntity(final AssemblyExplodeDialog owner) {
        this.owner = owner;
        this.wrapped = AssemblyExplodeDialog.getView(this.owner).getVueEntity();
        this.overrideChildren = null;
    }
    
    public void setOverrideChildren(final VueEntity[] overrideChildren) {
        this.overrideChildren = overrideChildren;
    }
    
    public VueEntity[] getOverrideChildren() {
        return this.overrideChildren;
    }
    
    @Override
    public int getID() {
        return this.wrapped.getID();
    }
    
    @Override
    public int getType() {
        return this.wrapped.getType();
    }
    
    @Override
    public int getSMType() {
        return this.wrapped.getSMType();
    }
    
    @Override
    public int getSubType() {
        return this.wrapped.getSubType();
    }
    
    @Override
    public VueEntity getParent() {
        return this.wrapped.getParent();
    }
    
    @Override
    public VueEntity getAncestor(final EntityFilter entityFilter) {
        return this.wrapped.getAncestor(entityFilter);
    }
    
    @Override
    public int getChildCount() {
        // Counts through getChildren, so the count follows the override rules rather than the
        // wrapped entity.
        return this.getChildren().length;
    }
    
    @Override
    public VueEntity[] getChildren() {
        // Case 1: no override set, so the wrapped entity's real children are returned.
        if (this.overrideChildren == null || this.overrideChildren.length == 0) {
            return this.wrapped.getChildren();
        }
        // Case 2: a single override whose type code is 1 is replaced by its own children,
        // unwrapping one level.
        if (this.overrideChildren.length == 1 && this.overrideChildren[0].getType() == 1) {
            return this.overrideChildren[0].getChildren();
        }
        return this.overrideChildren;
    }
    
    @Override
    public VueEntity[] getDescendants(final EntityFilter entityFilter) {
        // The filter is ignored; only the direct (possibly overridden) children are returned, not
        // deeper descendants.
        return this.getChildren();
    }
    
    @Override
    public VueEntityInfo getEntityInfo() {
        return this.wrapped.getEntityInfo();
    }
    
    @Override
    public VueEntityAttributes getEntityAttributes() {
        return this.wrapped.getEntityAttributes();
    }
    
    @Override
    public VueEntityTransform getEntityTransform() {
        return this.wrapped.getEntityTransform();
    }
    
    @Override
    public VueAttributeModifiers getAttributeModifiers() {
        return this.wrapped.getAttributeModifiers();
    }
    
    @Override
    public GeomEntity getGeometry() {
        return this.wrapped.getGeometry();
    }
    
    @Override
    public int getLayerIndex() {
        return this.wrapped.getLayerIndex();
    }
    
    ChildOverrideEntity(final AssemblyExplodeDialog owner, final AssemblyExplodeJob job) {
        this(owner);
    }
}
