package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Tessellator;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.jvue3d.VueSectioning;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Sections of a model: an entity's section is its user attribute ATTRIB_SECTION (changes are
 * reported as event 5 with that key). The cut of a mesh by the plane (taken into the entity's
 * coordinates) is kept until the plane or the mesh changes: its edges (a wire) and, once asked
 * for, its faces (the tessellated loops); both are entities of id -1 under the cut entity.
 */
class SectioningImpl implements VueSectioning
{
    private final AbstractVueModel model;
    /**
     * Maps each entity to its cut array, as documented on cut().
     */
    private final Hashtable cuts = new Hashtable();

    SectioningImpl(AbstractVueModel model)
    {
        this.model = model;
    }

    /** Applies the section to its entities and shows its plane. */
    public void setSectioning(SectioningOptions so)
    {
        updateSectioning(so, false);
        model.getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_SECTION_PLANE, so);
    }

    /** The section of the first sectioned entity, else new options for the entities. */
    public SectioningOptions getSectioning(VueEntity[] components)
    {
        SectioningOptions[] s = retrieveSectioning(components);
        // The new options are returned but not applied to any entity.
        return s.length > 0 ? s[0] : new SectioningOptionsImpl(components);
    }

    public SectioningOptions[] retrieveSectioning(VueEntity[] components)
    {
        Vector found = new Vector();
        for (int i = 0; components != null && i < components.length; i++)
        {
            Object s = components[i].getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_SECTION);
            // contains uses equals, which ignores the entities. Options with the same flags and
            // plane are therefore listed once.
            if (s != null && !found.contains(s))
                found.addElement(s);
        }
        SectioningOptions[] result = new SectioningOptions[found.size()];
        found.copyInto(result);
        return result;
    }

    /** Removes the sections of the entities and of their descendants. */
    public void clearSectioning(VueEntity[] components)
    {
        Vector all = new Vector();
        for (int i = 0; components != null && i < components.length; i++)
        {
            all.addElement(components[i]);
            VueEntity[] d = components[i].getDescendants(null);
            for (int k = 0; k < d.length; k++)
                all.addElement(d[k]);
        }
        VueEntity[] entities = new VueEntity[all.size()];
        all.copyInto(entities);
        removeSectioning(entities, false);
    }

    /** Sets the options as the section of their entities; animated changes are reported later. */
    void updateSectioning(SectioningOptions so, boolean animate)
    {
        setSection(so.getEntities(), so, animate);
    }

    void removeSectioning(VueEntity[] entities, boolean animate)
    {
        setSection(entities, null, animate);
    }

    private void setSection(VueEntity[] entities, SectioningOptions so, boolean animate)
    {
        for (int i = 0; entities != null && i < entities.length; i++)
        {
            ((EntityAttributesImpl) entities[i].getEntityAttributes()).setAttribute(VueEntityAttributes.ATTRIB_SECTION, so, false, false);
            // Any change drops the cached cut, so the next request slices again.
            cuts.remove(entities[i]);
        }
        // This fires even when the entity list is null or empty.
        model.fireEvent(5, entities, VueEntityAttributes.ATTRIB_SECTION, animate);
    }

    public VueEntity getSectionEdges(VueEntity component, SectioningOptions so, boolean renderWhileComputing)
    {
        Object[] cut = cut(component, so);
        return cut == null ? null : (VueEntity) cut[2];
    }

    public synchronized VueEntity getShadedSection(VueEntity component, SectioningOptions so, boolean renderWhileComputing,
            Tessellator tessellator)
    {
        Object[] cut = cut(component, so);
        // Faces are computed on first request and kept in cut[3]. A null result is retried on the
        // next call.
        if (cut != null && cut[3] == null)
        {
            Solid faces = ((PlaneSlicer) ((VueEntity) cut[2]).getGeometry()).intersectPlane((PAN_CtlPlane) cut[4], tessellator);
            if (faces != null)
                cut[3] = part(component, VueEntity.TYPE_FACE, faces);
        }
        return cut == null ? null : (VueEntity) cut[3];
    }

    /** The area of a section face (or any mesh entity) in world units. */
    public double getShadedFaceArea(VueEntity face)
    {
        GeomEntity g = face.getGeometry();
        // Geometry that is not a mesh has area 0.
        return g instanceof Solid ? MassPropertiesCalculator.measure((Solid) g, face.getEntityTransform().getCompleteTransform(null))[0] : 0;
    }

    /** {origin, normal, edges entity, faces entity, local plane, polygon count}, null without a cut. */
    private synchronized Object[] cut(VueEntity e, SectioningOptions so)
    {
        PAN_CtlPoint origin = so.getPlaneOrigin(null);
        PAN_CtlPoint normal = so.getPlaneNormal(null);
        if (origin == null || normal == null || !(e.getGeometry() instanceof Solid) || e.getGeometry().isEmpty())
            return null;
        Solid mesh = (Solid) e.getGeometry();
        // The mesh counts as changed only when its triangle count differs.
        Integer count = new Integer(mesh.getShellCount());
        Object[] cut = (Object[]) cuts.get(e);
        // The cache is reused while the world origin, the world normal and the triangle count are
        // all equal.
        if (cut != null && origin.equals(cut[0]) && normal.equals(cut[1]) && count.equals(cut[5]))
            return cut;
        HMatrix complete = e.getEntityTransform().getCompleteTransform(null);
        // Normals map by the inverse transpose of the point map. For world-to-entity (M^-1) that
        // is M^T, and it is normalised because M may scale.
        PAN_CtlPlane plane = new PAN_CtlPlane(((EntityTransformImpl) e.getEntityTransform()).getInverseTransform(null).transform(origin, null),
                complete.transpose().transformRelative(normal, null).normalize());
        PlaneSlicer edges;
        synchronized (mesh)
        {
            // The mesh is locked while sliced.
            edges = mesh.sliceWithPlane(plane);
        }
        // Nothing is cached, so the next request slices again.
        if (edges == null)
            return null;
        cut = new Object[] { origin, normal, part(e, VueEntity.TYPE_EDGE, edges), null, plane, count };
        cuts.put(e, cut);
        return cut;
    }

    private static VueEntity part(VueEntity owner, int type, GeomEntity geometry)
    {
        // Child of the cut entity with id -1.
        EntityNode node = new EntityNode(-1, type, owner);
        node.setGeometry(geometry);
        return node;
    }
}
