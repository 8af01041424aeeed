package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.util.Messages;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MeshSectionPerformer {
  /** Enabled flag **/
	static final boolean enabled = true;
  /** Buffer for distances of 3 vertices from section plane **/
  private double vertexDistances[] = new double[3];
  /** Intermediate points **/
  private PAN_CtlPoint tempPoints[] = new PAN_CtlPoint[10];
  /** Temporarily used range **/
  private PAN_CtlRange tempRange = new PAN_CtlRange();
  
  /** Growing for section data **/
  private int growStep = 0;

  /** Mesh to section **/
  private TriangleMesh mesh = null;
  /** Mesh topology **/
  private MeshTopology topology = null;
  /** Subdivision helper for the mesh **/
  private CellGrid grid = null;
  /** Bounding box, used for section possibility and size-dependent tolerance **/
  private PAN_CtlRange meshBounds = null;
  /** Initialization flag **/
  private boolean initialized = false;
  
  /** Section vertices **/
  private int vertexCount=0;
  private int vertexCapacity = 0;
  private float vertices[]=null;
  
  /** Section edges of loops **/
  private int edgeCount = 0;	
  private int openEdgeCount = 0;
  private int edgeCapacity = 0;
  private int edgeIndices[] = null;
  /** Section loops **/
  private Vector loops = null;
  /** Array for visited edges **/
  private BitSet visited = null;

  /** Vertex tolerance : relative to the mesh bounding box **/
  private double zeroTolerance = 0.0;
  /** Edge tolerance : relative to the approximated box size **/
  private double edgeTolerance = 0.0;
  /** Joining tolerance : relative to the bounding box diagonal **/
  final static double joinTolerance = 1.0E-3;

  /**
   * Creates a mesh section performer with the specified owner mesh.
   * @param owner the owner mesh
   * @exception IllegalArgumentException Unable to create section performer: invalid owner mesh
   * @see #initialize
   */
  MeshSectionPerformer(TriangleMesh owner) throws IllegalArgumentException {
    if ( owner == null)
      throw new IllegalArgumentException( "Unable to create section performer: invalid owner mesh");
    // Assign the owner mesh
    this.mesh = owner;
    
    // Create the loops container
    this.loops = new Vector();
    
    // Cache the mesh topology to access open edges faster
    this.topology = (!owner.hasTopology()) ? null : owner.getTopology2();
  } // end MeshSectionPerformer

  /**
   * Creates a mesh section performer with the specified owner mesh.
   * Execute initialization if requested.
   * @param owner the owner mesh
   * @param init true to initialize the process
   * @exception IllegalArgumentException Unable to create section performer: invalid owner mesh
   * @see #initialize
   */
  MeshSectionPerformer(TriangleMesh owner, boolean init) throws IllegalArgumentException {
  	this(owner);
    if (init) initialize();    
  } // end MeshSectionPerformer
  
  /** 
   * Initializes the performer.
   */
  boolean initialize() {
		// Runs once. Later calls return true without rebuilding, so bounds, grid and tolerances
		// stay fixed after the first success, even if the mesh changes.
		if (isInitialized()) return true;
    // Compute mesh bounds and edges subdivision grid
    this.meshBounds = getMesh().computeRange(this.meshBounds);
    if (this.meshBounds == null) {Messages.debugMsg("Failed to compute mesh bounding box"); return false; }
    this.meshBounds.normalize();
    
    // Set the section data growing step
	  this.growStep = ((int)(Math.pow(getMesh().getEdgeCount(), (double)2/(double)3)))*3/2;

    // Build the subdivision grid of the mesh
    grid = mesh.getSubdivisionHelper();
    if ((grid == null) || !grid.build()) return false;

    // Initialize the visited array
    this.visited = new BitSet(mesh.getShellCount());
    if (this.visited == null) return false;
    
    // Set zero and edge tolerance values
    double diag = getMeshBounds().getRadius();
    // A vertex is treated as lying on the plane when its distance is within 1e-12 of the bounds
    // radius.
    this.zeroTolerance = diag*1.0E-12;
    this.edgeTolerance = diag/grid.getDivisions();
    
    this.initialized = true;
    
    return true;
  } // end initialize

  /**
   * Answers true for initialized process.
   */
  boolean isInitialized() {
  	return this.initialized;
  } // end isInitialized

  /** 
   * Computes section at the specified plane.
   * @param plane the section plane
   * @return the resulting wire, or null on failure including non intersection
   * @see #initialize
   */
  PlaneSlicer computeSection(PAN_CtlPlane plane) {
    // Validate parameter and state of the process
    if ((plane == null) || !plane.isInited()) return null;
    // Initialization is tried on every call, so a performer that failed before gets another try
    // here.
    if (!initialize()) { Messages.error("Failed to initialize section edges processing"); return null; }

    // Reset before building loops
    reset();
    
    // Clear visited flags
    for (int i=0; i<getMesh().getShellCount(); i++)
      this.visited.clear(i);
    
    // Test the plane against the mesh bounding box
    if (!intersectsBox(getMeshBounds(), plane)) return null;
    
    // Build loops of the section edges
    if (!buildLoops(plane)) {
      Messages.error("Failed to perform mesh section edges");
      reset();
      return null;
    } // end if

    // Create the resulting wire mesh
    return buildResult(plane);
  } // end computeSection

  /**
   * Disposes any used memory.
   */
  void dispose() {  
    reset();
    
    this.mesh = null;
    this.grid = null;
  } // end dispose
  
  /**
   * Answers owner mesh.
   */
  private TriangleMesh getMesh() {
    return this.mesh;  
  } // end getMesh
  
  /**
   * Answers owner mesh topology.
   */
  private MeshTopology getTopology() {
    return this.topology;
  } // end getTopology

  /**
   * Answers mesh bounding box.
   */
  private PAN_CtlRange getMeshBounds() {
  	return this.meshBounds;
  } // end getMeshBounds

  /**
   * Create loops of section model edges stored at loops data structure.
   */
  private boolean buildLoops(PAN_CtlPlane plane) {
    Hashtable loopEnds = new Hashtable();
    Hashtable visitedEdges = new Hashtable();
    
    // Traverse the cells intersecting the plane
    if (!traverseCells(plane, loopEnds, visitedEdges)) return false;
    
    // Process multi-cell edges
    Vector multiEdges = grid.getMultiCellIds();
    if (multiEdges != null) {
      Enumeration multiEdgesEnum = multiEdges.elements();
      while (multiEdgesEnum.hasMoreElements()) {
        Integer edgeId = (Integer)multiEdgesEnum.nextElement();
        if (!processEdge(edgeId.intValue(), plane, loopEnds, visitedEdges)) return false;
      } // end while
    } // end if

    // Close found loops
    closeLoops(loopEnds, MeshSectionPerformer.joinTolerance);

    // Assign non closed loops to section loops
    Enumeration loopsEnum = loopEnds.keys();
    while (loopsEnum.hasMoreElements()) {
      EdgeLoop loop = (EdgeLoop)loopEnds.remove(loopsEnum.nextElement());
      // Only loops with neither end still in the table are closed. Removing each loop under the
      // enumerated key leaves its other key in place, so loops still listed under an open end are
      // skipped.
      if ((loopEnds.get(new Long(loop.getKey(0))) == null) && (loopEnds.get(new Long(loop.getKey(1))) == null))
        if (loop.close(false, 0))
          loops.addElement(loop);
    } // end while
    
    // Split self-intersecting and non-simple loops
    splitLoops(); 
    
    // Success
    return true;
  } // end buildLoops

  /**
   * Traverses the grid cells touched by the plane.
   */
  private boolean traverseCells(PAN_CtlPlane plane, Hashtable loopEnds, Hashtable visitedEdges) {
    // Find the primary section plane axis
    PAN_CtlPoint normal = plane.getNormal();
    double planeSize[] = { Math.abs(normal.x*getMeshBounds().width()), Math.abs(normal.y*getMeshBounds().height()), Math.abs(normal.z*getMeshBounds().depth()) };
    int axis1, axis2, axis3;
    // The primary axis is the one along which the plane's normal, scaled by the box extent, is
    // largest. On ties it falls back to axis 2.
    axis1 = (planeSize[0] > planeSize[1]) && (planeSize[0] > planeSize[2]) ? 0 : ((planeSize[1] > planeSize[0]) && (planeSize[1] > planeSize[2]) ? 1 : 2);
    
    // Thickness of the search interval
    planeSize[axis1] /= grid.getDivisions();

    // Find the secondary section plane axis
    axis2 = planeSize[(axis1+1)%3] > planeSize[(axis1+2)%3] ? (axis1+1)%3 : (axis1+2)%3;
    // The three axis indices add up to 0+1+2 = 3, so this gives the remaining axis.
    axis3 = 3-axis1-axis2;
    
    // Re-init thickness tolerances
    planeSize[0] = getMeshBounds().getWidth()/grid.getDivisions();
    planeSize[1] = getMeshBounds().getHeight()/grid.getDivisions();
    planeSize[2] = getMeshBounds().getDepth()/grid.getDivisions();
    
    // Examine all cells in the plane
    PAN_CtlPoint min = new PAN_CtlPoint(getMeshBounds().min);
    PAN_CtlPoint max = new PAN_CtlPoint(getMeshBounds().max);
    PAN_CtlPoint min2 = new PAN_CtlPoint();
    PAN_CtlPoint max2 = new PAN_CtlPoint();
    int cell[][] = new int[3][2];
    
    // Compute range for the primary axis
    if (!computeCellRange(plane, min, max, axis1, cell[0])) return false;
    
    // Cell coordinates indexed by axis
    int cellIds[] = { 0, 0, 0 };
    
    // Loop the primary axis
    double base1 = min.coord(axis1);
    for (cellIds[axis1]=cell[0][0]; cellIds[axis1]<cell[0][1]; cellIds[axis1]++) {
      min.set(axis1, base1);
      max.set(axis1, (base1 += planeSize[axis1]));
      
      // Compute range for the secondary axis
      if (!computeCellRange(plane, min, max, axis2, cell[1])) return false;
      
      // Loop the secondary axis
      min2.setPoint(min);
      max2.setPoint(max);
      double base2 = min.coord(axis2);
      for (cellIds[axis2]=cell[1][0]; cellIds[axis2]<cell[1][1]; cellIds[axis2]++) {
        min2.set(axis2, base2);
        max2.set(axis2, (base2 += planeSize[axis2]));
        
        // Compute range for the third axis
        if (!computeCellRange(plane, min2, max2, axis3, cell[2])) return false;
        for (cellIds[axis3]=cell[2][0]; cellIds[axis3]<cell[2][1]; cellIds[axis3]++)
          if (!processCellEdges(grid.toIndexFromCoords(cellIds), plane, loopEnds, visitedEdges))
            return false;
      } // end for
    } // end for

    // Success
    return true;
  } // end traverseCells

  /**
   * Computes intersection interval of the plane of width max.coord(axis)-min.coord(axis)
   * and a parallel axes plane. Compute next interval in min and max.
   */
  private boolean computeCellRange(PAN_CtlPlane plane, PAN_CtlPoint min, PAN_CtlPoint max, int axis, int range[]) {
    // Compute the limit depending on the orientation of max coordinate
    PAN_CtlPoint normal = tempPoints[0] = plane.getNormal(tempPoints[0]);
    double planeBase = -normal.coord(axis);
    
    // Plane parallel to the axis: the whole range is crossed
    if (Math.abs(planeBase) < 1.0E-9) {
      range[0] = 0;
      range[1] = grid.getDivisions();
      return true;
    } // end if
    
    // Determine intersecting boundary sides
    int axis1 = (axis+1)%3;
    int axis2 = (axis+2)%3;
    // Picks the slab corner that gives the smallest plane coordinate on this axis. The opposite
    // corner below gives the largest.
    boolean up1 = planeBase*normal.coord(axis1) > 0.0;
    boolean up2 = planeBase*normal.coord(axis2) > 0.0;

    // Compute min interval bound
    double minimum = getMeshBounds().min.coord(axis);    
    double maximum = getMeshBounds().max.coord(axis);
    double cellSize = (maximum-minimum)/grid.getDivisions();
    PAN_CtlPoint limit = tempPoints[0];
    limit.set(axis, 0.0);
    limit.set(axis1, up1 ? min.coord(axis1) : max.coord(axis1));
    limit.set(axis2, up2 ? min.coord(axis2) : max.coord(axis2));
    
    // Extract the intersection range
    double upper, lower = plane.relativePosition(limit)/planeBase;
    if (lower > maximum) {
      Messages.debugMsg("Failed to get intersection bounds!");
      return false;
    } // end if
    // The lower bound is clamped at 0, and the upper at divisions, which is exclusive (hence the
    // +1).
    range[0] = (int)Math.floor((lower-minimum)/cellSize);
    if (range[0] < 0)  range[0] = 0;
    min.set(axis, minimum+cellSize*range[0]);
    
    // Compute max interval bound
    limit.set(axis1, up1 ? max.coord(axis1) : min.coord(axis1));
    limit.set(axis2, up2 ? max.coord(axis2) : min.coord(axis2));
    upper = plane.relativePosition(limit)/planeBase;

    // No valid interval within the bounds
    if (upper < minimum || upper < lower) {
      Messages.debugMsg("Failed to get intersection bounds!");
      return false;
    } // end if

    // Extract the interval range
    range[1] = (int)Math.floor((upper-minimum)/cellSize) + 1;
    if (range[1] >= grid.getDivisions()) range[1] = grid.getDivisions();
    max.set(axis, minimum+cellSize*range[1]);

    // Success
    return true;
  } // end computeCellRange
  
  /**
   * Processes edges stored at grid cell with the specified index.
   */
  private boolean processCellEdges(int cellIndex, PAN_CtlPlane plane, Hashtable loopEnds, Hashtable visitedEdges) {
    IntList cellEdges = grid.getCell(cellIndex);
    int edgeCount = cellEdges == null ? 0 : cellEdges.size();
    
    // Process the cell edges
    for (int edge=0; edge<edgeCount; edge++) {
      int modelEdge = cellEdges.get(edge);
      
      // Visited edge
      if (visited.get(modelEdge-1)) continue;
      visited.set(modelEdge-1);
      
      if (!processEdge(modelEdge, plane, loopEnds, visitedEdges)) return false;
    } // end for

    return true;
  } // end processCellEdges

  /**
   * Add intersecting section edge. Clear result ends of edge numbers from loopEnds
   * if cuts are successfully appended.
   */
  private boolean processEdge(int edge, PAN_CtlPlane plane, Hashtable loopEnds, Hashtable visitedEdges) {    
    // Compute vertex distances from plane
    double product = 1;
    double distance = 0.0, absDistance = 0.0;
    for (int vertex=0; vertex<3; vertex++) {
      tempPoints[0] = getMesh().getPolygonVertex(edge, vertex, tempPoints[0]);
      vertexDistances[vertex] = plane.relativePosition(tempPoints[0]);
      product *= vertexDistances[vertex];
      absDistance += Math.abs(vertexDistances[vertex]);
      distance += vertexDistances[vertex];
    } // end for
    
    // If close to plane it is not really an intersection
    if (absDistance > this.zeroTolerance) {
      // Find vertex(es) lying on the plane
      int vertex = 3, count;
      // Scans vertices from index 2 down to 0 for the first one within zeroTolerance of the plane;
      // vertex ends at -1 when none lies on it.
      do {
        count = vertex;
        vertex = count - 1;
      } while ((count > 0) && Math.abs(vertexDistances[vertex]) > this.zeroTolerance);
      
      // No vertex on the plane
      if (vertex < 0) {
        // The sum of absolute distances equals the absolute sum only when all distances share a
        // sign. Unequal means the triangle straddles the plane.
        if (Math.abs(distance) != absDistance) {
          // Find the vertex alone on its side of the plane
          for (vertex++; (vertex < 3) && (product*vertexDistances[vertex] < 0.0); vertex++);
          
          // Append simple cutting edges
          if (!addSectionEdge(loopEnds, edge, vertex, (vertex+2)%3, visitedEdges, plane))
            return false;          
        } // end if
        
        return true;
      } // end if
      
      // Vertices on the plane are passed as -n-1
      int vertexId = getMesh().getPolygonVertexId(edge, vertex);
      
      // Find the other vertex lying on the plane
      int vertex2 = vertex;
      do {
        count = vertex2;
        vertex2 = count - 1;
      } while ((count > 0) && (Math.abs(vertexDistances[vertex2]) > this.zeroTolerance));

      // Single vertex on the plane
      if (vertex2 < 0) {
        // Append simple cutting edges
        if ((vertexDistances[(vertex+1)%3]*vertexDistances[(vertex+2)%3] < 0.0)
            && !addSectionEdge(loopEnds, edge, -vertex-1, (vertex+1)%3, visitedEdges, plane))
          return false;          
        } // end if
      // Edge along the plane
      else if (!addSectionEdge(loopEnds, edge, -vertex-1, -vertex2-1, visitedEdges, plane))
        return false;          
    } // end if

    return true;
  } // end processEdge

  /**
   * Add given section edge to loop edges.
   * Negative edge indices refers to vertex -v-1, while positive ones are
   * the index of the opposite edge to the vertex.
   */
  private boolean addSectionEdge(Hashtable loopEnds, int edge, int edge1, int edge2, Hashtable visitedEdges, PAN_CtlPlane plane) {
    // Validate the loops object
    if (loopEnds == null) {
      Messages.debugMsg("Failed to add section edge: Provided loops object is not valid");
      return false;
    } // end if
    
    // Vertices lying on the plane are keyed by their negated id
    int vertex1 = -1, vertex2 = -1, edgeOrigin1 = 0, edgeEnd1 = 0, edgeOrigin2 = 0, edgeEnd2 = 0;
    Long key1 = null, key2 = null;
    EdgeLoop loop1 = null, loop2 = null;

    // Get the loop containing the first end
    if (edge1 < 0) {
      vertex1 = -1 - edge1;
      edgeEnd1 = -getMesh().getPolygonVertexId(edge, vertex1);
      // A vertex lying on the plane gets a key with its negated id in both halves, so every
      // triangle sharing that vertex finds the same loop end; such keys never collide with edge
      // keys, whose ids are positive.
      key1 = new Long(((long)edgeEnd1<<32)+edgeEnd1);
      loop1 = (EdgeLoop)loopEnds.remove(key1);
    } // end if
    else {
      edgeEnd1 = getMesh().getEdgeId(edge, edge1);
      edgeOrigin1 = getMesh().getPolygonVertexId(edge, edge1);
      edgeOrigin2 = getMesh().getPolygonVertexId(edge, (edge1+1)%3);
      // An edge key packs the two vertex ids as (high << 32) + low. The neighbouring triangle
      // walks the shared edge the other way, so the swapped key is tried next.
      key1 = new Long(((long)edgeOrigin2<<32)+edgeOrigin1);
      loop1 = (EdgeLoop)loopEnds.remove(key1);
      if (loop1 == null) {
        // Reversed vertex order, as the adjacent triangle would have stored the same edge.
        key1 = new Long(((long)edgeOrigin1<<32)+edgeOrigin2);
        loop1 = (EdgeLoop)loopEnds.remove(key1);
      } // end if
    } // end else
    
    // Get the loop containing the second end
    if (edge2 < 0) {
      vertex2 = -1 - edge2;
      edgeEnd2 = -getMesh().getPolygonVertexId(edge, vertex2);
      key2 = new Long(((long)edgeEnd2<<32)+edgeEnd2);
      loop2 = (EdgeLoop)loopEnds.remove(key2);
    } // end if
    else {
      edgeEnd2 = getMesh().getEdgeId(edge, edge2);
      edgeOrigin2 = getMesh().getPolygonVertexId(edge, edge2);
      edgeOrigin1 = getMesh().getPolygonVertexId(edge, (edge2+1)%3);
      // Same lookup as for the first end, trying the key in both vertex orders.
      key2 = new Long(((long)edgeOrigin1<<32)+edgeOrigin2);
      loop2 = (EdgeLoop)loopEnds.remove(key2);
      
      // Try the reversed edge
      if (loop2 == null) {
        key2 = new Long(((long)edgeOrigin2<<32)+edgeOrigin1);
        loop2 = (EdgeLoop)loopEnds.remove(key2);
      } // end if
    } // end else
    
    // Vertices already visited
    if ((edgeEnd1 < 0) && (edgeEnd2 < 0) && tryVisitEdge(visitedEdges, edgeEnd1, edgeEnd2)) {
      if (loop1 != null)
        loopEnds.put(key1, loop1);
      if (loop2 != null)
        loopEnds.put(key2, loop2);  

      // Success
      return true;
    } // end if

    // Create loop section vertices
    PAN_CtlPoint v1 = tempPoints[1] = interpolateVertex(edge, edge1, tempPoints[1]);
    PAN_CtlPoint v2 = tempPoints[2] = interpolateVertex(edge, edge2, tempPoints[2]);

    // Avoid degenerate edges
    double flexEpsi = 1.0E-12;
    // A segment shorter than 1e-12 on every axis is dropped, and any loop ends taken out of the
    // table are restored so later segments can still attach.
    if (Math.abs(v1.x - v2.x) < flexEpsi && Math.abs(v1.y - v2.y) < flexEpsi &&  
            Math.abs(v1.z - v2.z) < flexEpsi) {
      if (loop1 != null)
        loopEnds.put(key1, loop1);
      if (loop2 != null)
        loopEnds.put(key2, loop2);  
	
      // Success
      return true;
    } // end if

    int orientation = getTopology() == null ? 0 : getTopology().getOrientation(edge-1);
    
    // Loop(s) are extended
    boolean appended = true;
    
    // Create loop with two new vertex
    if (loop1 == null) {
      if (loop2 == null) {
        try {
          loop1 = new EdgeLoop(this, edgeEnd1, v1, key1.longValue(), edgeEnd2, v2, key2.longValue(), orientation, edge, plane);
          loopEnds.put(key1, loop1);
          loopEnds.put(key2, loop1);
        } // end try
        catch (OutOfMemoryError me) {
          Messages.debugMsg("Failed to create section loop: Memory overflow", me);
          return false;
        } // end catch
      } // end if
      else {
        // Tells which end of the loop matched: 0 for the head key, 1 for the tail key. The new
        // vertex is added on that end.
        int headTail = loop2.getKey(0) == key2.longValue() ? 0 : 1;
        if (appended = loop2.addVertex(headTail, edgeEnd1, v1, key1.longValue(), orientation, edge, plane))
          loopEnds.put(key1, loop2);
      } // end else
    } // end if
    else {
      if (loop2 != null) {
        // Both ends of the segment hit the same loop, so this segment closes it. If closing fails,
        // the loop is put back as open and the call still reports success.
        if (loop1 == loop2) {
          if (appended = loop1.close(true, orientation)) {
            loops.addElement(loop1);
          } // end if
          else {
            // Restore invalid loop
            loopEnds.put(key1, loop1);
            return true;
          } // else
        } // end if
        else {
          // Two different loops are merged through this segment, and the merged loop is
          // re-registered under both of its new end keys.
          EdgeLoop loop = loop1.join(loop2, key1.longValue(), key2.longValue(), orientation);
          if (appended = (loop != null)) {
            loopEnds.put(new Long(loop.getKey(0)), loop);
            loopEnds.put(new Long(loop.getKey(1)), loop);
          } // end if
        } // end else
      } // end if
      else {
        int headTail = loop1.getKey(0) == key1.longValue() ? 0 : 1;
        if (appended = loop1.addVertex(headTail, edgeEnd2, v2, key2.longValue(), orientation, edge, plane))
          loopEnds.put(key2, loop1);
      } // end else
    } // end else
    
    return appended;
  } // end addSectionEdge

  /**
   * Interpolates vertex between either of given two.
   */
  private PAN_CtlPoint interpolateVertex(int edge, int edge1, PAN_CtlPoint vertex) {
    // Optimal case
    if (edge1 < 0)
      return getMesh().getPolygonVertex(edge, -1-edge1, vertex);
    
    // Get the vertices surrounding the cutting edge
    int vertexId = getMesh().getPolygonVertexId(edge, edge1++);
    // After the ++, edge1-1 is the start vertex of the cut edge and edge1 % 3 is its end.
    double product = vertexDistances[edge1-1];
    double product2 = vertexDistances[edge1 %= 3];
    int vertex2Id = getMesh().getPolygonVertexId(edge, edge1);
      
    // Enforce that the edge really intersects the plane
    if (product*product2 >= 0.0) {
      Messages.debugMsg("Section plane don't cut the provided edge");
      return null;
    } // end if
    
    // Interpolate the vertex
    tempPoints[0] = getMesh().getPoint(vertex2Id, tempPoints[0]).scale(product);
    // Linear interpolation at zero distance: with d1 = product and d2 = product2, the point is
    // (d2*P1 - d1*P2)/(d2 - d1). For example, d1 = -1 and d2 = 3 give 0.75*P1 + 0.25*P2.
    vertex = getMesh().getPoint(vertexId, vertex).scale(product2).subtract(tempPoints[0]).scale(1/(product2-product));
    
    return vertex;
  } // end interpolateVertex

  /**
   * Tags given edge as visited and answers if it was marked already as visited.
   */
  private boolean tryVisitEdge(Hashtable visitedEdges, int edgeId1, int edgeId2) {
    // Looks up one ordering and records the other, so the same vertex pair seen a second time in
    // reverse order reports true. The put side returns true only if this object was already
    // stored.
    return (visitedEdges.get(new Long(((long)edgeId1<<32)+edgeId2)) != null)
            || (visitedEdges.put(new Long(((long)edgeId2<<32)+edgeId1), this) == this);
  } // end tryVisitEdge

  /**
   * Adds closed loop of section edges.
   */
  private void addLoop(EdgeLoop loop) {
    // Validate loop object
    if (loop == null) { Messages.debugMsg("Failed to add section loop: Loop not valid"); return; }
    
    // Add the loop
    loops.addElement(loop);
  } // end addLoop

  /**
   * Adds new vertex from given coordinates to the resulting section object.
   * Answers vertex index of the added one, -1 at failure.
   */
  private int addVertex(PAN_CtlPoint coords) {
    int vertex = vertexCount*3;

    // Expand vertices array buffer
    if (vertexCount == vertexCapacity) {
      try {
        float old[] = vertices;
        vertices = new float[(vertexCapacity += growStep)*3];
        if (vertexCount > 0)
          System.arraycopy(old, 0, vertices, 0, vertex);
      } // end try
      catch (OutOfMemoryError me) { Messages.debugMsg("Failed to add section vertex: Memory overflow", me); return -1; }
    } // end if
    
    // Add the new vertex
    try { for (int coord=0; coord<3; coord++) vertices[vertex++] = (float)coords.coord(coord); }
    catch (NullPointerException ne) { Messages.debugMsg("Failed to add section vertex: Vertex not valid", ne); return -1; }
    
    // Success
    return vertexCount++;
  } // end addVertex

  /**
   * Adds given edge to output edges array.
   */
  private boolean addEdge(int v1, int v2) {
    int edge = edgeCount*2;
    
    // Grow edges array if needed
    if (edgeCount == edgeCapacity) {
      try {
        int old[] = edgeIndices;
        edgeIndices = new int[(edgeCapacity += growStep)*2];
        if (edgeCount > 0)
          System.arraycopy(old, 0, edgeIndices, 0, edge);
      } // end try
      catch (OutOfMemoryError me) { Messages.debugMsg("Failed to add section edge: Memory overflow"); return false; }            
    } // end if 
    
    // Add the edge
    edgeIndices[edge++] = v1;
    edgeIndices[edge++] = v2;
    edgeCount++;
    
    // Success
    return true;
  } // end addEdge

  /** 
   * Tests for intersection of given box with given plane.
   */
  private boolean intersectsBox(PAN_CtlRange box, PAN_CtlPlane plane) {
    // Validate parameters
    if ((box == null) || !box.isInited()) {
      Messages.debugMsg("Error in intersect function: Box not valid");
      return false;
    } // end if

    // Sum the distances between vertices and the plane
    // If they change sign then the box intersects the plane
    double sum = 0.0, absSum = 0.0;
    Enumeration vertices = box.enumVertices(3, tempPoints[0]);
    // Stops as soon as corner distances differ in sign. The box crosses the plane only when absSum
    // exceeds |sum|. A corner lying exactly on the plane counts as no crossing.
    while (vertices.hasMoreElements() && (Math.abs(sum) == absSum)) {
      double distance = plane.relativePosition(tempPoints[0] = (PAN_CtlPoint)vertices.nextElement());
      sum += distance; absSum += Math.abs(distance);
    } // end while

    // Are counters signs alternated
    return absSum > Math.abs(sum);
  } // end intersectsBox

  /**
   * Answers true for flagged negative edge or vertex -v-1, false for a positive edge or vertex.
   */
  private boolean isFlaggedEdge(int flaggedEdge) {
    // Query the topology edge flags
    boolean flagged = getTopology() == null ? false : 
     (flaggedEdge < 0 ? getTopology().getVertexEdgeId(MeshTopology.VERTEX_TYPE,-flaggedEdge) > 0 : getTopology().getVertexEdgeId(MeshTopology.EDGE_TYPE, flaggedEdge) > 0);
    
    // Increment open edges counter
    if (flagged)
      openEdgeCount++;
    
    // Answer flagged state
    return flagged; 
  } // end isFlaggedEdge

  /**
   * Resets the section data and clears the loops.
   */
  private void reset() {
    edgeCapacity = 0;
    vertexCapacity = 0;
    edgeCount = 0;
    vertexCount = 0;
    openEdgeCount = 0;
    vertices = null;
    edgeIndices = null;
    for (; loops.size() > 0; loops.removeElementAt(0))
      ((EdgeLoop)loops.elementAt(0)).clear();
  } // end reset

  /**
   * Closes loops whose ends meet and joins loops whose ends meet,
   * based on a tolerance relative to the bounding box.
   */
  private void closeLoops(Hashtable loopEnds, double tolerance) {
    // Ensure a valid tolerance
    if (tolerance <= 0.0)
      tolerance = 1.0E-9;
    
    // Set the joining error tolerance (size-dependent)
    tempPoints[0] = new PAN_CtlPoint(meshBounds.max);
    // The join distance is the tolerance times half the box diagonal. For example, 1e-3 with a
    // diagonal of 200 gives 0.1.
    double joinError = tolerance*(tempPoints[0].subtract(meshBounds.min).norm()/2);
    
    // Hashtables utility for rejected loop
    Hashtable rejected = new Hashtable();
    
    // Try to close each loop or join it with another one by any of their ends
    PAN_CtlPoint startPoint = new PAN_CtlPoint();
    PAN_CtlPoint endPoint = new PAN_CtlPoint();
    PAN_CtlPoint lstartPoint = new PAN_CtlPoint();
    PAN_CtlPoint lendPoint = new PAN_CtlPoint(); 
    Enumeration loopsEnum = loopEnds.elements();
    while (loopsEnum.hasMoreElements()) {
      EdgeLoop loop = (EdgeLoop)loopsEnum.nextElement();
      
      // Loop already rejected to close
      if ((rejected.get(new Long(loop.getKey(0))) != null) ||
       (rejected.get(new Long(loop.getKey(1))) != null))
       continue;
      
      int origin[] = loop.getIndices(startPoint, endPoint);
      if (origin == null)
        continue;
        
      // Test for gaps in the loop to make it closed
      if (Math.abs(startPoint.x - endPoint.x) < joinError && Math.abs(startPoint.y-endPoint.y) < joinError &&  
              Math.abs(startPoint.z-endPoint.z) < joinError) {
        loopEnds.remove(new Long(loop.getKey(0)));
        loopEnds.remove(new Long(loop.getKey(1)));
        if (loop.close(true, origin[0]))
          loops.addElement(loop);
        else {
          Messages.debugMsg("Failed to close loop");
          loopEnds.put(new Long(loop.getKey(0)), loop);
          loopEnds.put(new Long(loop.getKey(1)), loop);
          rejected.put(new Long(loop.getKey(0)), new Boolean(true));
          rejected.put(new Long(loop.getKey(1)), new Boolean(true));
        } // end else
        
        // Enumerate new loops
        loopsEnum = loopEnds.elements();
        
        continue;
      } // end if

      // Search
      boolean closed = false;
      // Searches partners among all loop ends with a separate enumeration, so the outer scan
      // continues past them.
      Enumeration otherLoops = loopEnds.elements();
      while (otherLoops.hasMoreElements()) {
        EdgeLoop otherLoop = (EdgeLoop)otherLoops.nextElement();

        // Must be not the given loop and must have valid ends
        if ((loop == otherLoop) || (otherLoop.getIndices(lstartPoint, lendPoint) == null)) 
         continue;

        // start-start
        if (Math.abs(startPoint.x - lstartPoint.x) < joinError && Math.abs(startPoint.y - lstartPoint.y) < joinError &&  
                Math.abs(startPoint.z - lstartPoint.z) < joinError) {
          loopEnds.remove(new Long(loop.getKey(0)));
          loopEnds.remove(new Long(otherLoop.getKey(0)));
          // Joining start to start; the end keys of the merged loop are stored again because join
          // can change them.
          EdgeLoop joined = loop.join(otherLoop, loop.getKey(0), otherLoop.getKey(0), origin[0]);
          if (joined == null) {
            loopEnds.put(new Long(loop.getKey(0)), loop);
            loopEnds.put(new Long(otherLoop.getKey(0)), otherLoop);
            break;
          } // end if
          loop = joined;
          loopEnds.put(new Long(loop.getKey(0)), loop);
          loopEnds.put(new Long(loop.getKey(1)), loop);

          // Enumerate new loops
          loopsEnum = loopEnds.elements();
          closed = true;
          break;
        } // end if

        // start-end
        if (Math.abs(startPoint.x - lendPoint.x) < joinError && Math.abs(startPoint.y - lendPoint.y) < joinError &&  
                Math.abs(startPoint.z - lendPoint.z) < joinError) {
          loopEnds.remove(new Long(loop.getKey(0)));
          loopEnds.remove(new Long(otherLoop.getKey(1)));
          EdgeLoop joined = loop.join(otherLoop, loop.getKey(0), otherLoop.getKey(1), origin[0]);
          if (joined == null) {
            loopEnds.put(new Long(loop.getKey(0)), loop);
            loopEnds.put(new Long(otherLoop.getKey(1)), otherLoop);
            break;
          } // end if
          loop = joined;
          loopEnds.put(new Long(loop.getKey(0)), loop);
          loopEnds.put(new Long(loop.getKey(1)), loop);

          // Enumerate new loops
          loopsEnum = loopEnds.elements();
          closed = true;
          break;
        } // end if
        
        // end-end
        if (Math.abs(endPoint.x - lendPoint.x) < joinError && Math.abs(endPoint.y - lendPoint.y) < joinError &&  
                Math.abs(endPoint.z - lendPoint.z) < joinError) {
          loopEnds.remove(new Long(loop.getKey(1)));
          loopEnds.remove(new Long(otherLoop.getKey(1)));
          EdgeLoop joined = loop.join(otherLoop, loop.getKey(1), otherLoop.getKey(1), origin[1]);
          if (joined == null) {
            loopEnds.put(new Long(loop.getKey(1)), loop);
            loopEnds.put(new Long(otherLoop.getKey(1)), otherLoop);
            break;
          } // end if
          loop = joined;
          loopEnds.put(new Long(loop.getKey(0)), loop);
          loopEnds.put(new Long(loop.getKey(1)), loop);

          // Enumerate new loops
          loopsEnum = loopEnds.elements();
          closed = true;
          break;
        } // end if
        
        // end-start
        if (Math.abs(endPoint.x - lstartPoint.x) < joinError && Math.abs(endPoint.y - lstartPoint.y) < joinError &&  
                Math.abs(endPoint.z - lstartPoint.z) < joinError) {
          loopEnds.remove(new Long(loop.getKey(1)));
          loopEnds.remove(new Long(otherLoop.getKey(0)));
          EdgeLoop joined = loop.join(otherLoop, loop.getKey(1), otherLoop.getKey(0), origin[1]);
          if (joined == null) {
            loopEnds.put(new Long(loop.getKey(1)), loop);
            loopEnds.put(new Long(otherLoop.getKey(0)), otherLoop);
            break;
          } // end if
          loop = joined;
          loopEnds.put(new Long(loop.getKey(0)), loop);
          loopEnds.put(new Long(loop.getKey(1)), loop);

          // Enumerate new loops
          loopsEnum = loopEnds.elements();
          closed = true;
          break;
        } // end if
      } // end while

      // Reject loop
      if (!closed) {
        rejected.put(new Long(loop.getKey(0)), new Boolean(true));
        rejected.put(new Long(loop.getKey(1)), new Boolean(true));
      } // end if
    } // end while
  } // end closeLoops

  /**
   * Split found loops in result model looking for self-intersect loops and non-simple ones.
   */
  private void splitLoops() {
    // Unused loops
    Vector rest = new Vector();
    
    // Try split the loops
    Enumeration loopsEnum = loops.elements();
    while (loopsEnum.hasMoreElements()) {
      EdgeLoop loop = (EdgeLoop)loopsEnum.nextElement();
      
      if (!EdgeLoop.splitSelfIntersections(loop, rest))
        Messages.debugMsg("Failed to split a loop");
    } // end while
    
    // Merge result with the other loops
    loopsEnum = rest.elements();
    while (loopsEnum.hasMoreElements())
      loops.addElement(loopsEnum.nextElement());
  } // end splitLoops

  /** 
   * Builds the result if any and reset data.
   */
  private PlaneSlicer buildResult(PAN_CtlPlane plane) {        
    // Nothing to produce
    if (loops.size() == 0)
      return null;
    
    // Create the wire mesh object
    WireMesh section = new WireMesh(0);
    section.setCoords(this.vertices);
    // Arrays are handed to the result as-is; reset() below only drops the references, so the wire
    // mesh keeps them.
    section.setCapacity(this.vertexCount);
    section.setVertexCount(this.vertexCount);
    section.setEdgeData(this.edgeIndices);
    section.setCapacity2(this.edgeCount);
    section.setEdgeCount(this.edgeCount);
    
    boolean failed = false;
    Vector shells = new Vector();
    boolean shellAdded = false;
    PAN_CtlPoint planeNormal = plane.getNormal();
    // Compute the wire topology, using directed and distinct edges
    if (getTopology() != null) {
      // Create the topology for the new section object
      MeshTopology topology = new MeshTopology(section, this.openEdgeCount, 0);
      
      // Try to set edges of the section wire mesh topology
      try {
        // Assign each directed edges to its face
        Enumeration loopsEnum = loops.elements();
        while (!failed && loopsEnum.hasMoreElements()) {
          EdgeLoop loop = (EdgeLoop)loopsEnum.nextElement();
          
          // Test for section loop sense
          boolean sense = true; 
          
          // Add edge to loop topology
          if (loop.isClosed()) {
            sense = EdgeLoop.senseSetOf(loop);
            // The value added is the 1-based index of the first edge of each closed loop. All open
            // loops share a single shell entry.
            shells.addElement(new Integer(topology.getNeighborCount(8)+1));
          } // end if
          else if (!shellAdded) {
            shells.addElement(new Integer(topology.getNeighborCount(8)+1));
            shellAdded = true;
          } // end else
          
          // Correct the loop sense if needed
          if (sense) {
            // Add all edges to the section wire topology
	         for (Enumeration edges=loop.edges(); !failed && edges.hasMoreElements(); ) {
              SectionEdge polygon = (SectionEdge)edges.nextElement();
              failed = !polygon.addEdge(topology, planeNormal) ? true : false;
              polygon.clear();
              // Every edge added here should balance one increment of openEdgeCount made while
              // loops were built. Anything left over means the topology is incomplete and it is
              // dropped.
              openEdgeCount--;
            } // end for
          } // end if
          else {
            Vector otherSide = new Vector();
            for (Enumeration edges=loop.edges(); edges.hasMoreElements(); )
              otherSide.addElement((SectionEdge)edges.nextElement());
            
            // Reverse the array
            for (int e=0; e<otherSide.size()/2; e++) {
              SectionEdge temp = (SectionEdge)otherSide.elementAt(e);
              int otherSideId = otherSide.size()-e-1;
              otherSide.setElementAt(otherSide.elementAt(otherSideId), e);
              otherSide.setElementAt(temp, otherSideId);
            } // end for
            
            // Add all edges to the section wire topology
	         for (Enumeration edges=otherSide.elements(); !failed && edges.hasMoreElements(); ) {
              SectionEdge polygon = (SectionEdge)edges.nextElement();
              
              // Reverse the edge to follow the loop sense
              polygon.reverse();
              failed = !polygon.addEdge(topology, planeNormal) ? true : false;
              polygon.clear();
              
              // Decrement open edges counter
              openEdgeCount--;
            } // end for
          } // end else
        } // end while
        if (!shellAdded) shells.addElement(new Integer(topology.getNeighborCount(8)+1));          
      } // end try
      catch (ArrayIndexOutOfBoundsException ae) { failed = true; }
      
      // Add the wire topology if succeeded
      if (failed || openEdgeCount > 0) {
        topology.clear();
        Messages.debugMsg("Failed to create section wire topology");
      } // end if
      else {        
        section.setTopology(topology);
        section.setAttached(true);
      } // end else
    } // end if
    else if (loops.size() > 0) {
      // Define loops as free, directed and topological distinct 1-D polygons
      MeshTopology topology = new MeshTopology(section, loops.size(), 0);

      // Assign each directed edges to its face
      Enumeration loopsEnum = loops.elements();
      while (!failed && loopsEnum.hasMoreElements()) {
        EdgeLoop eloop = (EdgeLoop)loopsEnum.nextElement();

        // Create a polygon from the loop
        SectionEdge polygon = eloop.toPolygon();
        
        // Add loop to shells
        if (eloop.isClosed()) {
         if (!EdgeLoop.senseSetOf(eloop))
            polygon.reverse();
          shells.addElement(new Integer(topology.getNeighborCount(8)+1));
        } // end if
        else if (!shellAdded) {
          shells.addElement(new Integer(topology.getNeighborCount(8)+1));
          shellAdded = true;
        } // end else
        
        // Add the suitable topological edge
        topology.addTypedEdge(SectionEdge.indicesOf(polygon), true, false);
      } // end while

      if (!shellAdded) shells.addElement(new Integer(topology.getNeighborCount(8)+1));          

    	//  Set the topology if succeeded
    	if (!failed && openEdgeCount <= 0) {      	  
    	  section.setTopology(topology);
        section.setAttached(false);
      } // end if
    	else
    		Messages.debugMsg("Failed to create section wire edges");
    } // end else
    
    // Set bounding attributes of the result solid
    FaceAttributes section_ = new FaceAttributes(1);
    section_.setShells(shells, 1);
    section_.setFlagsAt(FaceAttributes.FLAG_1, 1, 0);

    // Associate bounding attributes
    section.setAttributes(section_);

    // Compute wire measurements
    section.setMeasurement(new MeshMeasure(section, false));
    
    // Reset the section performer data        
    reset();
    
    // Return the result wire mesh
    return section;
  } // end buildResult
  
  /**
   * Sphere section edge: the end vertices are moved onto the section circle.
   */
  private boolean addSphereEdge(MeshTopology topology, int vertices[], int faceId, PAN_CtlPoint center) {
    try {
      // Associated loop's start and end vertices
      int start = vertices[0], end = vertices[vertices.length-1];

      // Sphere center, end vertices and radius
      PAN_CtlPoint origin = tempPoints[2] = getTopology().getStartVertex(faceId, tempPoints[2]);
      PAN_CtlPoint startVertex = tempPoints[3] = getVertex(start, tempPoints[3]);
      PAN_CtlPoint endVertex = tempPoints[4] = getVertex(end, tempPoints[4]); 
      double radius = getTopology().getFaceWeight(faceId);
      
      // Distance of the section plane from the sphere center
      double dProj = startVertex.dot(center) - origin.dot(center);
      
      // Compute the circle center
      tempPoints[0].setPoint(center);
      origin.translate(tempPoints[0].scale(dProj));
      dProj = Math.abs(dProj);
      
      // Plane does not cut the sphere: no edge is added
      if (dProj > radius)
        return true;

      // Circle radius
      radius = Math.sqrt(radius*radius-dProj*dProj);
      topology.addSimpleArcEdge(vertices, origin, radius);
      
      // Move the end vertices onto the circle
      startVertex.subtract(origin).normalize().scale(radius).translate(origin);
      endVertex.subtract(origin).normalize().scale(radius).translate(origin);
      setVertex(start, startVertex);
      setVertex(end, endVertex);
      return true;
    } // end try
    catch (NullPointerException ne) { Messages.debugMsg("Failed to add sphere edge to section topology", ne); return false; }
  } // end addSphereEdge

  /**
   * Cylinder section edge: a line, a circle or an ellipse arc.
   */
  private boolean addCylinderEdge(MeshTopology topology, int vertices[], int faceId, PAN_CtlPoint center) {
    try {
      // Associated loop's start and end vertices
      int start = vertices[0], end = vertices[vertices.length-1];

      // Cylinder axis, origin and end vertices
      PAN_CtlPoint axis = tempPoints[1] = getTopology().getEndVertex(faceId, tempPoints[1]);
      PAN_CtlPoint origin = tempPoints[2] = getTopology().getStartVertex(faceId, tempPoints[2]);
      PAN_CtlPoint startVertex = tempPoints[3] = getVertex(start, tempPoints[3]);
      PAN_CtlPoint endVertex = tempPoints[4] = getVertex(end, tempPoints[4]);
      double radius = axis.norm();
      axis.normalize();
      double dProj = axis.dot(center);
      
      // Cylinder axis nearly parallel to the plane : the section is made of lines
      if (Math.abs(dProj) < 0.04) {
        topology.addLineEdge(new int[]{ start, end });

        // Move the end vertices onto the cylinder surface
        dProj = startVertex.dot(center)-origin.dot(center);
        origin.add(center, dProj);
        radius *= radius;
        radius -= dProj*dProj;
        // The plane misses the cylinder, so the ends are left where they are, though the line edge
        // has already been added.
        if (radius < 0.0)
          return true;
        radius = Math.sqrt(radius);
        origin.add(axis, startVertex.dot(axis)-origin.dot(axis));
        startVertex.subtract(origin).normalize().scale(radius).translate(origin);
        origin.add(axis, endVertex.dot(axis)-origin.dot(axis));
        endVertex.subtract(origin).normalize().scale(radius).translate(origin);
      } // end if
      else {
        // Orient the normal against the turning sense of the edge
        tempPoints[0] = getVertex(vertices[vertices.length/2], tempPoints[0]).subtract(startVertex);
        tempPoints[6] = getVertex(vertices[vertices.length/2], tempPoints[6]).subtract(endVertex); 
        // Flips the normal (and dProj) so it points against the turning sense of the edge, using
        // the cross product of the mid-to-start and mid-to-end vectors.
        if (tempPoints[0].cross(tempPoints[6], tempPoints[0]).dot(center) > 0.0) {
          center.scale(-1.0);
          dProj *= -1.0;
        } // end if
        PAN_CtlPoint destVect = tempPoints[0] = center.cross(axis, tempPoints[0]);
        
        // Compute center of the section curve
        origin.translate(axis.scale((startVertex.dot(center)-origin.dot(center))/dProj));       
        startVertex.subtract(origin);
        endVertex.subtract(origin);
        
        // Distances of the end vertices from the center
        double b, radius_ = b = radius;
        if (destVect.norm() < 1.0E-9) {
          // Axis orthogonal to the plane : circle
          topology.addSimpleArcEdge(vertices, origin, radius);
        } // end if 
        else {
          // Oblique axis : ellipse
          double d0 = radius/(b = Math.abs(dProj));
          tempPoints[1] = destVect.normalize().cross(center, tempPoints[1]);
          double d1 = startVertex.dot(tempPoints[1]);
          double d2 = d1/startVertex.dot(startVertex)*d1/tempPoints[1].dot(tempPoints[1]);
          radius /= Math.sqrt(1.0+dProj*dProj*d2-d2);
          double t = Math.acos(d1 > 0.0 ? Math.sqrt(d2) : -Math.sqrt(d2));
          d1 = endVertex.dot(tempPoints[1]);
          d2 = d1/endVertex.dot(endVertex)*d1/tempPoints[1].dot(tempPoints[1]);
          radius_ /= Math.sqrt(1.0+dProj*dProj*d2-d2);
          topology.addArcEdge(vertices, origin, d0, b, startVertex.dot(destVect) < 0.0 ? -t : t);
        } // end else
        
        // Update vertex data
        startVertex.normalize().scale(radius).translate(origin);
        endVertex.normalize().scale(radius_).translate(origin);
      } // end else
    
      // New vertices
      setVertex(start, startVertex);
      setVertex(end, endVertex);
      return true;
    } // end try
    catch (NullPointerException ne) { Messages.debugMsg("Failed to add cylinder edge to section topology", ne); return false; }
  } // end addCylinderEdge

  /**
   * Cone section edge: lines through the apex, a circle or a generic edge.
   */
  private boolean addConeEdge(MeshTopology topology, int vertices[], int faceId, PAN_CtlPoint center) {
    try {
      // Associated loop's start and end vertices
      int start = vertices[0], end = vertices[vertices.length-1];

      // Cone origin, axis and end vertices
      PAN_CtlPoint origin = tempPoints[1] = getTopology().getStartVertex(faceId, tempPoints[1]);
      PAN_CtlPoint axis = tempPoints[2] = getTopology().getEndVertex(faceId, tempPoints[2]);
      PAN_CtlPoint startVertex = tempPoints[3] = getVertex(start, tempPoints[3]);
      PAN_CtlPoint endVertex = tempPoints[4] = getVertex(end, tempPoints[4]);
      double radius = axis.norm();
      axis.normalize();
      double dProj = axis.dot(center);
      double absDist = dProj > 0.0 ? startVertex.dot(center)-origin.dot(center) : origin.dot(center)-startVertex.dot(center);
      dProj = Math.abs(dProj);
      
      // Plane containing the axis : section made of lines
      if ((dProj < 1.0E-9) && (Math.abs(absDist) < 1.0E-9)) {
        tempPoints[0].setPoint(origin);
        
        // New vertices
        double proj = startVertex.dot(axis)-origin.dot(axis);
        origin.add(axis, proj);
        // Puts each end back on its ruling line at |axial offset| / radius, the cone's slope from
        // the encoded axis length.
        startVertex.subtract(origin).normalize().scale(Math.abs(proj)/radius).translate(origin);
        origin.setPoint(tempPoints[0]);
        proj = endVertex.dot(axis)-origin.dot(axis);
        origin.add(axis, proj);
        endVertex.subtract(origin).normalize().scale(Math.abs(proj)/radius).translate(origin);
        origin.setPoint(tempPoints[0]);

        // Separate the edge
        int count = 0;

        // Direction separating both sides of the axis in the plane
        PAN_CtlPoint middle = axis.cross(center, axis);
        
        // Projections of the end vertices relative to the origin
        double projStart = startVertex.dot(middle), projEnd, projMiddle = origin.dot(middle);
        projStart -= projMiddle;
        projEnd = endVertex.dot(middle)-projMiddle;
        int startId = 0, end_ = vertices.length-1;
        
        // Bisect to find the vertex where the edge crosses the axis
        while ((projStart*projEnd < 0.0) && (startId < end_-1)) {
          count = (startId+end_)/2;
          double projCount = getVertex(vertices[count], tempPoints[0]).dot(middle)-projMiddle;
          if (projStart*projCount > 0.0) {
            startId = count;
            projStart = projCount;
          } // end if
          else {
            end_ = count;
            projEnd = projCount;
          } // end else
        } // end while
        
        // Split the edge at the apex
        if (count > 0) {
          // The left part keeps vertices 0..count and the right part starts at count, so both
          // share the apex vertex. The apex vertex is then moved onto the cone origin.
          int lpart = count+1;
          int rpart = vertices.length-count;
          int[] left = new int[lpart], right = new int[rpart];
          System.arraycopy(vertices, 0, left, 0, lpart);
          System.arraycopy(vertices, count, right, 0, rpart);
          topology.growEdgeArray();
          topology.addLineEdge(new int[]{ start, vertices[count] });
          topology.addLineEdge(new int[]{ vertices[count], end });
          setVertex(vertices[count], origin);
        } // end if
        else 
          topology.addLineEdge(new int[]{ start, end });
      } // end if
      else if (Math.abs(dProj-1.0) < 1.0E-9) {
        // Axis orthogonal to the plane : circle
        origin.add(axis, absDist);
        // Circle radius on an orthogonal cut is the axial distance from the apex divided by the
        // slope value in radius.
        dProj = Math.abs(absDist)/radius;
        topology.addSimpleArcEdge(vertices, origin, dProj);
        
        // Move the end vertices onto the circle
        startVertex.subtract(origin).normalize().scale(dProj).translate(origin);
        endVertex.subtract(origin).normalize().scale(dProj).translate(origin);
      } // end else
      else
      	// Generic case
        topology.addTypedEdge(vertices, true, false);
    
      // Update new vertices
      setVertex(start, startVertex);
      setVertex(end, endVertex);
      
      return true;
    } // end try
    catch (NullPointerException ne) { Messages.debugMsg("Failed to add cone edge to section topology", ne); return false; }
  } // end addConeEdge

  /** 
   * Torus section edge: a circle for planes containing or orthogonal to the axis,
   * a generic edge otherwise.
   */
  private boolean addTorusEdge(MeshTopology topology, int vertices[], int faceId, PAN_CtlPoint center) {
    try {
      // Associated loop's start and end vertices
      int start = vertices[0], end = vertices[vertices.length-1];

      // Torus origin, axis and end vertices
      PAN_CtlPoint origin = tempPoints[1] = getTopology().getStartVertex(faceId, tempPoints[1]);
      PAN_CtlPoint axis = tempPoints[2] = getTopology().getEndVertex(faceId, tempPoints[2]);
      PAN_CtlPoint startVertex = tempPoints[3] = getVertex(start, tempPoints[3]);
      PAN_CtlPoint endVertex = tempPoints[4] = getVertex(end, tempPoints[4]);
      double radius = getTopology().getFaceWeight(faceId);
      double tRadius = axis.norm();
      axis.normalize();
      double cosAxisDir = Math.abs(axis.dot(center));
      double dProj = startVertex.dot(center)-origin.dot(center);
      
      // Plane containing the axis : circle of the tube
      if ((radius > 0.0) && (cosAxisDir < 1.0E-9) && (Math.abs(dProj) < 1.0E-9)) {
        // Direction from the axis to the tube center
        PAN_CtlPoint diam = tempPoints[0] = axis.cross(center, tempPoints[0]).normalize();
        origin.add(diam, startVertex.dot(diam) > origin.dot(diam) ? tRadius : - tRadius);
    
        // New vertices
        topology.addSimpleArcEdge(vertices, origin, radius);
        startVertex.subtract(origin).normalize().scale(radius).translate(origin);
        endVertex.subtract(origin).normalize().scale(radius).translate(origin);
      } // end if
      else if ((radius > dProj) && (Math.abs(cosAxisDir-1.0) < 1.0E-9)) {
        // Plane orthogonal to the axis : concentric circle
        double diameter = Math.sqrt(radius*radius-dProj*dProj);
        origin.add(center, dProj);
        startVertex.subtract(origin);
        endVertex.subtract(origin);
        // An orthogonal plane cuts the tube in two circles of radius tRadius ± sqrt(r² - d²). The
        // one nearer the start vertex's radial distance is taken.
        dProj = startVertex.norm() < tRadius ? 
         tRadius-diameter : tRadius+diameter;
        topology.addSimpleArcEdge(vertices, origin, dProj);
        
        // Move the end vertices onto the circle
        startVertex.normalize().scale(dProj).translate(origin);
        endVertex.normalize().scale(dProj).translate(origin);
      } // end else
      else
        topology.addTypedEdge(vertices, true, false);
      
      // New vertices
      setVertex(start, startVertex);
      setVertex(end, endVertex);

      // Success
      return true;
    } // end try
    catch (NullPointerException ne) { Messages.debugMsg("Failed to add torus edge to section topology", ne); return false; }
  } // end addTorusEdge

  /** 
   * Answers coordinates of the specified vertex.
   */
  private PAN_CtlPoint getVertex( int vertex, PAN_CtlPoint coords) {
    try {
      // Section vertex ids are 1-based: vertex n is stored at floats 3(n-1)..3(n-1)+2. A bad index
      // is logged, and coords is returned unchanged.
      int base=3*(vertex-1);
      if ( coords == null)
        coords = new PAN_CtlPoint( vertices[base++], vertices[base++], vertices[base++]);
      else coords.setPoint( vertices[base++], vertices[base++], vertices[base++]);
    } // end try
    catch ( RuntimeException e) {
      Messages.debugMsg("Failed to get section vertex position", e); 
    } // end catch
    return coords;
  } // end getVertex

  /** 
   * Modifies position of the specified vertex.
   */
  private boolean setVertex(int vertex, PAN_CtlPoint coords) {
    try {
      int base=3*(vertex-1);
      vertices[base++] = (float)coords.x; vertices[base++] = (float)coords.y; vertices[base++] = (float)coords.z;
    } // end try
    catch ( RuntimeException e) {
      Messages.debugMsg("Failed to set section vertex position", e);
      return false;
    } // end catch
    return true;
  } // end setVertex
       
  	//--------------------------------------
	//  Access to protected members
	//--------------------------------------

  static int addVertexOf(MeshSectionPerformer remote, PAN_CtlPoint point) { return remote.addVertex(point); }
  static boolean addEdgeOf(MeshSectionPerformer remote, int edge1, int edge2) { return remote.addEdge(edge1, edge2); }
  /**
   * Exposes the shared scratch points. Callers and this class both overwrite them, so values last
   * only until the next call.
   */
  static PAN_CtlPoint[] getCornerPoints(MeshSectionPerformer remote) { return remote.tempPoints; }
  static PAN_CtlPoint getVertexOf(MeshSectionPerformer remote, int vertex, PAN_CtlPoint point) { return remote.getVertex(vertex, point); }
  static MeshTopology getTopologyOf(MeshSectionPerformer remote) { return remote.getTopology(); }
  /**
   * Returns the count before the increment (post-increment), like decrementCount below.
   */
  static int incrementCount(MeshSectionPerformer remote) { return remote.openEdgeCount++; }
  static int decrementCount(MeshSectionPerformer remote) { return remote.openEdgeCount--; }
  static TriangleMesh getMeshOf(MeshSectionPerformer remote) { return remote.mesh; }
  
  static boolean addSphereEdgeOf(MeshSectionPerformer remote, MeshTopology remoteTopology, int vertices[], int faceId, PAN_CtlPoint point) { return remote.addSphereEdge(remoteTopology, vertices, faceId, point); }
  static boolean addCylinderEdgeOf(MeshSectionPerformer remote, MeshTopology remoteTopology, int vertices[], int faceId, PAN_CtlPoint point) { return remote.addCylinderEdge(remoteTopology, vertices, faceId, point); }
  static boolean addConeEdgeOf(MeshSectionPerformer remote, MeshTopology remoteTopology, int vertices[], int faceId, PAN_CtlPoint point) { return remote.addConeEdge(remoteTopology, vertices, faceId, point); }
  static boolean addTorusEdgeOf(MeshSectionPerformer remote, MeshTopology remoteTopology, int vertices[], int faceId, PAN_CtlPoint point) { return remote.addTorusEdge(remoteTopology, vertices, faceId, point); }
} // end of class MeshSectionPerformer
