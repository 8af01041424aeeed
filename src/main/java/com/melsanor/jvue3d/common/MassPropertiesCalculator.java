package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.EntityTypeFilter;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntitySubTypes;
import com.melsanor.jvue3d.VueMassProperties;

import java.util.Hashtable;

/**
 * Area and enclosed volume of the bodies under the given entities, from their triangle meshes in
 * world coordinates: the area sums the triangle areas, the volume the signed tetrahedra from the
 * origin (divergence theorem, exact for a closed mesh). Sheet bodies follow the sheet logic, the
 * others the mesh logic: 0 left out, 1 area only, 2 area and volume.
 */
public class MassPropertiesCalculator implements VueMassProperties
{
    private final VueEntity[] entities;
    /**
     * By default sheet bodies give area only, and all others give area and volume.
     */
    private int sheetLogic = 1;
    private int meshLogic = 2;

    MassPropertiesCalculator(VueEntity[] entities)
    {
        this.entities = entities;
    }

    public static boolean isValidLogic(int logic)
    {
        return logic >= 0 && logic <= 2;
    }

    /**
     * The value is not range-checked. Any value other than 0 adds area, and only 2 also adds
     * volume, so 3 behaves like 1.
     */
    public void setSheetLogic(int logic)
    {
        sheetLogic = logic;
    }

    public void setMeshLogic(int logic)
    {
        meshLogic = logic;
    }

    public double getArea()
    {
        // Each call recomputes everything from the meshes.
        return compute()[0];
    }

    public double getVolume()
    {
        return compute()[1];
    }

    /** {area, volume} of the bodies, each counted once. */
    private double[] compute()
    {
        // Used as a set, so a body reached from several given entities is counted once.
        Hashtable bodies = new Hashtable();
        double faces = 0;
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i].getType() == VueEntity.TYPE_BODY)
                bodies.put(entities[i], entities[i]);
            else if (entities[i].getType() == VueEntity.TYPE_FACE)
                faces += faceArea(entities[i]);
            VueEntity[] d = entities[i].getDescendants(new EntityTypeFilter(VueEntity.TYPE_BODY));
            for (int k = 0; d != null && k < d.length; k++)
                bodies.put(d[k], d[k]);
        }
        double[] total = { faces, 0 };
        for (java.util.Enumeration e = bodies.keys(); e.hasMoreElements();)
        {
            VueEntity body = (VueEntity) e.nextElement();
            int logic = body.getSubType() == VueEntitySubTypes.BODY_SHEET ? sheetLogic : meshLogic;
            // Bodies whose geometry is not a Solid add nothing.
            if (logic == 0 || !(body.getGeometry() instanceof Solid))
                continue;
            double[] m = measure((Solid) body.getGeometry(), body.getEntityTransform().getCompleteTransform(null));
            total[0] += m[0];
            if (logic == 2)
                total[1] += Math.abs(m[1]);
        }
        return total;
    }

    /** The area of a face as its body's geometry measures its faces (measure 7, by the face's number), in world units. */
    private static double faceArea(VueEntity face)
    {
        VueEntity body = face.getParent();
        VueEntity[] c = body.getChildren();
        int id = 0;
        // The id is the face's 1-based position among the body's face children. For example, the
        // third face child gets 3.
        for (int i = 0; c != null && i < c.length; i++)
        {
            if (c[i].getType() == VueEntity.TYPE_FACE)
                id++;
            if (c[i] == face)
                break;
        }
        GeomEntity geometry = body.getGeometry();
        if (geometry == null || geometry.getGeometry() == null)
            return 0;
        // Area grows with the square of the scale, so scale 2 gives four times the area.
        double scale = body.getEntityTransform().getCompleteTransform(null).getScale();
        synchronized (geometry)
        {
            return scale * scale * geometry.getGeometry().getValue(7, id);
        }
    }

    /** {area, signed volume} of the mesh placed by the transform. */
    static double[] measure(Solid mesh, HMatrix transform)
    {
        double[] m = new double[2];
        PAN_CtlPoint[] p = new PAN_CtlPoint[3];
        synchronized (mesh)
        {
            // Triangles are numbered from 1.
            for (int i = 1; i <= mesh.getShellCount(); i++)
            {
                mesh.fillPoints(i, p, null);
                for (int k = 0; k < 3; k++)
                    transform.transform(p[k], p[k]);
                PAN_CtlPoint n = new PAN_CtlPoint(p[1]).subtract(p[0]).cross(new PAN_CtlPoint(p[2]).subtract(p[0]));
                // Half the cross product's length is the triangle area. For (0,0,0), (1,0,0),
                // (0,1,0) it gives 0.5.
                m[0] += n.norm() / 2;
                // The triple product / 6 is the signed volume of the tetrahedron with the origin.
                // Corners (1,0,0), (0,1,0), (0,0,1) give 1/6. Over a closed mesh the sum does not
                // depend on the origin.
                m[1] += p[0].dot(p[1].cross(p[2])) / 6;
            }
        }
        return m;
    }
}
