package com.melsanor.geom3d.mesh;

import com.melsanor.geom3d.EntityHandler;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.Solid;

/**
 * Entry point that creates the mesh implementations of this package.
 */
public class MeshFactory
{

  /**
   * Creates a new mesh.
   * 
   * @param type
   *          mesh type
   * @return new mesh
   */
  public Solid createMesh(int type)
  {
    // The second argument is fixed at 1 for every mesh created here.
    return new TriangleMesh(type, 1);
  }

  /**
   * Creates empty 3D point set.
   */
  public PlaneSlicer createPointSet(int type)
  {
    return new WireMesh(type);
  }

  /**
   * Creates mesh cache files manager
   */
  public EntityHandler createMeshCache(String path)
  {
    return new MeshCache(path);
  }

}
