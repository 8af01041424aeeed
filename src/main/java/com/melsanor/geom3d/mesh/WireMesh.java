package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.RayHit;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Tessellator;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

class WireMesh extends AbstractMesh implements PlaneSlicer,
        MeshStreamReader2 {
  public static final int SECTION_KEY = 0;

  /**
   * vector to store the vertex before add it to the mesh.
   */
  protected float[] vertexBuffer = new float[3];

  /* number of edges currently stored */
  private int edgeCount = 0;

  private int capacity2 = 0;

  /* vertex index pairs, two entries per edge */
  private int[] edgeData = null;

  private boolean initialized = true;

  public WireMesh(int step) {
    super(step);
  }

  public synchronized void clear() {
    reset();
  }

  public synchronized int getEdgeSize() {
    return edgeCount;
  }

  public synchronized Enumerator getItems() {
    // Edge ids start at 1, matching countEntities.
    return Util.succession(1, getEdgeSize());
  }

  /*
   * returns the 1-based vertex id of a local vertex of the edge (local: first = 0, second = 1)
   */
  public final int countEntities(int edge, int vertex) {
    // Only 0 and 1 are valid local indices; anything else logs an error and returns 0 instead of
    // an id.
    if ((vertex < 0) || (vertex > 1)) {
      Messages.error("Failed to get polygon vertex ID: Local vertex index out of range");
      return 0;
    } else {
      // Edges are 1-based and stored ids 0-based. For example, edge 3, vertex 1 reads edgeData[5]
      // and returns it plus 1.
      return getEdgeData()[vertex + ((edge - 1) * 2)] + 1;
    }
  }

  /*
   * Get both end points of the edge at a defined index: the first into c1 and
   * the second into c2.
   */
  public synchronized void splitEdge(int index, PAN_CtlPoint c1, PAN_CtlPoint c2) {
    getVertexPoint(index, 0, c1);
    getVertexPoint(index, 1, c2);
  }

  /*
   * get the vertex (local: 0,1) of the line
   */
  public final PAN_CtlPoint getVertexPoint(int index, int vertex, PAN_CtlPoint p) {
    return getPoint(countEntities(index, vertex), p);
  }

  /*
   * look up the key in the face attributes (index 0) or in the topology (other indices)
   */
  public int indexOf(Object key, int index) {
    if (index == 0) {
      FaceAttributes attr = getAttributes();
      return (attr != null) ? attr.indexOf(key, 0) : 0;
    } else {
      MeshTopology topo = getTopology2();
      return (topo != null) ? topo.getEdgeColor(key, index) : 0;
    }
  }

  /*
   * check if ray hit the wire mesh
   * @param rayOrg ray origin point
   * @param rayVec ray direction vector
   * @param rayTol ray tolerance
   * @param hits hit list (output)
   * @param elem Element context reference
   * @return true if hit
   */
  public synchronized boolean intersects(PAN_CtlPoint rayOrg,
    PAN_CtlPoint rayVec, double rayTol, Vector hits, ElementContext elem) {
    if((getPlacement()==null) || getPlacement().isUnread()) {
      Messages.error("Failed to perform wire ray tracing: Topology not available");
      return false;
    }
    // initialized stays true until the scratch points are set up, so initScratch runs only on the
    // first ray test.
    if (initialized) {
      initScratch();
      initialized = false;
    }
    return collectIntersections(rayOrg, rayVec, rayTol, hits, false);
  }

  /*
   * Builds a shaded section from the section loops of this wire mesh.
   * Returns null if this mesh is not a section or has no sections.
   */
  public final synchronized Solid intersectPlane(PAN_CtlPlane p,
    Tessellator tess) {
    FaceAttributes attr = getAttributes();
    Vector jumpPoints = (attr != null) ? (Vector) attr.getValue(FaceAttributes.SECTION_INDICES, 0) : null;

    if (null == jumpPoints) {
        Messages.error("GetShadedSection called on a mesh that is not a section.");
        return null;
    }
    // The index list holds one more entry than there are loops, so a single entry means no loops.
    if (0 == (jumpPoints.size() - 1)) {
        //this mesh has no sections.
        return (null);
    }
    Solid line = buildShadedSection(p, jumpPoints, tess);

    return (line);
  }

  private Solid buildShadedSection(PAN_CtlPlane p, Vector indices,
                     Tessellator tess) {
    //first get the jumpPoints (where the sections are)
    //the first jump index marks the start of the section list.
    if (null == indices) {
      Messages.error("Bad data given to getShadedSection.");
      return (null);
    }
    // Loop i covers topology edges from indices[i] up to, but not including, indices[i+1].
    int numLoops = indices.size() - 1;
    BitSet innerLoops = new BitSet(numLoops);
    BitSet badSections = new BitSet(numLoops);
    int numInnerLoops = 0;
    PAN_CtlPoint pnorm = p.getNormal(new PAN_CtlPoint());
    for (int i = 0; i < numLoops; i++) {
      // A loop whose sense cannot be found is marked bad and left out; loops whose bit in
      // innerLoops stays clear are the ones counted in numInnerLoops.
      if (!determineLoopOrientation( ( (Integer) indices.elementAt(i)).intValue(),
                  ( (Integer) indices.elementAt(i + 1)).intValue(), pnorm, innerLoops, i)) {
        badSections.set(i);
      } else if (innerLoops.get(i) == false) {
        numInnerLoops++;
      }
    }

    TriangleMesh line = new TriangleMesh(0, 1);
    line.addVertexPoint(computeRange((PAN_CtlRange)null));

    MeshTopology lineTopo = getTopology2();
    if (lineTopo == null) {
      Messages.error("No topology on section, cannot shade faces.");
      return (null);
    }
    //Allocate new topology for this mesh.
    int maxNumFaces =
        ((Integer) indices.elementAt(numLoops)).intValue() -
        ((Integer) indices.elementAt(0)).intValue();
    // maxNumFaces spans all loop edges; for example, indices {1, 5, 9} give 8.
    MeshTopology mt = new MeshTopology(line, maxNumFaces, numInnerLoops);
    line.setTopology(mt);
    //attached flag
    boolean attached = hasTopology();
    line.setAttached(attached);
    //Allocate topology capacity
    int triCapacity = 0;
    // Each edge with n vertex ids contributes n - 1 segments; line.getFlags() is then added on
    // top.
    for (int i = 1; i < ((Integer) indices.elementAt(numLoops)).intValue(); i++) {
      int secSize = lineTopo.getEdgeSegmentCount(i);
      triCapacity += (secSize - 1);
    }
    triCapacity += line.getFlags();
    line.setCapacity(triCapacity);
    line.ensureCapacity(triCapacity);

    //Iterate through loops and build structures for polygon tessellator.
    //outer + inner
    //store as Vector of 2D arrays
    //Fill this out based on whether this loop is a hole or outer boundary.
    Vector faceLoops = new Vector(); //vector of vector of vector of vertex id's
    Vector faceEdgeIds =
        new Vector(); //vector of vector of id's for tessellate()
    for (int i = 0; i < numLoops; i++) {
      if (innerLoops.get(i) == false && badSections.get(i) == false) {
        Vector loop = new Vector();
        Vector edgeIds = new Vector();
        Vector verts = new Vector();
        int start = ( (Integer) indices.elementAt(i)).intValue();
        int end = ( (Integer) indices.elementAt(i + 1)).intValue();
        // edgeIdArray holds the offset in verts where each edge starts, plus the total count as
        // its last entry.
        int[] edgeIdArray = new int[end - start + 1];
        collectLoopVertices(line, start, end, verts, edgeIdArray);

        //Add topological edges
        if (attached) {
          // Edge j runs from offset j-1 to offset j inclusive, sharing its end with the next
          // edge's start. Each edge's last vertex is not in verts, so the final edge closes on
          // verts[0]. For example, two edges of three ids give four verts and offsets {0, 2, 4},
          // and the last edge uses verts[2], verts[3], verts[0].
          for (int j = 1; j < edgeIdArray.length; j++) {
            int[] vertIds = new int[(edgeIdArray[j] - edgeIdArray[j-1]) + 1];
            for(int k = edgeIdArray[j-1]; k<=(edgeIdArray[j]); k++){
              if(j == edgeIdArray.length-1 && k==edgeIdArray[j]){
                //repeat first vertex
                vertIds[k-edgeIdArray[j-1]] = ( (Integer) verts.elementAt(0)).intValue();
              } else {
                vertIds[k-edgeIdArray[j-1]] = ((Integer) verts.elementAt(k)).intValue();
              }
            }
            int edgeId = mt.addEdge(vertIds);
            edgeIds.addElement(new Integer(edgeId));
          }
        }
        // The outer boundary goes first; each contained inner loop is appended after it as a hole.
        loop.addElement(verts);
        for (int j = 0; j < numLoops; j++) {
          if (innerLoops.get(j) == true && badSections.get(i) == false) {
            // An inner loop is attached to every outer loop that contains it.
            if (isInnerLoop( ( (Integer) indices.elementAt(j)).intValue(), ( (Integer) indices.elementAt(j + 1)).intValue(),
                            ( (Integer) indices.elementAt(i)).intValue(),
                            ( (Integer) indices.elementAt(i + 1)).intValue())) {
              Vector innerVerts = new Vector();
              int start2 = ((Integer) indices.elementAt(j)).intValue();
              int end2 = ((Integer) indices.elementAt(j + 1)).intValue();
              int[] edgeIdArray2 = new int[end2 - start2 + 1];
              collectLoopVertices(line, ( (Integer) indices.elementAt(j)).intValue(),
                                  ( (Integer) indices.elementAt(j + 1)).intValue(),
                                  innerVerts, edgeIdArray2);
              //Add topological edges
              if (attached) {
                for (int m = 1; m < edgeIdArray2.length; m++) {
                  int[] vertIds = new int[(edgeIdArray2[m] - edgeIdArray2[m-1]) + 1];
                  for(int k = edgeIdArray2[m-1]; k<=(edgeIdArray2[m]); k++){
                    if(m == edgeIdArray2.length-1 && k==edgeIdArray2[m]){
                      //repeat first vertex
                      vertIds[k-edgeIdArray2[m-1]] = ( (Integer) innerVerts.elementAt(0)).intValue();
                    } else {
                      vertIds[k-edgeIdArray2[m-1]] = ( (Integer) innerVerts.
                                                      elementAt(k)).intValue();
                    }
                  }
                  int edgeId = mt.addEdge(vertIds);
                  edgeIds.addElement(new Integer(edgeId));
                }
              }
              loop.addElement(innerVerts);
            }
          }
        }
        faceLoops.addElement(loop);
        faceEdgeIds.addElement(edgeIds);
      }
    }
    if (faceLoops.size() == 0) {
      Messages.error("Failed to tessellate loops for shaded sectioning.");
      return (null);
    }
    PolygonTessellator polyTess = new PolygonTessellator(line, tess);
    for (int i = 0; i < faceLoops.size(); i++) {
      Vector loop = (Vector) faceLoops.elementAt(i);
      // irl row 0 is the outer boundary, and later rows are the holes in the order collected.
      int[][] irl = new int[loop.size()][];
      for (int j = 0; j < irl.length; j++) {
        Vector vloop = (Vector) loop.elementAt(j);
        irl[j] = new int[vloop.size()];
        for (int k = 0; k < irl[j].length; k++) {
          irl[j][k] = ( (Integer) vloop.elementAt(k)).intValue();
        }
      }
      // A face id of 0 means tessellation failed.
      int fid = polyTess.tessellatePolygon(irl, pnorm);
      //don't return null here because other sections may be usable.
      if (fid == 0) {
        Messages.error("Poly-polygon tessellation failed in shaded sectioning.");
      } else {
        if (attached) {
          Vector edgeIdLoop = (Vector) faceEdgeIds.elementAt(i);
          int[] ids = new int[edgeIdLoop.size()];
          for (int j = 0; j < ids.length; j++) {
            Integer integer = (Integer) edgeIdLoop.elementAt(j);
            ids[j] = integer.intValue();
          }
          // The topology face is linked to the tessellated face only when its edges were recorded,
          // that is, when attached.
          int id2 = mt.addFace(ids, 0);
          polyTess.attachFace(fid,id2);
        }
      }
    }
    return line;
  }

  //Detects the sense of each section loop about the axis by sending a ray across
  //the loops and determining which edges are hit first and second.
  private boolean determineLoopOrientation(int start, int end, PAN_CtlPoint sectAxis,
                                           BitSet sectionLoopSenses, int index) {
    //1: Create a reasonable ray near an edge
    //2: Cast it out into the loops.
    //3: find the two nearest edges hit
    //4: Recreate the first edge and mark the loop by the turn direction about the axis
    PAN_CtlPoint midPnt = new PAN_CtlPoint();
    // The two nearest hits are tracked by ray parameter. 1000000.0 is the starting bound, so hits
    // farther along are ignored.
    int edge1Index = -1;
    double dist1 = 1000000.0;
    PAN_CtlPoint snapPnt1 = new PAN_CtlPoint();
    int edge2Index = -1;
    double dist2 = 1000000.0;
    PAN_CtlPoint snapPnt2 = new PAN_CtlPoint();
    int secIndex1 = -1;
    int secIndex2 = -1;
    MeshTopology lineTopo = getTopology2();
    if (lineTopo == null) {
      Messages.error("No topology in wire section, cannot shade faces.");
      return (false);
    }
    boolean testrayCreated = false;
    PAN_CtlPoint rayDir = new PAN_CtlPoint();
    PAN_CtlPoint rayOrg = new PAN_CtlPoint();
    //Create a reasonable ray near an edge which is not within 10 degrees of either edge direction.
    for (int ii = start; !testrayCreated && ii < end; ii++) {
      int[] vids = lineTopo.getEdgeVertexIds(ii);
      double length = 0;
      for (int jj = 0; jj < vids.length - 1; jj++) {
        // The ray origin is the midpoint of the first segment longer than 1e-12 in edge ii, and
        // scratch[1] keeps that segment's unit direction.
        rayOrg = getPoint(vids[jj], rayOrg);
        scratch[1] = getPoint(vids[jj + 1], scratch[1]);
        scratch[1].subtract(rayOrg); //scratch[1] is direction
        length = scratch[1].norm();
        if (!(length < 1e-12)) {
          scratch[1].scale(1 / length);
          rayOrg.translate(getPoint(vids[jj + 1], scratch[0]));
          rayOrg.scale(0.5); //midpoint to avoid joints in shape.
          break;
        }
      }
      // Target segments start at edge ii, so the origin's own segment comes first; it is rejected
      // by the zero-length ray check.
      for (int mm = ii; !testrayCreated && mm < end; mm++) {
        vids = lineTopo.getEdgeVertexIds(mm);
        for (int kk = 0; !testrayCreated && kk < vids.length - 1; kk++) {
          rayDir = getPoint(vids[kk], rayDir);
          scratch[2] = getPoint(vids[kk + 1], scratch[2]);
          scratch[2].subtract(rayDir); //scratch[2] is direction
          length = scratch[2].norm();
          if (!(length < 1e-12)) {
            rayDir.translate(getPoint(vids[kk + 1], scratch[0]));
            rayDir.scale(0.5); //midpoint to avoid joints in shape.
            rayDir.subtract(rayOrg); //point to point vector
            double rayLength = rayDir.norm();
            if (!(rayLength < 1e-12)) {
              //scratch[1] and scratch[2] are unit direction vectors
              scratch[2].scale(1 / length);
              rayDir.scale(1 / rayLength); //ray direction
              // 0.9848 is the cosine of 10 degrees. The ray must be at least that far off both
              // segment directions, so it crosses them instead of grazing them.
              if (Math.abs(scratch[1].dot(rayDir)) < .9848 &&
                  Math.abs(scratch[2].dot(rayDir)) < .9848) {
                testrayCreated = true;
                break;
              }
            }
          }
        }
        if (testrayCreated) {
          break;
        }
      }
      if (testrayCreated) {
        break;
      } //outer loop.  DO NOT TEST ii again.
    }
    if (!testrayCreated) {
      Messages.error(
          "Failed to create a reasonable ray in shaded section loop sense detection.");
      return (false);
    }
    //Cast it out into the lines so we know which edges to get normal from.
    //Find the first two edges hit
    double tolerance = 0.0;
    RayHit hit = new RayHit(0.0, null, 0);
    for (int ii = start; ii < end; ii++) {
      int[] vids = lineTopo.getEdgeVertexIds(ii);
      for (int jj = 0; jj < vids.length - 1; jj++) {
        // Segment endpoints live in scratch[5] and scratch[6] because intersectRay overwrites
        // scratch[0] to scratch[3].
        scratch[5] = getPoint(vids[jj], scratch[5]);
        scratch[6] = getPoint(vids[jj + 1], scratch[6]);
        scratch[6].subtract(scratch[5]);
        if (intersectRay(scratch[5], scratch[6],
                         rayOrg, rayDir, tolerance, hit)) {
          // A closer hit pushes the previous nearest into second place.
          if (hit.getRayParameter() < dist1) {
            dist2 = dist1;
            edge2Index = edge1Index;
            secIndex2 = secIndex1;
            snapPnt2.setPoint(snapPnt1);
            dist1 = hit.getRayParameter();
            edge1Index = ii;
            secIndex1 = jj;
            snapPnt1 = hit.fillSnapPoint(snapPnt1);
          } else
          if (hit.getRayParameter() < dist2) {
            dist2 = hit.getRayParameter();
            edge2Index = ii;
            secIndex2 = jj;
            snapPnt2 = hit.fillSnapPoint(snapPnt2);
          }
        }
      }
    }
    // Both hits are needed; a false return makes the caller mark the loop bad.
    if (edge1Index == -1 || edge2Index == -1) {
      Messages.error(
          "Ray-tracing failure in shaded section loop sense detection.");
      return (false);
    }
    // midPnt must be taken before snapPnt1 and snapPnt2 are reused as storage for dir1 and dir2
    // below.
    midPnt.setPoint(snapPnt2);
    midPnt.translate(snapPnt1);
    midPnt.scale(.5);
    int[] vids = lineTopo.getEdgeVertexIds(edge1Index);
    PAN_CtlPoint dir1 = getPoint(vids[secIndex1], snapPnt1);
    PAN_CtlPoint dir2;
    // If the hit segment is the last of its edge, its end vertex is the first vertex of the
    // following edge.
    if (secIndex1 + 1 < vids.length) {
       dir2 = getPoint(vids[secIndex1 + 1], snapPnt2);
    }
    else {
      int eidx;
      if (edge1Index < end) {
        eidx = edge1Index+1;
      }
      else {
        eidx = start;
      }
      vids = lineTopo.getEdgeVertexIds(eidx);
      dir2 = getPoint(vids[0], snapPnt2);
    }
    dir2.subtract(dir1); //dir2 now points along the first edge hit
    dir1.subtract(midPnt); //dir1 now points from midpnt to the edge start
    // A negative turn of (edge start minus midPnt) into the edge direction about the axis sets the
    // loop's bit.
    if (dir1.cross(dir2).dot(sectAxis) < 0) {
      sectionLoopSenses.set(index);
    }
    return (true);
  }

  //Collects all the loop vertices into a single vector of integers for reference later by the tessellator.
  private void collectLoopVertices(TriangleMesh line, int first, int last,
                                   Vector vertices, int[] indices) {
    MeshTopology lineTopo = getTopology2();
    if (lineTopo == null) {
      Messages.error("No topology in wire section, cannot shade faces.");
      return;
    }
    // Each edge's last vertex id is skipped because it repeats the next edge's first; indices[i -
    // first] records where edge i starts in vertices.
    for (int i = first; i < last; i++) {
      indices[i - first] = vertices.size();
      int[] vids = lineTopo.getEdgeVertexIds(i);
      for (int j = 0; j < vids.length - 1; j++) {
        // Returned ids are vertex ids of line, not of this mesh.
        int tvid = line.addVertexPoint(getPoint(vids[j], scratch[0]));
        vertices.addElement(new Integer(tvid));
      }
    }
    // The final entry is the total count, closing the last edge's offset range.
    indices[indices.length - 1] = vertices.size();
  }

  private boolean isInnerLoop(int first1, int last1, int first2, int last2) {
    //Cast a ray from the first point of loop 1 through the middle of the first edge of loop 2.
    //If the number of hits on loop 2 is odd, then loop 1 lies inside loop 2.
    MeshTopology lineTopo = getTopology2();
    if (lineTopo == null) {
      Messages.error("No topology in wire section, cannot shade faces.");
      return (false);
    }

    //Find the first point of loop 1.
    int[] vids = lineTopo.getEdgeVertexIds(first1);
    // A missing or empty edge logs an error and is treated as not inside.
    if (vids == null || vids.length == 0) {
      Messages.error(
          "Bad edge data in inner loop detection for shaded sectioning.");
      return (false);
    }
    // rayOrg and rayDir use scratch[5] and scratch[6], which intersectRay leaves untouched.
    PAN_CtlPoint rayOrg = scratch[5];
    rayOrg = getPoint(vids[0], rayOrg);
    //Get the middle of the first edge of loop 2.
    vids = lineTopo.getEdgeVertexIds(first2);
    if (vids == null || vids.length < 2) {
      Messages.error(
          "Bad edge data in inner loop detection for shaded sectioning.");
      return (false);
    }
    PAN_CtlPoint rayDir = scratch[6];
    rayDir = getPoint(vids[0], rayDir);
    rayDir.translate(getPoint(vids[1], scratch[0]));
    rayDir.scale(.5);
    rayDir.subtract(rayOrg);
    rayDir.normalize();
    PAN_CtlPoint p1 = new PAN_CtlPoint();
    PAN_CtlPoint p2 = new PAN_CtlPoint();
    double tolerance = 0.0;
    int hitCount = 0;
    RayHit hit = new RayHit(0.0, null, 0);
    for (int i0 = first2; i0 < last2; i0++) {
      vids = lineTopo.getEdgeVertexIds(i0);
      for (int j0 = 0; j0 < vids.length - 1; j0++) {
        p1 = getPoint(vids[j0], p1);
        p2 = getPoint(vids[j0 + 1], p2);
        p2.subtract(p1);
        if (intersectRay(p1, p2, rayOrg, rayDir, tolerance, hit)) {
          // Only hits ahead of the origin count toward the even-odd test.
          if (hit.getRayParameter() > 0) {
            hitCount++;
          } //ignore negative hits
        }
      }
    }
    return ( (hitCount % 2) == 1); //true if loop 1 lies inside loop 2
  }

  /**
   * Intersect ray with line segment between p1 and p2
   * @param p1 line segment start
   * @param p2 line segment vec
   * @param rayOrg ray origin
   * @param rayDir ray direction (assumed normalized)
   * @param tol ray tolerance
   * @param hit snap point (output)
   * @return true if hit
   */
  private boolean intersectRay(PAN_CtlPoint p1, PAN_CtlPoint p2,
                               PAN_CtlPoint rayOrg, PAN_CtlPoint rayDir, double tol, RayHit hit) {
    // p2 is the segment vector, not its end point.
    boolean hitRay = false;
    // scratch[0] to scratch[3] are working storage here and are overwritten on every call.
    for (int i = 0; i < 4; i++) {
      if (scratch[i] == null) {
        scratch[i] = new PAN_CtlPoint();
      }
    }
    double length = p2.norm();
    if (length < 1e-12) {
      //Handle degenerate line segments (treat as a point)
      //check if point is within tolerance on ray
      scratch[3].setPoint(p1);
      double rayParm = scratch[3].subtract(rayOrg).dot(rayDir);
      scratch[3].translate(rayOrg);
      scratch[2].setPoint(rayDir);
      scratch[1].setPoint(rayOrg);
      if (scratch[3].subtract(scratch[1].translate(scratch[2].scale(rayParm))).norm() <= tol) { //hit
        hit.setSnapPoint(p1);
        hit.setRayParameter(rayParm);
        hitRay = true;
      }
      return hitRay;
    }

    scratch[3].setPoint(p2);
    PAN_CtlPoint segDir = scratch[3];
    // segDir is scaled to unit length in place, so the along value below is in the segment's
    // length units.
    PAN_CtlPoint normal = segDir.scale(1 / segDir.norm()).cross(rayDir, scratch[2]);

    // A near-zero cross product means the segment is parallel to the ray.
    if (normal.norm() < 1.0e-9) { //line segment and ray are parallel to one another
      scratch[0].setPoint(p1);
      scratch[1].setPoint(rayDir);
      double rayParm = scratch[0].subtract(rayOrg).dot(scratch[1]);
      if (scratch[0].subtract(scratch[1].scale(rayParm)).norm() <= tol) {
        //ray and line segment intersect
        hit.setSnapPoint(rayOrg.translate(rayDir));
        hit.setRayParameter(rayParm);
        hitRay = true;
      }
    } else {
      //intersect the ray with the plane containing the segment and the common normal
      scratch[0].setPoint(p1);
      PAN_CtlPoint planeNormal = segDir.cross(normal, scratch[1]);
      double rayParm = scratch[0].subtract(rayOrg).dot(planeNormal) / rayDir.dot(planeNormal);
      scratch[0].setPoint(rayDir);
      PAN_CtlPoint vi = scratch[0].scale(rayParm).translate(rayOrg); // intersect point of ray and plane
      scratch[1].setPoint(vi);
      double missDist = normal.scale(scratch[1].subtract(p1).dot(normal)).norm();
      double hitTol = tol;
      // missDist is compared against at least 0.0001, even when tol is 0.0.
      if (tol < .0001) {
        hitTol = .0001;
      }
      if (missDist < hitTol) {
        //fractional location along segment (0 to seg length)
        double along = scratch[1].subtract(normal).dot(segDir);
        // Hits are accepted from -tol to length + tol along the segment, so the endpoints
        // themselves count.
        if (along > -tol && along < length + tol) {
          scratch[0].setPoint(rayOrg);
          scratch[1].setPoint(rayDir);
          hit.setSnapPoint(scratch[0].translate(scratch[1].scale(rayParm)));
          hit.setRayParameter(rayParm);
          hitRay = true;
        }
      }
    }
    return hitRay;
  }

  public int getNeighborCount(int key) {
    return key == MeshTopology.VERTEX_TYPE ? getFlags() : key ==
        MeshTopology.EDGE_TYPE ? getEdgeSize() : 0;
  }

  public synchronized int getCurveType(int i) {
    // Wires have no faces, so face queries log an error and return 0 or null.
    Messages.error("Wires have no faces");
    return 0;
  }

  public synchronized PAN_CtlPoint getStartVertex(int i, PAN_CtlPoint p) {
    Messages.error("Wires have no faces");
    return null;
  }

  public synchronized PAN_CtlPoint getEndVertex(int i, PAN_CtlPoint p) {
    Messages.error("Wires have no faces");
    return null;
  }

  public synchronized int getOrientation(int i) {
    Messages.error("Wires have no faces");
    return 0;
  }

  /*
   * read the restored mesh from input stream
   * @return true if success
   */
  public boolean read2(ConvertedInputStream str) throws MeshFormatException {
    MeshTopology topo = getTopology2();
    //Read mesh
    int oldPoints = getCapacity();
    // Vertices come first: getCapacity() points of three floats each.
    try {
      for (int vrt = 0; vrt < oldPoints; vrt++) {
        for (int i = 0; i < 3; i++) {
          vertexBuffer[i] = str.readFloat();
        }
        addVertex(vertexBuffer);
      }
    } catch (IOException e) {
      throw new MeshFormatException("Failed to restore wire vertices from the stream");
    }

    int[] vids = null;
    int end = 0, begin = 0;
    int vids_count = 0, vids_first = 0, num = 0;
    int oldSections = getCapacity2();
    try {
      // Each pass yields one edge. A 0 starts a new section and is followed by two nonzero 1-based
      // vertex ids; any other value is the next vertex, chained from the previous edge's end.
      for (int sct = 0; sct < oldSections; sct++) {
        begin = str.readInt();
        // a 0 starts a new section, followed by its first two vertex ids
        if (begin == 0) {
          if (((end = str.readInt()) == 0) || ((begin = str.readInt()) == 0))
            throw new MeshFormatException("Inconsistence in edge stream");
          // When a new section starts, edges num+1 to sct of the finished section become one
          // topology edge: the first vertex of each edge plus the end of the last. For example,
          // ints 0,4,5,6,0,7,8 give edges (4,5),(5,6),(7,8); at sct 2 the ids {4,5,6} are stored
          // and num becomes 2.
          if (sct > num) {
            vids = new int[sct - num + 1];
            vids_first = 0;
            do {
              num++;
              vids[vids_first++] = countEntities(num, 0);
            } while (num < sct);
            vids[vids_first] = countEntities(num, 1);
            topo.setEdge(vids_count++, vids);
            vids_first = 0;
          }
        }
        // Stream ids are 1-based; edgeData keeps them 0-based.
        appendEdge(end - 1, begin - 1);
        end = begin;
      }
    } catch (IOException e) {
      throw new MeshFormatException("Failed to restore wire edges from the stream");
    }
    // The last section is gathered after the loop in the same way; in the example above it gives
    // {7,8}.
    if (oldSections > 0) {
      vids = new int[oldSections - num + 1];
      vids_first = 0;
      do {
        num++;
        vids[vids_first++] = countEntities(num, 0);
      } while (num < oldSections);
      vids[vids_first] = countEntities(num, 1);
    }

    // The last section is set at the next index or added, depending on bits of getState().
    if ((getState() & 0xf0b) == 0)
      topo.setEdge(vids_count++, vids);
    else
      topo.addEdge(vids);
    setAttached(true);

    return true;
  }

  public void setPolygonAttributes(MeshStreamReader parser)
      throws IllegalArgumentException {
    throw new IllegalArgumentException("JVueWireMesh has no polygon attribute reader");
  }

  final int getCapacity2() {
    return capacity2;
  }

  final void setCapacity2(int l) {
    capacity2 = l;
  }

  final int getMaxEdgeCount() {
    return getEdgeData() == null ? 0 : getEdgeData().length / 2;
  }

  final void allocateEdges(int len) {
    // len must lie within 0 to capacity2, so setCapacity2 has to run before allocateEdges, as
    // readBody does.
    if ((len < 0) | (len > getCapacity2()))
      throw new ArrayIndexOutOfBoundsException(len);
    // Two ints per edge.
    setEdgeData(new int[len * 2]);
  }

  final void setEdgeCount(int len) {
    // The count may not exceed the allocated pair slots.
    if (len < 0 || len > getMaxEdgeCount())
      throw new ArrayIndexOutOfBoundsException(len);
    edgeCount = len;
  }

  final int appendEdge(int vertex, int gate) {
    // Returns the new edge count, which is also the 1-based id of the edge just added.
    int entity = getEdgeSize();
    try {
      getEdgeData()[entity * 2] = vertex;
      getEdgeData()[entity * 2 + 1] = gate;
      entity++;
      setEdgeCount(entity);
    } catch (NullPointerException e) {
      throw new ArrayIndexOutOfBoundsException(entity + 1);
    }
    return entity;
  }

  final int[] getEdgeData() {
    return edgeData;
  }

  final void setEdgeData(int[] d) {
    edgeData = d;
  }

  protected MeshStreamReader2 readFormat(ConvertedInputStream startReadObj) throws MeshFormatException {
    // This mesh reads its own body, so the reader is itself.
    return this;
  }

  protected void readBody(ConvertedInputStream str) throws MeshFormatException {
    try {
      // Vertex count, then edge count, are both read before any allocation.
      setCapacity(str.readInt());
      setCapacity2(str.readInt());
      allocate(getCapacity());
      allocateEdges(getCapacity2());
    } catch (IOException e) {
      throw new MeshFormatException("Failed to read mesh size");
    }
  }

  protected synchronized void reset() {
    super.reset();
    setEdgeCount(0);
    setCapacity2(0);
    setEdgeData(null);
  }

}
