/*
 * Static entry point that forwards each request to one of two shared factories: meshes, point sets
 * and named entity handlers come from the mesh factory, and surfaces built from an attribute table
 * come from the PMI factory.
 */
package com.melsanor.geom3d;

import com.melsanor.geom3d.mesh.MeshFactory;
import com.melsanor.geom3d.pmi.PmiFactory;

import java.util.Hashtable;

public class GeomFactory {

    /**
     * Created once at class load and shared by all callers.
     */
    private static MeshFactory meshFactory = new MeshFactory();
    private static PmiFactory pmiFactory = new PmiFactory();

    public static Solid createSolid( int type ) {
        return meshFactory.createMesh( type );
    }

    public static PlaneSlicer createElement( int type ) {
        return meshFactory.createPointSet( type );
    }

    public static MeshSurface createPmi( int type, Hashtable attrTable ) {
        return pmiFactory.create( type, attrTable );
    }

    public static EntityHandler lookupByName( String name ) {
        return meshFactory.createMeshCache( name );
    }
}
