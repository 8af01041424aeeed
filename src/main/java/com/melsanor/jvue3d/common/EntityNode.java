package com.melsanor.jvue3d.common;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueAttributeModifiers;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityInfo;
import com.melsanor.jvue3d.VueEntityTransform;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the entity tree: its id and type, children, geometry (shared between nodes of the
 * same geometry id), attributes, transform and bounding box. Changes are reported as events of
 * the model at the root.
 */
public class EntityNode implements VueEntity
{
    private final int id;
    private final int type;
    private int subtype;
    private byte state;
    private VueEntity parent;
    private final Vector children = new Vector();
    private GeomEntity geometry;
    private VueAttributeModifiers attributeModifiers;

    EntityBoundingBox boundingBox;
    EntityAttributesImpl entityAttributes;
    EntityTransformImpl entityTransform;

    public EntityNode(int id, int type, VueEntity parent)
    {
        this.id = id;
        this.type = type;
        this.parent = parent;
        // Every node starts with its own box, attributes and a fresh transform; copyFor and the
        // setters replace them.
        boundingBox = new EntityBoundingBox(this, null);
        entityAttributes = new EntityAttributesImpl(this);
        entityTransform = new EntityTransformImpl(this, new com.melsanor.core.HMatrix());
    }

    public int getID()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public int getSubType()
    {
        return subtype;
    }

    void setSubtype(int subtype)
    {
        this.subtype = subtype;
    }

    /** The state byte of the tree record (kept for the server's use). */
    void setState(byte state)
    {
        this.state = state;
    }

    /** PMI for PMI entities, mesh for the others with geometry: the client holds meshes only. */
    public int getSMType()
    {
        // Wire entities report SM_PMI too, whether or not they have geometry.
        if (type == TYPE_PMI || type == TYPE_WIRE)
            return SM_PMI;
        return geometry != null ? SM_MESH : SM_UNKNOWN;
    }

    public VueEntity getParent()
    {
        return parent;
    }

    public VueEntity getAncestor(EntityFilter filter)
    {
        VueEntity e = parent;
        // Starts at the parent, so this node is never returned; null when no ancestor passes. The
        // filter must not be null when there is a parent.
        while (e != null && !filter.ok(e))
            e = e.getParent();
        return e;
    }

    public int getChildCount()
    {
        return children.size();
    }

    public VueEntity[] getChildren()
    {
        // Vector methods lock the vector itself, so the size and the copy see the same contents.
        synchronized (children)
        {
            VueEntity[] result = new VueEntity[children.size()];
            children.copyInto(result);
            return result;
        }
    }

    VueEntity getChild(int index)
    {
        return (VueEntity) children.elementAt(index);
    }

    /** Adds the child; an EntityNode child gets this node as its parent. */
    void addChild(VueEntity child)
    {
        // The child is not taken out of any earlier parent's list.
        children.addElement(child);
        if (child instanceof EntityNode)
            ((EntityNode) child).parent = this;
        // The computed boxes of this node and its ancestors depend on the children.
        invalidateView();
    }

    void removeChild(VueEntity child)
    {
        // Only the first equal element is removed.
        children.removeElement(child);
        invalidateView();
    }

    /** The descendants (not this node) the filter accepts, in depth-first order. */
    public VueEntity[] getDescendants(EntityFilter filter)
    {
        Vector found = new Vector();
        collect(this, filter, found);
        VueEntity[] result = new VueEntity[found.size()];
        found.copyInto(result);
        return result;
    }

    private static void collect(VueEntity e, EntityFilter filter, Vector found)
    {
        VueEntity[] c = e.getChildren();
        // A null child array counts as none.
        for (int i = 0; c != null && i < c.length; i++)
        {
            // A rejected node's descendants are still searched; a null filter accepts every node.
            if (filter == null || filter.ok(c[i]))
                found.addElement(c[i]);
            collect(c[i], filter, found);
        }
    }

    public VueEntityInfo getEntityInfo()
    {
        return boundingBox;
    }

    public VueEntityAttributes getEntityAttributes()
    {
        return entityAttributes;
    }

    void setAttributes(EntityAttributesImpl attributes)
    {
        entityAttributes = attributes;
    }

    public VueEntityTransform getEntityTransform()
    {
        return entityTransform;
    }

    void setTransform(VueEntityTransform transform)
    {
        entityTransform = (EntityTransformImpl) transform;
    }

    public VueAttributeModifiers getAttributeModifiers()
    {
        return attributeModifiers;
    }

    void setAttributeModifiers(VueAttributeModifiers modifiers)
    {
        attributeModifiers = modifiers;
    }

    public GeomEntity getGeometry()
    {
        return geometry;
    }

    void setGeometry(GeomEntity geometry)
    {
        this.geometry = geometry;
        invalidateView();
    }

    /** The layer index of the tree record, 0 when none. */
    public int getLayerIndex()
    {
        Object layer = entityAttributes.getEffectiveAttribute(VueEntityAttributes.ATTRIB_LAYERINDEX);
        // Anything but an Integer, including a missing value, gives 0.
        return layer instanceof Integer ? ((Integer) layer).intValue() : 0;
    }

    /** Drops the streamed box: the box is computed from the geometry and the children. */
    void resetBoundingBox()
    {
        boundingBox.setRange(null);
    }

    /** Marks the computed boxes of this node and its ancestors out of date. */
    protected void invalidateView()
    {
        boundingBox.invalidate();
        // The walk stops at the first parent that is not an EntityNode.
        if (parent instanceof EntityNode)
            ((EntityNode) parent).invalidateView();
    }

    /** A copy of this subtree for the model (geometry shared, user settings left out). */
    EntityNode copyFor(AbstractVueModel model)
    {
        // The parent is null; addChild in the caller's loop sets it, and the root copy keeps none.
        EntityNode copy = new EntityNode(id, type, null);
        copy.subtype = subtype;
        copy.state = state;
        copy.geometry = geometry;
        copy.attributeModifiers = attributeModifiers;
        // Only the streamed box is carried over; the computed box is built again on demand.
        copy.boundingBox = new EntityBoundingBox(copy, boundingBox.getInitialBoundingBox(null));
        copy.entityAttributes = new EntityAttributesImpl(copy, entityAttributes);
        // Only the part transform is carried over; the user transform is left out.
        copy.entityTransform = new EntityTransformImpl(copy, entityTransform.getPartTransform(null));
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.elementAt(i);
            // Children that are not EntityNode are not copied.
            if (child instanceof EntityNode)
                copy.addChild(((EntityNode) child).copyFor(model));
        }
        // Registered after its children, so registration runs in post-order.
        if (geometry != null)
            model.registerGeometryEntity(copy);
        return copy;
    }

    /** Releases the geometries of the subtree in the model data of the tree loader. */
    public void dispose(Hashtable modelData)
    {
        // A snapshot, so clearing the children below cannot disturb the loop.
        VueEntity[] c = getChildren();
        for (int i = 0; i < c.length; i++)
            if (c[i] instanceof EntityNode)
                ((EntityNode) c[i]).dispose(modelData);
        // With null modelData the references are only dropped.
        if (geometry != null && modelData != null)
            ModelTreeLoader.releaseGeometry(modelData, geometry);
        geometry = null;
        children.removeAllElements();
    }

    /** Asks the views to build this entity's display data again (event 10). */
    void recreate()
    {
        // inherited is false, so the target is this entity alone and the argument is null.
        fireEvent(10, null, false);
    }

    /** Asks the views to draw again (event 18). */
    void requestRepaint()
    {
        fireEvent(18, null, false);
    }

    /**
     * Reports a change of this entity (argument: what changed) to the model's listeners; when it
     * was passed on to the children, the target is this entity with all its descendants.
     */
    void fireEvent(int type, Object argument, boolean inherited)
    {
        VueEntity root = this;
        // Events reach listeners only when the root is a model; a detached subtree reports
        // nothing.
        while (root.getParent() != null)
            root = root.getParent();
        if (!(root instanceof AbstractVueModel))
            return;
        Object target = this;
        if (inherited)
        {
            // The entity comes first, then its descendants in depth-first order.
            Vector all = new Vector();
            all.addElement(this);
            collect(this, null, all);
            VueEntity[] entities = new VueEntity[all.size()];
            all.copyInto(entities);
            target = entities;
        }
        ((AbstractVueModel) root).fireEvent(type, target, argument);
    }

    /** The name of the entity. */
    public String toString()
    {
        Object name = entityAttributes == null ? null : entityAttributes.getEffectiveAttribute(VueEntityAttributes.ATTRIB_NAME);
        // Without a name the text is "Entity " and the id, e.g. Entity 42.
        return name != null ? name.toString() : "Entity " + id;
    }
}
