package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.RayHit;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.RayTraceOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueRayTrace;

import java.util.Vector;

/**
 * Picks entities: the client point of the query becomes a world ray from the near to the far
 * plane, its radius (pixels) a tolerance, and the shown geometries under the query's entities
 * (all when none) are intersected in their own coordinates. A hit names the body, or its face,
 * edge or vertex entity (the n-th child of that type for sub-entity n) when the topological filter
 * asks for one; the nearest hit of each entity is added to the query, nearest first up to its
 * maximum (with the world normal of the hit triangle when asked). A body's hit is where the ray
 * meets it; a sub-entity's is its snap point: the vertex, the nearest point of the edge.
 */
class RayTraceImpl implements VueRayTrace
{
    private final AbstractVueModel model;

    RayTraceImpl(AbstractVueModel model)
    {
        this.model = model;
    }

    public void rayTrace(RayTraceOptions query)
    {
        PAN_CtlPoint c = query.getCenter(null);
        // Client depths 0 and 1 map to the near and far planes.
        PAN_CtlPoint start = model.clientToWorld(new PAN_CtlPoint(c.x, c.y, 0), null);
        PAN_CtlPoint end = model.clientToWorld(new PAN_CtlPoint(c.x, c.y, 1), null);
        PAN_CtlPoint mid = model.clientToWorld(new PAN_CtlPoint(c.x, c.y, 0.5), null);
        // The tolerance is the world length of the pick radius at mid depth, never under 1 pixel.
        // For example, radius 0 counts as 1 pixel.
        PAN_CtlPoint side = model.clientToWorld(new PAN_CtlPoint(c.x + Math.max(query.getRadius(), 1), c.y, 0.5), null);
        // Without a client-to-world mapping, no hit is added.
        if (start == null || end == null || mid == null || side == null)
            return;
        // The ray parameter is 0 at the near plane and 1 at the far plane, so parameters order
        // hits by depth.
        PAN_CtlPoint dir = end.subtract(start);
        double tolerance = side.distanceFrom(mid);
        VueEntity[] roots = query.getEntities();
        if (roots == null)
            roots = new VueEntity[] { model };
        Vector hits = new Vector();
        for (int i = 0; i < roots.length; i++)
        {
            trace(roots[i], start, dir, tolerance, query.getTopologicalFilter(), hits);
            // An entity under two roots is traced twice. The picked check below keeps one hit for
            // it.
            VueEntity[] d = roots[i].getDescendants(null);
            for (int k = 0; k < d.length; k++)
                trace(d[k], start, dir, tolerance, query.getTopologicalFilter(), hits);
        }
        Vector picked = new Vector();
        // Each pass takes the nearest remaining hit. ALL_HITS takes every entity.
        while (!hits.isEmpty() && (query.getMaxHits() == RayTraceOptions.ALL_HITS || picked.size() < query.getMaxHits()))
        {
            Object[] best = null;
            for (int i = 0; i < hits.size(); i++)
            {
                Object[] h = (Object[]) hits.elementAt(i);
                if (best == null || ((RayHit) h[1]).getRayParameter() < ((RayHit) best[1]).getRayParameter())
                    best = h;
            }
            hits.removeElement(best);
            // A nearer hit already picked this entity, so this one is dropped and does not count
            // toward the maximum.
            if (picked.contains(best[0]))
                continue;
            picked.addElement(best[0]);
            RayHit hit = (RayHit) best[1];
            // A sub-entity reports its snap point, mapped to world by the body's transform. A body
            // reports the ray's point at the hit parameter.
            PAN_CtlPoint point = best[0] != best[2] && hit.getSnapPoint() != null
                    ? ((VueEntity) best[2]).getEntityTransform().getCompleteTransform(null).transform(hit.getSnapPoint(), null)
                    : new PAN_CtlPoint(start).add(dir, hit.getRayParameter());
            query.addHit((VueEntity) best[0], point, query.getComputeNormal() ? normal((VueEntity) best[2], hit) : null, null);
        }
    }

    /** Adds {picked entity, hit, body} for each hit of the ray on the entity's geometry. */
    private void trace(VueEntity entity, PAN_CtlPoint start, PAN_CtlPoint dir, double tolerance, int[] filter, Vector hits)
    {
        GeomEntity geometry = entity.getGeometry();
        if (geometry == null || geometry.isEmpty() || !Vue3DUtil.isEntityVisible(entity))
            return;
        // The ray is taken into the geometry's own coordinates. The start is transformed as a
        // point and the direction as a vector.
        HMatrix complete = entity.getEntityTransform().getCompleteTransform(null);
        HMatrix inverse = ((EntityTransformImpl) entity.getEntityTransform()).getInverseTransform(null);
        Vector found = new Vector();
        ElementContext context = ElementContext.createTransformed(0, model.getViewExtents(null), model.getClientRect(null),
                model.getCamera().getModelViewTransform(null), false, start, complete);
        synchronized (geometry)
        {
            double scale = complete.getScale();
            // The tolerance is divided by the scale into local units. For example, 0.2 world at
            // scale 2 gives 0.1. A zero scale keeps the world value.
            if (!geometry.intersects(inverse.transform(start, null), inverse.transformRelative(dir, null),
                    scale == 0 ? tolerance : tolerance / scale, found, context))
                return;
        }
        for (int i = 0; i < found.size(); i++)
        {
            RayHit hit = (RayHit) found.elementAt(i);
            VueEntity picked = pick(entity, hit, filter);
            if (picked != null)
                hits.addElement(new Object[] { picked, hit, entity });
        }
    }

    /**
     * The body, or its sub-entity of the hit when the filter (entity types, null: any) asks for it.
     * A corner where edges but no vertices are asked for is the side of its facet from that corner;
     * else a side or corner where faces are asked for, the ray's point in its facet, is that facet.
     */
    private static VueEntity pick(VueEntity body, RayHit hit, int[] filter)
    {
        int type = hit.getSubEntityType();
        PAN_CtlPoint[] p = facet(body, hit);
        if (type == VueEntity.TYPE_VERTEX && !accepts(filter, type) && accepts(filter, VueEntity.TYPE_EDGE))
        {
            int k = 0;
            // If the snap point matches neither corner 0 nor corner 1, k stays 2. Side k runs from
            // corner k to the next corner.
            while (p != null && k < 2 && !p[k].equals(hit.getSnapPoint()))
                k++;
            // side k of facet f is the mesh's edge 3(f - 1) + k + 1; a wire's hit names its edge
            hit.setSubEntityId(p == null ? hit.getSnapPolygonId() : 3 * (hit.getSnapPolygonId() - 1) + k + 1);
            hit.setSubEntityType(VueEntity.TYPE_EDGE);
        }
        else if (type > VueEntity.TYPE_FACE && !accepts(filter, type) && accepts(filter, VueEntity.TYPE_FACE)
                && contains(p, hit.getRayIntersectionPoint()))
        {
            // The snap point becomes the ray's point, so a face reports where the ray meets it.
            hit.setSubEntityId(hit.getSnapFaceId());
            hit.setSubEntityType(VueEntity.TYPE_FACE);
            hit.setSnapPoint(hit.getRayIntersectionPoint());
        }
        // The sub-entity id n names the n-th child of the hit's type, counting from 1. If there is
        // no such child, the body is used.
        if (filter != null && accepts(filter, hit.getSubEntityType()))
        {
            VueEntity[] c = body.getChildren();
            for (int i = 0, n = 0; c != null && i < c.length; i++)
                if (c[i].getType() == hit.getSubEntityType() && ++n == hit.getSubEntityId())
                    return c[i];
        }
        // With a filter, the body is returned only if its type is listed.
        return accepts(filter, body.getType()) ? body : null;
    }

    private static boolean accepts(int[] filter, int type)
    {
        for (int i = 0; filter != null && i < filter.length; i++)
            if (filter[i] == type)
                return true;
        // A null filter accepts every type, and an empty filter accepts none.
        return filter == null;
    }

    /** The corners of the hit triangle of a mesh in its own coordinates, null for other geometry. */
    private static PAN_CtlPoint[] facet(VueEntity body, RayHit hit)
    {
        // Polygon ids start at 1. A smaller id means the hit has no facet.
        if (!(body.getGeometry() instanceof Solid) || hit.getSnapPolygonId() < 1)
            return null;
        PAN_CtlPoint[] p = new PAN_CtlPoint[3];
        ((Solid) body.getGeometry()).fillPoints(hit.getSnapPolygonId(), p, null);
        return p;
    }

    /** Whether the point of the triangle's plane lies in the triangle (false without one). */
    private static boolean contains(PAN_CtlPoint[] p, PAN_CtlPoint point)
    {
        PAN_CtlPoint n = p == null ? null : p[1].linearCombination(1.0, p[0], -1.0).cross(p[2].linearCombination(1.0, p[0], -1.0));
        for (int k = 0; n != null && k < 3; k++)
            if (p[(k + 1) % 3].linearCombination(1.0, p[k], -1.0).cross(point.linearCombination(1.0, p[k], -1.0)).dot(n) < 0)
                return false;
        return n != null;
    }

    /** The world normal of the hit triangle of a mesh, null for other geometry. */
    private static PAN_CtlPoint normal(VueEntity body, RayHit hit)
    {
        PAN_CtlPoint[] p = facet(body, hit);
        if (p == null)
            return null;
        HMatrix complete = body.getEntityTransform().getCompleteTransform(null);
        // The corners go to world coordinates first, so the normal follows world orientation.
        // Corner order gives its direction.
        for (int k = 0; k < 3; k++)
            complete.transform(p[k], p[k]);
        return p[1].subtract(p[0]).cross(p[2].subtract(p[0])).normalize();
    }
}
