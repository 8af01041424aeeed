package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;

import java.io.IOException;
import java.io.Serializable;

/**
 * Mesh face that carries the shape it belongs to (sphere, cylinder, cone, torus or plane) together
 * with the shape's center, axis and radius.
 */

class ShapedFace extends MeshEntity implements Serializable
{

  /**
   * Creates new shaped face with specified index.
   * 
   * @param topology
   *          owning topology
   * @param index
   *          face index
   */
  ShapedFace(MeshTopology topology, int index)
  {
    // Shape data starts unset until read() supplies it from the stream.
    super(topology, index);
    mesh = topology;
    pntCenter = null;
    vecAxis = null;
    rad = 0.0;
  }

  ShapedFace(MeshTopology topology, int index, int[] edges)
  {
    super(topology, index, edges);
    mesh = topology;
    pntCenter = null;
    vecAxis = null;
    rad = 0.0;
  }

  ShapedFace(MeshTopology topology, int index, int edge)
  {
    super(topology, index, edge);
    mesh = topology;
    pntCenter = null;
    vecAxis = null;
    rad = 0.0;
  }

  ShapedFace(MeshTopology topology, int index, int[] edges, int edge)
  {
    super(topology, index, edges, edge);
    mesh = topology;
    pntCenter = null;
    vecAxis = null;
    rad = 0.0;
  }

  /**
   * Gets shape type of the face: 0 (unknown), 4 (sphere), 5 (cylinder), 6 (cone), 7 (torus) or
   * 8 (plane).
   * 
   * @return face shape type
   */
  int getShapeType()
  {
    // Flags are checked in order 0x01, 0x02, 0x04, 0x08, 0x10, so if several bits are set the
    // first one wins; for example 0x03 gives 5, not 4.
    return (getFlags() & 0x01) != 0 ? 5 : (getFlags() & 0x02) != 0 ? 4
        : (getFlags() & 0x04) != 0 ? 6
            : (getFlags() & 0x08) != 0 ? 7
                : (getFlags() & 0x10) != 0 ? 8
                    : 0;
  }

  /**
   * Gets center point of the shape.
   * 
   * @return center point of the shape
   */
  PAN_CtlPoint getCenter()
  {
    return pntCenter;
  }

  /**
   * Sets center point of the shape; non-finite points are ignored.
   * 
   * @param pnt
   *          center point of the shape
   */
  void setCenter(PAN_CtlPoint pnt)
  {
    // Storing null instead of a non-finite point lets callers test for a missing center with a
    // single null check.
    pntCenter = MeshTopology.isPointFinite(pnt) ? pnt : null;
  }

  /**
   * Gets axis of a sphere, cylinder, cone, torus or a plane.
   * 
   * @return axis of a sphere, cylinder, cone, torus or a plane
   */
  PAN_CtlPoint getAxis()
  {
    return vecAxis;
  }

  /**
   * Sets axis of a sphere, cylinder, cone, torus or a plane; non-finite vectors are ignored.
   * 
   * @param vec
   *          axis of a sphere, cylinder, cone, torus or a plane
   */
  void setAxis(PAN_CtlPoint vec)
  {
    vecAxis = MeshTopology.isPointFinite(vec) ? vec : null;
  }

  /**
   * Gets radius of the shape.
   * 
   * @return radius of the shape
   */
  public double getRadius()
  {
    return rad;
  }

  /**
   * Sets radius of the shape; non-finite values are ignored.
   * 
   * @param rad
   *          radius of the shape
   */
  void setRadius(double rad)
  {
    if (MeshTopology.isValueFinite(rad))
      this.rad = rad;
  }

  // read shape data of the face
  void read(ConvertedInputStream data, byte version) throws IOException
  {

    PAN_CtlPoint pntCenter = null;
    PAN_CtlPoint vecAxis = null;
    double dVal;
    boolean isPointingOutward = false;

    super.read(data, version);

    int shapeType = getShapeType();
    String name = shapeType == 4 ? "sphere"
        : shapeType == 5 ? "cylinder" : shapeType == 6 ? "cone"
            : shapeType == 7 ? "torus" : shapeType == 8 ? "plane" : "face with unknown shape";

    if ((getFlags() & 0x200) != 0)
    {
      // Read center point of the shape
      pntCenter = new PAN_CtlPoint(data.readFloat(), data.readFloat(), data.readFloat());

      if (shapeType == 0)
      {
        Messages.debugMsg("Streaming error: Sent center for face with unknown shape");
      }
      else
      {
        setCenter(pntCenter);
      }
    }

    // Read axis of the shape
    if ((getFlags() & 0x400) != 0)
    {
      vecAxis = new PAN_CtlPoint(data.readFloat(), data.readFloat(), data.readFloat());

      if (shapeType == 0)
      {
        Messages.debugMsg("Streaming error: Sent axis for face with unknown shape");
      }
      else
      {
        setAxis(vecAxis);
        // For a cone the stored center moves by the axis vector; it is the same object already
        // passed to setCenter, so the stored center changes too.
        if (pntCenter != null && shapeType == 6)
        {
          pntCenter.translate(vecAxis);
        }
      }
    }

    // Read radius
    if ((getFlags() & 0x100) != 0)
    {
      dVal = data.readFloat();

      if (shapeType == 0)
        Messages.debugMsg("Streaming error: Sent radius for face with unknown shape");
      else if (shapeType == 7)
      {
        // Orientation specified by the sign of the radius
        isPointingOutward = dVal > 0.0;
        // For a torus the axis is rescaled to the major radius, so its length carries the major
        // radius. If the axis flag was not set, there is no axis to rescale.
        if (vecAxis == null)
          Messages.debugMsg("Missed to stream axis of " + name);
        else
          vecAxis.normalize().scale(isPointingOutward ? dVal : -dVal);
      }
      else if (dVal <= 0.0)
        Messages.debugMsg("Streamed " + name + " radius is not vaild: " + dVal);
      else if (shapeType == 4)
        setRadius(dVal);
      else
      {
        // A cone keeps the axis divided by the radius; a cylinder keeps a unit axis scaled to the
        // radius.
        if (vecAxis == null)
          Messages.debugMsg("Missed to stream axis of " + name);
        else if (shapeType == 6)
          vecAxis.scale(1.0 / dVal);
        else if (shapeType == 5)
          vecAxis.normalize().scale(dVal);
      }
    }

    if ((getFlags() & 0x800) != 0)
    {
      dVal = data.readFloat();

      if (shapeType != 7)
        Messages.debugMsg("Streaming error: Sent minor radius for " + name);
      else if (dVal <= 0.0)
        Messages.debugMsg("Streamed torus minor radius is not vaild: " + dVal);
      else
        setRadius(isPointingOutward ? dVal : -dVal);
    }
    else if ((getFlags() & 0x08) > 0)
      Messages.debugMsg("Missed to stream minor radius of torus");
  }

  private PAN_CtlPoint pntCenter;
  private PAN_CtlPoint vecAxis;
  private double rad;
  private final MeshTopology mesh;

}
