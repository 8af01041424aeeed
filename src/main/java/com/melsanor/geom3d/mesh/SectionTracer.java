/*
 * Finds where a line, optionally widened by a radius, meets the triangles of a mesh, using the
 * mesh's uniform cell grid to limit which triangles are tested. prepare must succeed before trace;
 * it builds the grid and caches the division count, cell sizes and mesh bounds. trace clips the
 * line to those bounds and walks cells from the entry cell one unit along the dominant axis at a
 * time. It fills in cells skipped by diagonal moves and tests each triangle listed in every cell,
 * then tests the grid's triangles that span several cells. Scratch points and vectors are shared
 * fields reused by every call.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.RayHit;

import java.util.Vector;

/**
 * Trace a mesh intersection section. You trace one mesh and one intersecting ray
 * at a time.
 */
public class SectionTracer {
   private static final PAN_CtlPoint xAxis = new PAN_CtlPoint(1.0, 0.0, 0.0);
   private static final PAN_CtlPoint yAxis = new PAN_CtlPoint(0.0, 1.0, 0.0);
   private static final PAN_CtlPoint zAxis = new PAN_CtlPoint(0.0, 0.0, 1.0);
   /**
    * The cell walk stops once the collected hits, less hitCount, reach this count.
    */
   private static final int MAX_HITS = 0x3e8;
   private TriangleMesh mesh = null;
   private CellGrid grid = null;
   /**
    * Set only by a successful prepare. reset leaves it set, so trace then fails at its null mesh
    * check instead.
    */
   private boolean ready = false;
   /**
    * Cells per axis. Every axis is treated as running from 0 to resolution - 1.
    */
   private int resolution = 0;
   private double cellX = 0;
   private double cellY = 0;
   private double cellZ = 0;
   /**
    * Per-triangle flags set once a triangle index has been tested, so no triangle is tested twice
    * in one trace. trace clears it at the start.
    */
   private byte[] visited = null;

   private PAN_CtlPoint origin = null;
   private PAN_CtlPoint direction = null;
   private double radius = 0;

   private int maxEdges = 0;
   /**
    * Counts accepted hits whose point lies outside the box passed to intersectTriangle. The cap
    * check subtracts it, so those hits do not count toward MAX_HITS.
    */
   private int hitCount = 0;

   /**
    * Three-slot scratch arrays refilled per triangle. cellTriangles holds the vertex coordinates
    * from fillPoints, and projected holds their 2D drop for testTriangle.
    */
   private PAN_CtlPoint[] cellTriangles = new PAN_CtlPoint[3];
   private PAN_CtlPoint[] cellPoints = new PAN_CtlPoint[3];
   private PAN_CtlPoint[] projected = new PAN_CtlPoint[3];
   /**
    * Parameter interval from clipToBounds as entry then exit. collectCellsBetween also overwrites
    * it.
    */
   double[] tRange = new double[2];
   CellIndex startCell = new CellIndex();
   CellIndex endCell = new CellIndex();
   CellIndex scratchCell = new CellIndex();
   CellIndex scratchCell2 = new CellIndex();
   PAN_CtlPoint step = new PAN_CtlPoint();
   Vector pending = new Vector();
   PAN_CtlRange cellBounds = new PAN_CtlRange();
   Vector hitBuffer = new Vector();
   PAN_CtlPoint edge1 = new PAN_CtlPoint();
   PAN_CtlPoint edge2 = new PAN_CtlPoint();
   PAN_CtlPoint normal = new PAN_CtlPoint();
   PAN_CtlPoint projected2D = new PAN_CtlPoint();
   /**
    * One-element out parameters that testTriangle fills with the kind and number of the feature it
    * hit.
    */
   int[] edgeKind = new int[1];
   int[] edgeIndex = new int[1];
    PAN_CtlPoint edgeVector = new PAN_CtlPoint();
    PAN_CtlPoint toPoint = new PAN_CtlPoint();
    PAN_CtlPoint closest = new PAN_CtlPoint();
   PAN_CtlRange meshBounds = new PAN_CtlRange();

   /**
    * Create a new tracer object.
    *
    * @param mesh a 3d triangular mesh
    */
   public SectionTracer(TriangleMesh mesh) {
      this.mesh = mesh;
      // The scratch arrays are filled once here and reused for every triangle.
      for(int i = 0; i < 3; i++) {
         cellTriangles[i] = new PAN_CtlPoint();
         cellPoints[i] = new PAN_CtlPoint();
         projected[i] = new PAN_CtlPoint();
      }
   }

   /**
    * Throw away the mesh and grid.
    */
   public void reset() {
      // Drops the mesh and grid, so trace returns false until a new mesh is set.
      mesh = null;
      grid = null;
   }

   /**
    * Prepare all grid structures for hit-test operations.
    *
    * @return true if at least the grid structure was successfully created.
    */
   public synchronized boolean prepare() {
      // Returns early once prepared, so the grid is built only once per tracer.
      if (ready) {
         return true;
      }
      if (mesh == null) {
         ready = false;
         return false;
      }

      grid = mesh.getSubdivisionHelper();
      if (grid == null) {
         return false;
      }
      if (!grid.build()) {
         return false;
      }
      visited = new byte[mesh.getShellCount() + 1];
      if (visited == null) {
         return false;
      }
      // Caches the grid geometry that the walk and the cell boxes depend on.
      resolution = grid.getDivisions();
      cellX = grid.getCellWidth();
      cellY = grid.getCellHeight();
      cellZ = grid.getCellDepth();
      mesh.computeRange(meshBounds);

      ready = true;
      return true;
   }

   /**
    * Trace a ray with a volume specified by a swept sphere and return hits.
    * Hits are collected into a passed-in vector in no particular order. Each
    * vector element is a Double containing the t-value parameter of the ray
    * where the hit occurs. If the 'sectionEdges' parameter is passed in, a
    * RayHit describing the hit is added to it for each element added to the
    * hits vector.
    *
    * @param origin the origin of the line to trace
    * @param direction the direction of the line to trace
    * @param sphereRadius the radius of the sphere sweeping along the trace line
    * @param hits receives the ray parameters of the hits
    * @param sectionEdges receives the hit descriptions, or null
    * @return false if the tracer is not prepared or the arguments are not valid
    */
   public synchronized boolean trace(
      PAN_CtlPoint origin,
      PAN_CtlPoint direction,
      double sphereRadius,
      Vector hits,
      Vector sectionEdges) {
      // hits is required. Without it nothing is traced.
      if (hits == null)
         return false;
      // Hits are gathered in private vectors and copied out only at the end, so the caller's
      // vectors get nothing on any early return.
      Vector hitTs = new Vector();
      Vector edges = null;
      if (sectionEdges != null) {
         edges = new Vector();
      }
      if (!ready || mesh == null)
         return false;
      if ((origin == null) || (direction == null))
         return false;
      this.origin = origin;
      this.direction = direction;
      radius = sphereRadius;
      maxEdges = MAX_HITS;

      PAN_CtlRange meshRange = meshBounds;
      if (meshRange == null)
         return false;
      // A line that misses the mesh box returns true with no hits, unlike the false returned for
      // bad state or arguments.
      if (!clipToBounds(meshRange, tRange))
         return true;

      int shellCount = mesh.getShellCount() + 1;
      for (int i = 0; i < shellCount; i++) {
         visited[i] = 0;
      }

      hitCount = 0;
      int res = resolution;
      PAN_CtlPoint startPt = pointAt(tRange[0]);
      PAN_CtlPoint endPt = pointAt(tRange[1]);
      // Both clipped end points must map to grid cells, or trace fails.
      if (!grid.locateCell(startPt, startCell, true))
         return false;
      if (!grid.locateCell(endPt, endCell, true))
         return false;

      int cellX0 = startCell.x;
      int cellY0 = startCell.y;
      int cellZ0 = startCell.z;

      // Start position in cell units from the mesh's minimum corner; its floor is the current
      // cell. For example, startPt.x - min.x = 2.5 with cellX 1 gives 2.5, so cell 2.
      double incrementX = ((startPt.x - meshRange.min.x) / this.cellX);
      double incrementY = ((startPt.y - meshRange.min.y) / cellY);
      double incrementZ = ((startPt.z - meshRange.min.z) / cellZ);

      double tempX = 0;
      double tempY = 0;
      double tempZ = 0;
      int prevX = 0;
      int prevY = 0;
      int prevZ = 0;

      // Step one cell along the dominant axis per iteration.
      if (((Math.abs(this.direction.x / this.cellX)) >= (Math.abs(this.direction.y / cellY))) && ((Math.abs(this.direction.x / this.cellX)) >= (Math.abs(direction.z / cellZ)))) {
         tempX = 1.0;
         step.x = this.direction.x > 0.0 ? tempX : -tempX;
         step.y =
            step.x
            * (((this.direction.y / cellY)) / (this.direction.x / this.cellX));
         step.z =
            step.x
            * (((this.direction.z / cellZ)) / (this.direction.x / this.cellX));
      }
      else if (((Math.abs(this.direction.y / cellY)) >= (Math.abs(this.direction.x / this.cellX))) && ((Math.abs(this.direction.y / cellY)) >= (Math.abs(this.direction.z / cellZ)))) {
         tempY = 1.0;
         step.y = this.direction.y > 0.0 ? tempY : -tempY;
         step.x =
            step.y
            * (((this.direction.x / this.cellX)) / (this.direction.y / cellY));
         step.z =
            step.y
            * (((this.direction.z / cellZ)) / (this.direction.y / cellY));
      }
      else {
         tempZ = 1.0;
         step.z = this.direction.z > 0.0 ? tempZ : -tempZ;
         step.x =
            step.z
            * (((this.direction.x / this.cellX)) / (this.direction.z / cellZ));
         step.y =
            step.z
            * (((this.direction.y / cellY)) / (this.direction.z / cellZ));
      }
      int count = 0;
      // Caps the walk at resolution cubed cell visits, including filled-in cells, so a bad step
      // cannot loop forever.
      int maxCount = res * res * res;
      pending.removeAllElements();
      prevX = cellX0;
      prevY = cellY0;
      prevZ = cellZ0;
      // Walks while the current cell is inside the grid on all three axes.
      while ((cellX0 >= 0)
         && (cellX0 < res)
         && (cellY0 >= 0)
         && (cellY0 < res)
         && (cellZ0 >= 0)
         && (cellZ0 < res)) {
         collectCell(cellX0, cellY0, cellZ0, hitTs, edges);
         count++;

         // When the previous and current cells differ by two or more unit moves, the cells between
         // them that the line actually crosses are tested too.
         if (collectCellsBetween(cellX0, cellY0, cellZ0, prevX, prevY, prevZ, pending) == true) {
            for (int i = 0; i < pending.size(); i++) {
               count++;
               CellIndex ci = (CellIndex) pending.elementAt(i);
               collectCell(ci.x, ci.y, ci.z, hitTs, edges);
            }
            pending.removeAllElements();
         }

         // Stops the walk once the hit cap is reached.
         if ((hitTs.size() - hitCount) >= maxEdges)
            break;

         prevX = cellX0;
         prevY = cellY0;
         prevZ = cellZ0;
         incrementX += step.x;
         incrementY += step.y;
         incrementZ += step.z;

         // The floor of the running position gives the next cell on each axis.
         cellX0 = (int) Math.floor(incrementX);
         cellY0 = (int) Math.floor(incrementY);
         cellZ0 = (int) Math.floor(incrementZ);

         if (count > maxCount)
            break;
      }
      // The exit cell and any cells between it and the last walked cell are tested unless the cap
      // was reached. Cells the walk already tested give no new hits, because their triangles are
      // flagged as visited.
      if ((hitTs.size() - hitCount) < maxEdges) {
         collectCell(endCell.x, endCell.y, endCell.z, hitTs, edges);
         if (collectCellsBetween(endCell.x, endCell.y, endCell.z, prevX, prevY, prevZ, pending) == true) {
            for (int i = 0; i < pending.size(); i++) {
               count++;
               CellIndex ci = (CellIndex) pending.elementAt(i);
               collectCell(ci.x, ci.y, ci.z, hitTs, edges);
            }

            pending.removeAllElements();
         }
      }

      // Triangles the grid lists as spanning several cells are tested last, each against its own
      // bounds.
      intersectAll(hitTs, edges);

      for (int i = 0; i < hitTs.size(); i++) {

         hits.addElement(hitTs.elementAt(i));
      }

      if (sectionEdges != null) {

         // edges holds exactly one entry per hit, so the same position pairs a RayHit with its t
         // value.
         for (int i = 0; i < hitTs.size(); i++) {
            sectionEdges.addElement(edges.elementAt(i));
         }
      }
      return true;
   }

   /**
    * Starts from the full float range (about ±3.4e38) and narrows it by each axis slab. Entry
    * greater than exit means the line misses the box. For example, origin 0 with direction (1,0,0)
    * against a box spanning x 2 to 5 gives [2, 5] when the y and z slabs contain the origin.
    */
   private boolean clipToBounds(PAN_CtlRange bounds, double[] result) {
      result[0] = -3.402823466E38;
      result[1] = 3.402823466E38;
      clipPlane(bounds.min, bounds.max, xAxis, result);
      clipPlane(bounds.min, bounds.max, yAxis, result);
      clipPlane(bounds.min, bounds.max, zAxis, result);
      return result[0] <= result[1];
   }

   private boolean clipPlane(
      PAN_CtlPoint min,
      PAN_CtlPoint max,
      PAN_CtlPoint normal,
      double[] result) {
      // num is the direction's component along the axis. Near zero, the line runs parallel to the
      // slab.
      double num = normal.dot(this.direction);
      if (Math.abs(num) < 1.0e-12) {
         double temp1 = (min.linearCombination(1.0, origin, -1.0)).dot(normal);
         double temp2 = (max.linearCombination(1.0, origin, -1.0)).dot(normal);
         // In the parallel case both planes lie on the same side of the origin only when the
         // origin is outside the slab, and the interval is then forced empty.
         if (temp1 * temp2 > 0.0) {
            result[0] = 3.402823466E38;
            result[1] = -3.402823466E38;
            return false;
         } else
            return true;
      }

      // Otherwise the two plane crossings in t are ordered and intersected with the running
      // interval. For example, slab x 2 to 5, origin x 0 and direction x -1 give -2 and -5, so the
      // interval becomes [-5, -2].
      double temp1 =
         (min.linearCombination(1.0, origin, -1.0)).dot(normal) / num;
      double temp2 =
         (max.linearCombination(1.0, origin, -1.0)).dot(normal) / num;

      if (temp1 < temp2) {
         result[0] = Math.max(result[0], temp1);
         result[1] = Math.min(result[1], temp2);
      }
      else {
         result[0] = Math.max(result[0], temp2);
         result[1] = Math.min(result[1], temp1);
      }

      return true;
   }

   /**
    * Hits are reported to a hits Vector in no particular order.
    *
    */
   private boolean collectCell(int a, int b, int c, Vector hits, Vector edges) {
      // Looks up the triangle list for this cell. A null list means the cell has no triangles and
      // reports no intersection.
      int cellId = grid.toIndex(a, b, c);

      IntList tempIntList = grid.getCell(cellId);

      if (null == tempIntList) {
         return false;
      }

      PAN_CtlRange bounds = meshBounds;
      // Rebuilds this cell's box from the mesh minimum and the cell size. For example, a = 2 with
      // cellX 0.5 spans min.x + 1 to min.x + 1.5.
      cellBounds.min.x = bounds.min.x + a * cellX;
      cellBounds.min.y = bounds.min.y + b * cellY;
      cellBounds.min.z = bounds.min.z + c * cellZ;

      cellBounds.max.x = cellBounds.min.x + cellX;
      cellBounds.max.y = cellBounds.min.y + cellY;
      cellBounds.max.z = cellBounds.min.z + cellZ;

      boolean intersected = false;
      // parameter[0] stays -1 until a triangle records an accepted hit, and is reset after each
      // one so hits are not repeated.
      double[] parameter = new double[1];
      parameter[0] = -1.0;
      Vector bfr = null;
      if (edges != null) {
         bfr = hitBuffer;
         hitBuffer.removeAllElements();
      }

      for (int i = 0; i < tempIntList.size(); i++) {
         intersected |=
            intersectTriangle(
               tempIntList.get(i),
               cellBounds,
               parameter,
               bfr);

         // Only triangles hit at t >= 0 add entries. With edges, each buffered RayHit is paired
         // with its own copy of t.
         if (parameter[0] >= 0.0) {
            if (edges != null) {
               for (int j = 0; j < bfr.size(); j++) {
                  edges.addElement(bfr.elementAt(j));
                  hits.addElement(new Double(parameter[0]));
               }
               bfr.removeAllElements();
            }
            else {
               hits.addElement(new Double(parameter[0]));
            }
            parameter[0] = -1.0;
         }
      }
      return intersected;
   }

   private boolean intersectTriangle(
      int triNum,
      PAN_CtlRange bounds,
      double[] parameter,
      Vector edges) {
      // Each triangle is tested at most once per trace, and it is also flagged when rejected as
      // degenerate or parallel.
      if (visited[triNum] != 0) {
         return false;
      }

      mesh.fillPoints(triNum, cellTriangles, cellPoints);

      edge1.setPoint(
         cellTriangles[0].x - cellTriangles[1].x,
         cellTriangles[0].y - cellTriangles[1].y,
         cellTriangles[0].z - cellTriangles[1].z);

      edge2.setPoint(
         cellTriangles[0].x - cellTriangles[2].x,
         cellTriangles[0].y - cellTriangles[2].y,
         cellTriangles[0].z - cellTriangles[2].z);

      // normal is the cross product, not normalized, of the two edges from vertex 0. A length
      // under 1e-12 means the triangle has no area.
      edge1.cross(edge2, normal);
      if (normal.norm() < 1.0e-12) {

         visited[triNum] = 1;
         return false;
      }
      double fNumerator = normal.dot(direction);

      // Rejects a line nearly parallel to the triangle's plane, where the absolute value of normal
      // · direction is under 1e-12.
      if (((fNumerator < 1.0e-12) && (fNumerator >= 0.0))
         || ((fNumerator > -(1.0e-12)) && (fNumerator < 0.0))) {
         visited[triNum] = 1;
         return false;
      }

      // The line meets the plane at t = ((v0 - origin) · n) / (n · d). For example, the plane z =
      // 2 with origin at z 0 and d = (0, 0, 1) gives t = 2.
      double hitParameter =
         ((((cellTriangles[0].x - origin.x) * normal.x)
            + ((cellTriangles[0].y - origin.y) * normal.y)
            + ((cellTriangles[0].z - origin.z) * normal.z))
            / fNumerator);

      PAN_CtlPoint hitPoint = pointAt(hitParameter);
      boolean validHit = false;

      // validHit marks a hit point lying outside the passed box, and only such hits raise
      // hitCount.
      if (!bounds.contains(hitPoint)) {
         validHit = true;
      }
      visited[triNum] = 1;


      double dot = normal.dot(normal);
      dot = fNumerator * fNumerator / (normal.dot(normal) * direction.dot(direction));
      double fSweptRadius = radius * radius / dot;

      // Project onto the plane where the triangle has the largest extent.
      if ((Math.abs(normal.x) >= Math.abs(normal.y))
         && (Math.abs(normal.x) >= Math.abs(normal.z))) {
         projected2D.x = hitPoint.y;
         projected2D.y = hitPoint.z;
         for (int i = 0; i < 3; i++) {
            projected[i].x = cellTriangles[i].y;
            projected[i].y = cellTriangles[i].z;
         }
      }
      else if ((Math.abs(normal.y) >= Math.abs(normal.x))
         && (Math.abs(normal.y) >= Math.abs(normal.z))) {
         projected2D.x = hitPoint.x;
         projected2D.y = hitPoint.z;
         for (int i = 0; i < 3; i++) {
            projected[i].x = cellTriangles[i].x;
            projected[i].y = cellTriangles[i].z;
         }
      }
      else {
         projected2D.x = hitPoint.x;
         projected2D.y = hitPoint.y;
         for (int i = 0; i < 3; i++) {
            projected[i].x = cellTriangles[i].x;
            projected[i].y = cellTriangles[i].y;
         }
      }

      // The radius squared is the distance limit for vertex and edge proximity. With radius 0,
      // only exact vertex hits and the inside test remain.
      double testTmp = radius * radius;
      boolean isHit =
         testTriangle(projected2D, projected, testTmp, edgeKind, edgeIndex);

      // Only hits at t >= 0, ahead of the origin, are recorded.
      if (isHit && hitParameter >= 0.0) {
         if (validHit) {

            hitCount++;
         }
         parameter[0] = hitParameter;
         if (edges != null) {
            RayHit hit = new RayHit(hitParameter, hitPoint, triNum);
            edges.addElement(hit);

            // On an edge hit, edge i runs from vertex i to vertex (i + 1) mod 3, and the snap
            // point is the hit point projected onto that edge's line. For example, an edge from
            // (0,0,0) to (2,0,0) and a hit at (0.5,1,0) give fraction 0.25 and snap (0.5,0,0).
            if (edgeKind[0] == 8) {
               hit.setSubEntityId(mesh.getEdgeId(triNum, edgeIndex[0]));
               hit.setSubEntityType(8);
               int nextIdx;
               if (edgeIndex[0] < 2) {
                  nextIdx = edgeIndex[0] + 1;
               }
               else {
                  nextIdx = 0;
               }

               edgeVector.setPoint(
               cellTriangles[nextIdx].x - cellTriangles[edgeIndex[0]].x, cellTriangles[nextIdx].y - cellTriangles[edgeIndex[0]].y, cellTriangles[nextIdx].z - cellTriangles[edgeIndex[0]].z);
               double lengthSq = edgeVector.dot(edgeVector);

               // A zero-length edge has no direction to project onto, so the hit point itself is
               // used.
               if (lengthSq > 1.0e-12) {
                  toPoint.setPoint(
                  hitPoint.x - cellTriangles[edgeIndex[0]].x, hitPoint.y - cellTriangles[edgeIndex[0]].y, hitPoint.z - cellTriangles[edgeIndex[0]].z);
                  double fraction = toPoint.dot(edgeVector) / lengthSq;
                  closest.setPoint(
                  cellTriangles[edgeIndex[0]].x + edgeVector.x * fraction, cellTriangles[edgeIndex[0]].y + edgeVector.y * fraction, cellTriangles[edgeIndex[0]].z + edgeVector.z * fraction);
                  hit.setSnapPoint(closest);
               }
               else {
                  hit.setSnapPoint(hitPoint);
               }
            }
            else if (edgeKind[0] == 9) {
               // A vertex hit snaps to that vertex's coordinates.
               hit.setSubEntityId(mesh.getPolygonVertexId(triNum, edgeIndex[0]));
               hit.setSubEntityType(9);

               hit.setSnapPoint(cellTriangles[edgeIndex[0]]);
            }

            else {
               // An inside hit refers to the triangle itself and snaps to the hit point.
               hit.setSubEntityId(triNum);
               hit.setSubEntityType(7);
               hit.setSnapPoint(hitPoint);
            }
         }
      }

      return isHit;
   }

   /**
    * Returns origin + t * direction as a new point on each call.
    */
   private PAN_CtlPoint pointAt(double parameter) {
      return new PAN_CtlPoint(
         origin.x + direction.x * parameter,
         origin.y + direction.y * parameter,
         origin.z + direction.z * parameter);
   }

   /**
    * Tests a projected point against a projected triangle. Sets edgeKind to 9
    * when near a vertex, 8 when near an edge and 7 when inside the triangle.
    */
   private boolean testTriangle(
      PAN_CtlPoint point,
      PAN_CtlPoint[] triangle,
      double swept,
      int[] edgeKind,
      int[] edgeIndex) {

      // Checks run in this order: vertex 0, vertex 1, edge 0-1, vertex 2, edge 1-2, edge 2-0. The
      // first one within range wins.
      for (int i = 0; i < 3; i++) {
         PAN_CtlPoint vec;

         if (i == 0) {
            vec = point.linearCombination(1.0, triangle[i], -1.0);

            if (vec.dot(vec) <= swept) {
               edgeKind[0] = 9;
               edgeIndex[0] = i;

               return true;
            }
         }

         if (i < 2) {
            vec = point.linearCombination(1.0, triangle[i + 1], -1.0);

            if (vec.dot(vec) <= swept) {
               edgeKind[0] = 9;
               edgeIndex[0] = i + 1;

               return true;
            }
         }

         int next;
         if (i < 2) {
            next = i + 1;
         }
         else {
            next = 0;
         }

         PAN_CtlPoint ray = triangle[next].linearCombination(1.0, triangle[i], -1.0);
         double parameter = ray.dot(ray);

         // Skips an edge with no length.
         if (parameter < 1e-12) {

            continue;
         }

         // Projects the point onto the edge as a fraction of its length. Outside 0 to 1 the
         // nearest point is an end vertex, which was already checked above.
         parameter = point.linearCombination(1.0, triangle[i], -1.0).dot(ray) / parameter;

         if ((parameter < 0) || (parameter > 1)) {
            continue;
         }

         PAN_CtlPoint nearPoint = triangle[i].linearCombination(1.0, ray, parameter);

         if (nearPoint.linearCombination(1.0, point, -1.0).dot(
            nearPoint.linearCombination(1.0, point, -1.0)) < swept) {

            edgeKind[0] = 8;
            edgeIndex[0] = i;

            return true;
         }
      }
      // Falls back to counting crossings of a ray running from the point in +y; an odd count means
      // the point is inside.
      int i;
      int nLeftCrossings = 0;
      for (i = 0; i < 3; i++) {
         int nNext;
         nNext = i < 2 ? i + 1 : 0;

         // A vertex at nearly the same x and at or above the point is counted once here, and i++
         // skips the edge that starts at that vertex. When that vertex is vertex 0, it adds
         // nothing.
         if (((((triangle[nNext].x - point.x) < 1.0e-12)
            && ((triangle[nNext].x - point.x) >= 0.0))
            || (((triangle[nNext].x - point.x) > -1.0e-12)
               && ((triangle[nNext].x - point.x) < 0.0)))
            && (triangle[nNext].y >= point.y)) {
            if (nNext != 0) {
               nLeftCrossings++;
            }
            i++;
         }
         else {
            nLeftCrossings += crossesEdge2D(triangle[i], triangle[nNext], point) ? 1 : 0;
         }
      }

      if (nLeftCrossings % 2 != 0) {
         edgeKind[0] = 7;

         return true;
      }
      else {
         return false;
      }
   }

   private boolean crossesEdge2D(
      PAN_CtlPoint p1,
      PAN_CtlPoint p2,
      PAN_CtlPoint point) {
      // Near-vertical edges never count. Otherwise the edge counts when point.x lies within its x
      // span and the edge's y at that x is at or above the point. For example, edge (0,0)-(2,2)
      // and point (1,0.5) give y 1, so it counts.
      if ((((p1.x - p2.x) < 1.0e-12) && ((p1.x - p2.x) >= 0.0))
         || (((p1.x - p2.x) > -1.0e-12) && ((p1.x - p2.x) < 0.0))) {
         return false;
      }

      if (((point.x < Math.min(p1.x, p2.x)) || (point.x > Math.max(p1.x, p2.x)))) {
         return false;
      }

      if ((p1.y + ((p2.y - p1.y) * (point.x - p1.x) / (p2.x - p1.x))) < point.y) {
         return false;
      }

      return true;
   }

   private boolean collectCellsBetween(
      int curr_cell_x,
      int curr_cell_y,
      int curr_cell_z,
      int next_cell_x,
      int next_cell_y,
      int next_cell_z,
      Vector cellsBetween) {
      // Moves of one unit, where the axis differences sum to less than 2, need no filling. For
      // example, from (3,4,5) to (4,5,5) the sum is 2, so the 2 other cells in the 2x2x1 box
      // become candidates.
      if (((Math.abs(curr_cell_x - next_cell_x)
         + (Math.abs(curr_cell_y - next_cell_y))
         + (Math.abs(curr_cell_z - next_cell_z))) < 2)) {
         return false;
      }
      int minX, minY, minZ;
      int maxX, maxY, maxZ;

      if (curr_cell_x < next_cell_x) {
         minX = curr_cell_x;
         maxX = next_cell_x;
      }
      else {
         minX = next_cell_x;
         maxX = curr_cell_x;
      }
      if (curr_cell_y < next_cell_y) {
         minY = curr_cell_y;
         maxY = next_cell_y;
      }
      else {
         minY = next_cell_y;
         maxY = curr_cell_y;
      }
      if (curr_cell_z < next_cell_z) {
         minZ = curr_cell_z;
         maxZ = next_cell_z;
      }
      else {
         minZ = next_cell_z;
         maxZ = curr_cell_z;
      }

      PAN_CtlRange bounds;
      bounds = meshBounds;

      for (int i = minX; i <= maxX; i++) {
         for (int j = minY; j <= maxY; j++) {
            for (int k = minZ; k <= maxZ; k++) {
               // The two end cells are skipped, since the walk tests them itself.
               if (((i == curr_cell_x)
                  && (j == curr_cell_y)
                  && (k == curr_cell_z))
                  || ((i == next_cell_x) && (j == next_cell_y) && (k == next_cell_z))) {
                  continue;
               }

               cellBounds.min.x = bounds.min.x + i * cellX;
               cellBounds.min.y = bounds.min.y + j * cellY;
               cellBounds.min.z = bounds.min.z + k * cellZ;

               cellBounds.max.x = cellBounds.min.x + cellX;
               cellBounds.max.y = cellBounds.min.y + cellY;
               cellBounds.max.z = cellBounds.min.z + cellZ;

               // A cell is kept only if the line's slab clip against it is non-empty. This
               // overwrites tRange.
               if (clipToBounds(cellBounds, tRange) == true) {
                  cellsBetween.addElement(new CellIndex(i, j, k));
               }

            }

         }

      }

      if (cellsBetween.size() > 0) {
         return true;
      }
      else {
         return false;
      }
   }

   private boolean intersectAll(Vector hits, Vector edges) {


      boolean intersected = false;
      PAN_CtlRange triangleBounds = new PAN_CtlRange();
      Vector bfr = null;
      if (edges != null) {
         bfr = hitBuffer;
         hitBuffer.removeAllElements();
      }

      double[] parameter = new double[1];
      parameter[0] = -1.0;

      // The grid keeps triangles that span several cells in a separate list. A null list means
      // none and returns true.
      Vector multiCellTriangles = grid.getMultiCellIds();
      if (multiCellTriangles == null) {
         return true;
      }

      for (int i = 0; i < multiCellTriangles.size(); i++) {
         int triNum = ((Integer) multiCellTriangles.elementAt(i)).intValue();
         // Each triangle is tested against its own bounding box, so validHit is set only when the
         // hit point lies outside that box.
         mesh.computePolygonBounds(triNum, triangleBounds);
         intersected |=
            intersectTriangle(
               triNum,
               triangleBounds,
               parameter,
               bfr);

         if (parameter[0] >= 0.0) {
            if (edges != null) {
               for (int j = 0; j < bfr.size(); j++) {
                  edges.addElement(bfr.elementAt(j));
                  hits.addElement(new Double(parameter[0]));
               }
               bfr.removeAllElements();
            }
            else {
               hits.addElement(new Double(parameter[0]));
            }

            parameter[0] = -1.0;
         }

      }

      return intersected;
   }
}
