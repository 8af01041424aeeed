package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Messages;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Two-sided vertex strip over the mesh. The leading side is stored newest-last and is read
 * backwards, the trailing side is read forwards, so a polygon is the leading side reversed
 * followed by the trailing side. Every per-side array is indexed by LEADING_SIDE or TRAILING_SIDE,
 * and all of them must be swapped together in reverse().
 */
class EdgeLoop {
  /* Identifies each one of the sides of the loop */
  private static final int LEADING_SIDE = 0;
  private static final int TRAILING_SIDE = 1;

  /* Number of sides of the loop */
  private static final int SIDE_COUNT = 2;

  private int blockSize;
  private long[] keys;
  private int[] capacities;
  private int[] counts;
  private int[][] edges;
  private int[] extCapacities;
  private int[] extCounts;
  /**
   * Per side, two parallel arrays: [LEADING_SIDE] holds the tag that was current before a change
   * and [TRAILING_SIDE] holds the tag after it. extCounts gives how many entries are used.
   */
  private int[][][] history;
  private int[] tags;
  private int[] marks;
  /**
   * Bit i is set when the point at position i of that side carries a tag change recorded in
   * history.
   */
  private BitSet[] flips;
  /**
   * Maps a packed edge key (first vertex << 32) + second vertex to the sense recorded when the
   * sense changed on that edge. Keys are Long and values are Boolean.
   */
  private Hashtable senseMap;
  private boolean[] senseFlags;
  /**
   * 0 means not yet determined, 1 means the leading sense is true, and -1 means it is false.
   * isSenseSet reads these values.
   */
  private int senseState;
  private int bufferSize;
  private final MeshSectionPerformer mesh;

  /**
   * Base constructor. The block size must be positive, because growEdges grows by it and
   * growHistory grows by blockSize / 5. Both edge buffers start with capacity 2, so the first two
   * appends fit without growing.
   */
  private EdgeLoop(MeshSectionPerformer meshArg, int bufferSize) {
    mesh = meshArg;
    blockSize = 0;

    // Allocate the arrays
    keys = new long[SIDE_COUNT];
    capacities = new int[SIDE_COUNT];
    counts = new int[SIDE_COUNT];
    edges = new int[SIDE_COUNT][];
    extCapacities = new int[SIDE_COUNT];
    extCounts = new int[SIDE_COUNT];
    history = new int[SIDE_COUNT][2][];
    tags = new int[SIDE_COUNT];
    marks = new int[SIDE_COUNT];
    flips = new BitSet[] {new BitSet(), new BitSet()};
    senseFlags = new boolean[SIDE_COUNT];

    // Validate the block size
    if (bufferSize <= 0) {
      throw new IllegalArgumentException("Block size not valid: " + bufferSize);
    }
    blockSize = bufferSize;

    // Pre-allocate the first edge buffers
    edges[LEADING_SIDE] = new int[2];
    edges[TRAILING_SIDE] = new int[2];
    capacities[LEADING_SIDE] = capacities[TRAILING_SIDE] = 2;

    senseMap = new Hashtable();
  }

  EdgeLoop(MeshSectionPerformer mesh, int startIndex, PAN_CtlPoint startPoint,
           long startKey, int startTag, PAN_CtlPoint endPoint, long endKey,
           int endTag, int bufferSize, PAN_CtlPlane plane) {
    // Uses a block size of 30. The trailing bufferSize argument reaches startLoop as its tagParity
    // parameter.
    this(mesh, 30, startIndex, startPoint,
         startKey, startTag, endPoint, endKey, endTag, bufferSize, plane);
  }

  EdgeLoop(MeshSectionPerformer mesh, int blockSize,
           int startIndex, PAN_CtlPoint startPoint, long startKey, int startTag,
           PAN_CtlPoint endPoint, long endKey, int endTag, int bufferSize,
           PAN_CtlPlane plane) {
    this(mesh, blockSize);
    startLoop(startIndex, startPoint, startKey, startTag,
              endPoint, endKey, endTag, bufferSize, plane);
  }


  /**
   * Creates a loop holding one vertex on each side.
   */
  EdgeLoop(MeshSectionPerformer mesh, int startIndex, boolean startFlip,
           long edgeKey, int endIndex, boolean endFlip, long edgeKeyLeading,
           int bufferSize) {
    // Uses a block size of 30. The last argument is stored in bufferSize and is also passed as the
    // tag for both first appends.
    this(mesh, 30);

    counts[LEADING_SIDE] = counts[TRAILING_SIDE] = 0;
    extCounts[LEADING_SIDE] = extCounts[TRAILING_SIDE] = 0;
    tags[LEADING_SIDE] = tags[TRAILING_SIDE] = bufferSize;
    marks[LEADING_SIDE] = marks[TRAILING_SIDE] = 0;
    senseFlags[LEADING_SIDE] = senseFlags[TRAILING_SIDE] = true;
    senseState = 0;
    this.bufferSize = bufferSize;

    // Both appends go through setTag, which finds the tags already set. A true flip flag records a
    // history item for that first point.
    appendEdge(LEADING_SIDE, startIndex, startFlip, edgeKey, bufferSize);
    appendEdge(TRAILING_SIDE, endIndex, endFlip, edgeKeyLeading, bufferSize);
  }

  void clear() {
    keys = null;
    capacities = null;
    counts = null;
    edges = null;
    extCapacities = null;
    extCounts = null;
    history = null;
    tags = null;
    flips = null;
    marks = null;
    senseFlags = null;
    senseMap = null;
  }

  /**
   * Returns the total number of stored vertices on both sides, not the number of mesh edges.
   */
  int edgeCount() {
    return countSide(LEADING_SIDE) + countSide(TRAILING_SIDE);
  }

  /**
   * Adds a vertex at the given point to one side of the loop and records
   * a change of sense if needed.
   */
  boolean addVertex(int side, int index, PAN_CtlPoint point, long edgeKey,
                    int tag, int tagParity, PAN_CtlPlane plane) {
    if ((side < LEADING_SIDE) || (side > TRAILING_SIDE)) {
      Messages.debugMsg(
              "Failed to add vertex to provided buffer: Buffer not valid");
      return false;
    }
    // Requires at least one point on the side already. On an empty side this index is -1 and the
    // lookup throws.
    int closestIndex = edges[side][counts[side] - 1];

    int vertexIndex = MeshSectionPerformer.addVertexOf(mesh, point);
    if (vertexIndex < 0) {
      return false;
    }
    // The mesh edge direction depends on the side: the trailing side extends outward from its last
    // vertex, and the leading side points into it.
    if ((side == TRAILING_SIDE) &&
        !MeshSectionPerformer.addEdgeOf(mesh, closestIndex, vertexIndex)) {
      return false;
    }
    if ((side == LEADING_SIDE) &&
        !MeshSectionPerformer.addEdgeOf(mesh, vertexIndex, closestIndex)) {
      return false;
    }

    /* Determine the sense in function of the position of the point in 3d
     * space
     */
    int lastAdded = counts[side] - 1;
    // Corner point 7 of the mesh serves as the output point that getVertexOf fills. Mesh vertex
    // indices are passed with +1 here, as they are everywhere else in this class.
    PAN_CtlPoint modelCorner = MeshSectionPerformer.getCornerPoints(mesh)[7];
    PAN_CtlPoint location = point.subtract(
                            MeshSectionPerformer.getVertexOf(mesh,
                                                     closestIndex + 1,
                                                     modelCorner));
    location.normalize();
    PAN_CtlPoint middle = projectToPlane(tagParity, plane);

    if (middle == null) {
      return false;
    }

    // A sense entry is stored only when the sense changes, so senseMap holds transitions rather
    // than one entry per edge. The key order follows the edge direction chosen above.
    if (side == TRAILING_SIDE) {
      boolean sense = middle.dot(location) > 0.0;
      if (sense != senseFlags[TRAILING_SIDE]) {
        Long mapKey = new Long(((long) closestIndex << 32) + vertexIndex);
        senseMap.put(mapKey, new Boolean(sense));
        senseFlags[TRAILING_SIDE] = sense;
      }
    }
    else {
      // The leading side tests for a negative dot product where the trailing side tests for a
      // positive one, because its edges run the opposite way.
      boolean sense = middle.dot(location) < 0.0;
      if (sense != senseFlags[LEADING_SIDE]) {
        Long mapKey = new Long(((long) vertexIndex << 32) + closestIndex);
        senseMap.put(mapKey, new Boolean(sense));
        senseFlags[LEADING_SIDE] = sense;
      }
    }

    // The new vertex is never flagged as flipped here. The tag argument decides, through setTag,
    // whether a history item is recorded.
    return appendEdge(side, vertexIndex, false, edgeKey, tag);
  }

  long getKey(int side) {
    // Returns -1 for an invalid side. A loop whose real keys equal -1 therefore compares equal to
    // an invalid side.
    return ((side < LEADING_SIDE) || (side > TRAILING_SIDE)) ? -1 : keys[side];
  }

  /**
   * A loop counts as closed when both sides ended on the same edge key. close(true, ...) forces
   * this by copying the trailing key onto the leading key.
   */
  boolean isClosed() {
    return getKey(LEADING_SIDE) == getKey(TRAILING_SIDE);
  }

  /**
   * With a boundary edge, the loop is closed by connecting the two side ends. Otherwise only
   * pending history is flushed and the mesh open count is adjusted.
   */
  boolean close(boolean boundaryEdge, int endTag) {
    if (boundaryEdge) {
      if (senseFlags[LEADING_SIDE] != senseFlags[TRAILING_SIDE]) {
        Messages.debugMsg("Closing a loop with conflicting sense");
        return false;
      }
      // This must happen before the closing edge is added, so that isClosed() is true afterwards
      // and toPolygon appends the closing vertex.
      keys[LEADING_SIDE] = keys[TRAILING_SIDE];

      // Bring the tags and marks of both sides up to date
      if (MeshSectionPerformer.getTopologyOf(mesh) != null) {
        for (int side = 0; side < SIDE_COUNT; side++) {
          if (!setTag(side, endTag)) {
            return false;
          }

          // A side with no marks borrows from the other side. Its mark is decremented once per
          // point of the other side up to and including the first flipped point, which gives a
          // negative count. For example, other-side flips at index 2 give marks[side] = -3.
          if (marks[side] == 0) {
            if (marks[1 - side] > 0) {
              int index = 0;
              int pointCount = counts[1 - side];
              BitSet flipFlags = flips[1 - side];
              do {
                marks[side]--;
              }
              while ((index < pointCount) && !flipFlags.get(index++));
            }
            else {
              // When neither side has marks, the first leading point is flagged and the marks are
              // set to +1 and -1, which counts one more open item.
              flips[LEADING_SIDE].set(0);
              marks[LEADING_SIDE] = 1;
              marks[TRAILING_SIDE] = -1;
              MeshSectionPerformer.incrementCount(mesh);
            }
          }
        }
      }

      // The closing edge runs from the last trailing vertex to the last leading vertex.
      return MeshSectionPerformer.addEdgeOf(mesh,
                    edges[TRAILING_SIDE][countSide(TRAILING_SIDE) - 1],
                    edges[LEADING_SIDE][countSide(LEADING_SIDE) - 1]);
    }

    /* In any other case, a history item is recorded for each side whose
     * marks lag behind its point count
     */
    if (MeshSectionPerformer.getTopologyOf(mesh) != null) {
      for (int side = 0; side < SIDE_COUNT; side++) {
        int index = counts[side];
        // A side whose marks lag behind its point count gets a history item recording its current
        // point count as the new tag. Every side that is already up to date decrements the open
        // count, and the count is then incremented once.
        if (marks[side] < counts[side]) {
          if (!growHistory(side, index)) {
            return false;
          }
        }
        else {
          MeshSectionPerformer.decrementCount(mesh);
        }
      }
      MeshSectionPerformer.incrementCount(mesh);
    }
    return true;
  }

  /**
   * Flip the sides of the loop
   */
  void reverse() {
    long temp1 = keys[LEADING_SIDE];
    keys[LEADING_SIDE] = keys[TRAILING_SIDE];
    keys[TRAILING_SIDE] = temp1;

    int temp2 = capacities[LEADING_SIDE];
    capacities[LEADING_SIDE] = capacities[TRAILING_SIDE];
    capacities[TRAILING_SIDE] = temp2;

    int temp3 = counts[LEADING_SIDE];
    counts[LEADING_SIDE] = counts[TRAILING_SIDE];
    counts[TRAILING_SIDE] = temp3;

    int[] temp4 = edges[LEADING_SIDE];
    edges[LEADING_SIDE] = edges[TRAILING_SIDE];
    edges[TRAILING_SIDE] = temp4;

    int temp5 = extCapacities[LEADING_SIDE];
    extCapacities[LEADING_SIDE] = extCapacities[TRAILING_SIDE];
    extCapacities[TRAILING_SIDE] = temp5;

    int temp6 = extCounts[LEADING_SIDE];
    extCounts[LEADING_SIDE] = extCounts[TRAILING_SIDE];
    extCounts[TRAILING_SIDE] = temp6;

    int[][] temp7 = history[LEADING_SIDE];
    history[LEADING_SIDE] = history[TRAILING_SIDE];
    history[TRAILING_SIDE] = temp7;

    int temp8 = tags[LEADING_SIDE];
    tags[LEADING_SIDE] = tags[TRAILING_SIDE];
    tags[TRAILING_SIDE] = temp8;

    int temp9 = marks[LEADING_SIDE];
    marks[LEADING_SIDE] = marks[TRAILING_SIDE];
    marks[TRAILING_SIDE] = temp9;

    BitSet temp10 = flips[LEADING_SIDE];
    flips[LEADING_SIDE] = flips[TRAILING_SIDE];
    flips[TRAILING_SIDE] = temp10;

    // Now we have to swap the boolean flags and reverse the sense
    flipSenses();
    boolean temp11 = senseFlags[LEADING_SIDE];
    senseFlags[LEADING_SIDE] = senseFlags[TRAILING_SIDE];
    senseFlags[TRAILING_SIDE] = temp11;
  }

  /**
   * Joins this loop with another one at the given keys.
   *
   * @return the joined loop, or null on failure
   */
  EdgeLoop join(EdgeLoop otherLoop, long startKey, long endKey, int tag) {
    if (otherLoop == null) {
      return this;
    }

    // Keep the longest loop as the base
    int side = TRAILING_SIDE;
    EdgeLoop baseLoop;
    EdgeLoop anotherLoop;
    // When the roles swap, the keys are swapped too, so that startKey always refers to the base
    // loop.
    if (edgeCount() < otherLoop.edgeCount()) {
      baseLoop = otherLoop;
      anotherLoop = this;
      long temp = startKey;
      startKey = endKey;
      endKey = temp;
    }
    else {
      baseLoop = this;
      anotherLoop = otherLoop;
    }

    // Check if the keys are compatible
    if (baseLoop.getKey(TRAILING_SIDE) == startKey) {
      side = TRAILING_SIDE;
    }
    else {
      side = LEADING_SIDE;
    }
    // This fails only when neither side of the base matches startKey.
    if (baseLoop.getKey(side) != startKey) {
      Messages.debugMsg("Keys of first loop are not consistent with provided key");
      return null;
    }
    // The other loop is reversed so that its leading side meets the base. This mutates otherLoop.
    if (anotherLoop.getKey(TRAILING_SIDE) == endKey) {
      anotherLoop.reverse();
    }
    else if (anotherLoop.getKey(LEADING_SIDE) != endKey) {
      Messages.debugMsg("Keys of second loop are not consistent with provided key");
      return null;
    }

    // Join the end of the first strip with the start of the next loop
    long nextKey = anotherLoop.getKey(TRAILING_SIDE);
    int lastIndex = baseLoop.counts[side] - 1;
    int firstIndex = anotherLoop.counts[LEADING_SIDE] - 1;
    // Connects the last vertex of the base side to the last leading vertex of the other loop.
    if (!MeshSectionPerformer.addEdgeOf(mesh, baseLoop.edges[side][lastIndex],
                          anotherLoop.edges[LEADING_SIDE][firstIndex])) {
      return null;
    }
    if (!baseLoop.setTag(side, tag) ||
        !anotherLoop.setTag(LEADING_SIDE, tag)) {
      return null;
    }

    // Insert the vertices of the next strip into the base
    int count = anotherLoop.countSide(LEADING_SIDE);
    // Leading-side history is consumed backwards from extCounts as the leading points are walked
    // backwards.
    int index = anotherLoop.extCounts[LEADING_SIDE];
    // The leading side is stored newest-last, so walking it backwards appends the points in path
    // order after the join point.
    while (count-- > 0) {
      boolean flip = anotherLoop.flips[LEADING_SIDE].get(count);
      if (!baseLoop.appendEdge(side, anotherLoop.edges[LEADING_SIDE][count], flip, nextKey, tag)) {
        return null;
      }
      if (flip) {
        tag = anotherLoop.history[LEADING_SIDE][LEADING_SIDE][--index];
      }
    }

    // Then the trailing vertices
    index = 0;
    for (int i = 0; i < anotherLoop.countSide(TRAILING_SIDE); i++) {
      boolean flip = anotherLoop.flips[TRAILING_SIDE].get(i);
      if (!baseLoop.appendEdge(side, anotherLoop.edges[TRAILING_SIDE][i], flip, nextKey, tag)) {
        return null;
      }

      if (flip) {
        tag = anotherLoop.history[TRAILING_SIDE][TRAILING_SIDE][index++];
      }
    }

    // Flip sense if necessary
    if (side == LEADING_SIDE) {
      anotherLoop.flipSenses();
    }
    baseLoop.senseFlags[side] = anotherLoop.senseFlags[TRAILING_SIDE];

    // Now augment the sense map with the contents of the next strip
    Enumeration eValues = anotherLoop.senseMap.elements();
    Enumeration eKeys = anotherLoop.senseMap.keys();
    while (eValues.hasMoreElements() && eKeys.hasMoreElements()) {
      Long eKey = (Long)(eKeys.nextElement());
      Boolean eValue = (Boolean)(eValues.nextElement());
      baseLoop.senseMap.put(eKey, eValue);
    }
    return baseLoop;
  }

  Enumeration edges() {
    return new SectionEdgeEnumerator(this);
  }

  /**
   * Fetches the last vertex of each side into the given points and returns
   * the current tags of both sides.
   */
  int[] getIndices(PAN_CtlPoint start, PAN_CtlPoint end) {
    if ((counts[LEADING_SIDE] == 0) || (counts[TRAILING_SIDE] == 0)) {
      Messages.debugMsg("Empty loop or incomplete data");
      return null;
    }
    MeshSectionPerformer.getVertexOf(mesh,
                             edges[LEADING_SIDE][counts[LEADING_SIDE] - 1] + 1,
                             start);
    MeshSectionPerformer.getVertexOf(mesh,
                             edges[TRAILING_SIDE][counts[TRAILING_SIDE] - 1] + 1,
                             end);
    int[] result = new int[2];
    result[0] = tags[LEADING_SIDE];
    result[1] = tags[TRAILING_SIDE];
    return result;
  }

  /**
   * Reports the state as not set (false) while the sense is still undetermined, and also logs a
   * message.
   */
  private boolean isSenseSet() {
    if (senseState == 0) {
      Messages.debugMsg("Loop sense not set.");
      return false;
    }
    return senseState == 1;
  }

  /**
   * Vertex indices are emitted +1-based. A closed loop repeats the last leading vertex at the end
   * to close the cycle. For example, leading [a,b] and trailing [c] give [b+1, a+1, c+1, b+1].
   */
  SectionEdge toPolygon() {
    // Get all the vertices to build the polygon
    int expectedSize = edgeCount();

    if (isClosed()) {
      expectedSize++;
    }

    int[] indices = new int[expectedSize];
    int index = 0;
    int remaining = countSide(LEADING_SIDE);

    // Traverse the leading side backwards
    while (remaining-- > 0) {
      indices[index++] = edges[LEADING_SIDE][remaining] + 1;
    }
    for (int s = 0; s < countSide(TRAILING_SIDE); s++) {
      indices[index++] = edges[TRAILING_SIDE][s] + 1;
    }

    // Close the loop cycle
    if (isClosed()) {
      indices[expectedSize - 1] = edges[LEADING_SIDE][countSide(LEADING_SIDE) - 1] + 1;
    }

    // Only the leading tag is passed on to the polygon.
    return new SectionEdge(mesh, indices, tags[LEADING_SIDE]);
  }

    /**
   * Splits the loop at its repeated vertices. The split loops are added to
   * the vector and this loop takes over the last of them.
   */
  private boolean splitSelfIntersections(Vector v) {
    int index = 0;
    int sideTotal = counts[LEADING_SIDE] + counts[TRAILING_SIDE];
    int[] sortedIndices = new int[sideTotal];
    BitSet flagSet = new BitSet();
    Hashtable indexSet = new Hashtable();
    Hashtable filteredSet = new Hashtable();

    // Place both sides of the loop into a 1-dimensional array
    for (int i = counts[LEADING_SIDE] - 1; i >= 0; i--) {
      if (indexSet.containsKey(new Integer(edges[LEADING_SIDE][i]))) {
        filteredSet.put(new Integer(edges[LEADING_SIDE][i]), new Boolean(true));
      }
      else {
        indexSet.put(new Integer(edges[LEADING_SIDE][i]), new Boolean(true));
      }
      // BitSet.size() is the allocated bit capacity, not the highest set bit, so this check only
      // guards reads beyond the storage.
      if (flips[LEADING_SIDE].size() > i) {
        if (flips[LEADING_SIDE].get(i)) {
          flagSet.set(index);
        }
      }
      sortedIndices[index++] = edges[LEADING_SIDE][i];
    }
    for (int i = 0; i < counts[TRAILING_SIDE]; i++) {
      if (indexSet.containsKey(new Integer(edges[TRAILING_SIDE][i]))) {
        filteredSet.put(new Integer(edges[TRAILING_SIDE][i]), new Boolean(true));
      }
      else {
        indexSet.put(new Integer(edges[TRAILING_SIDE][i]), new Boolean(true));
      }
      if (flips[TRAILING_SIDE].size() > i) {
        if (flips[TRAILING_SIDE].get(i)) {
          flagSet.set(index);
        }
      }
      sortedIndices[index++] = edges[TRAILING_SIDE][i];
    }

    // Just accept the loop if no vertex is repeated
    if (filteredSet.size() == 0) {
      senseState = senseFlags[LEADING_SIDE] ? 1 : -1;
      return true;
    }

    // Locate all the self-intersections
    Vector splitIndices = new Vector();
    // Boundaries are stored as position 0, then each position holding a repeated vertex, then
    // sideTotal. Consecutive entries bound one range.
    splitIndices.addElement(new Integer(0));

    for (int i = 0; i < sideTotal; i++) {
      if (filteredSet.containsKey(new Integer(sortedIndices[i]))) {
        splitIndices.addElement(new Integer(i));
      }
    }
    splitIndices.addElement(new Integer(sideTotal));

    if (splitLoop(sortedIndices, flagSet, splitIndices, v)) {
      // Replace the original loop with the last of the split candidates
      copyFrom((EdgeLoop) v.elementAt(v.size() - 1));
      v.setSize(v.size() - 1);
      return true;
    }

    return false;
  }

  /**
     * Returns the point count of the given side, or -1 for an invalid side.
     */
    private int countSide(int side) {
      return ((side < LEADING_SIDE) || (side > TRAILING_SIDE)) ? -1 : counts[side];
    }

    /**
     * Starts the loop with the edge between the two given points.
     */
    private boolean startLoop(int startIndex, PAN_CtlPoint startPoint, long startKey,
                                 int tag, PAN_CtlPoint endPoint, long endKey, int secondTag, int tagParity, PAN_CtlPlane plane) {
      // Reset state
      senseFlags[LEADING_SIDE] = senseFlags[TRAILING_SIDE] = true;
      senseState = 0;
      bufferSize = secondTag;

      int start = MeshSectionPerformer.addVertexOf(mesh, startPoint);
      int end = MeshSectionPerformer.addVertexOf(mesh, endPoint);
      // Both vertices must be added and the edge start to end created before any state is
      // recorded.
      if ((start < 0) || (end < 0) || !MeshSectionPerformer.addEdgeOf(mesh, start, end)) {
        return false;
      }
      tags[LEADING_SIDE] = tags[TRAILING_SIDE] = secondTag;
      bufferSize = secondTag;

      // DETERMINE THE CORRECT SENSE FOR THE STARTING EDGE
      PAN_CtlPoint edge = endPoint.subtract(startPoint);
      edge.normalize();
      PAN_CtlPoint middle = projectToPlane(tagParity, plane);

      if (middle == null) {
        return false;
      }

      boolean sense = middle.dot(edge) > 0.0;

      // The starting edge always gets a sense entry, so findSense has at least one edge to find.
      Long mapKey = new Long(((long) start << 32) + end);
      senseMap.put(mapKey, new Boolean(sense));
      senseFlags[LEADING_SIDE] = sense;
      senseFlags[TRAILING_SIDE] = sense;

      // Since both tags already equal secondTag, these appends never record history.
      return appendEdge(LEADING_SIDE, start, false, startKey, secondTag) &&
             appendEdge(TRAILING_SIDE, end, false, endKey, secondTag);

    }

    /**
     * Copies the members of the argument over the loop members.
     *
     * @param otherLoop Loop whose members will be copied to the current loop.
     */
    private void copyFrom(EdgeLoop otherLoop) {
      keys[LEADING_SIDE] = otherLoop.keys[LEADING_SIDE];
      keys[TRAILING_SIDE] = otherLoop.keys[TRAILING_SIDE];
      counts[LEADING_SIDE] = otherLoop.counts[LEADING_SIDE];
      counts[TRAILING_SIDE] = otherLoop.counts[TRAILING_SIDE];
      edges[LEADING_SIDE] = otherLoop.edges[LEADING_SIDE];
      edges[TRAILING_SIDE] = otherLoop.edges[TRAILING_SIDE];
      extCounts[LEADING_SIDE] = otherLoop.extCounts[LEADING_SIDE];
      extCounts[TRAILING_SIDE] = otherLoop.extCounts[TRAILING_SIDE];
      capacities[LEADING_SIDE] = otherLoop.capacities[LEADING_SIDE];
      capacities[TRAILING_SIDE] = otherLoop.capacities[TRAILING_SIDE];
      extCapacities[LEADING_SIDE] = otherLoop.extCapacities[LEADING_SIDE];
      extCapacities[TRAILING_SIDE] = otherLoop.extCapacities[TRAILING_SIDE];
      history[LEADING_SIDE][LEADING_SIDE] = otherLoop.history[LEADING_SIDE][LEADING_SIDE];
      history[LEADING_SIDE][TRAILING_SIDE] = otherLoop.history[LEADING_SIDE][TRAILING_SIDE];
      history[TRAILING_SIDE][LEADING_SIDE] = otherLoop.history[TRAILING_SIDE][LEADING_SIDE];
      history[TRAILING_SIDE][TRAILING_SIDE] = otherLoop.history[TRAILING_SIDE][TRAILING_SIDE];
      tags[LEADING_SIDE] = otherLoop.tags[LEADING_SIDE];
      tags[TRAILING_SIDE] = otherLoop.tags[TRAILING_SIDE];
      marks[LEADING_SIDE] = otherLoop.marks[LEADING_SIDE];
      marks[TRAILING_SIDE] = otherLoop.marks[TRAILING_SIDE];
      flips[LEADING_SIDE] = otherLoop.flips[LEADING_SIDE];
      flips[TRAILING_SIDE] = otherLoop.flips[TRAILING_SIDE];
      senseMap = otherLoop.senseMap;
      senseFlags[LEADING_SIDE] = otherLoop.senseFlags[LEADING_SIDE];
      senseFlags[TRAILING_SIDE] = otherLoop.senseFlags[TRAILING_SIDE];
      senseState = otherLoop.senseState;
      bufferSize = otherLoop.bufferSize;
    }

    /**
     * Appends a vertex index to one side of the loop.
     *
     * @return false if the tag could not be set or the buffer not extended
     */
    private boolean appendEdge(int side, int index, boolean flipped,
                               long key, int tag) {
      // Growth is checked on the count taken before setTag runs. setTag can change history but
      // never counts.
      int edgeCount = counts[side];

      if (!setTag(side, tag)) {
        return false;
      }

      // Allocate a new block for edges if necessary
      if (edgeCount == capacities[side]) {
        if (!growEdges(side)) {
          return false;
        }
      }

      keys[side] = key;
      edges[side][counts[side]++] = index;
      if (flipped) {
        // The result of growHistory is ignored here, so a failed growth still reports success.
        growHistory(side, tag);
      }
      return true;
    }

    /**
     * Adds a history item holding the previous and the new tag of a side.
     */
    private boolean growHistory(int side, int tag) {
      // Allocate the buffer to hold the extended data
      int pointCount = extCounts[side]++;
      if (pointCount == extCapacities[side]) {
        try {
          // Capacity grows by blockSize / 5. With blockSize below 5 this is 0, and the first write
          // into the new slot throws ArrayIndexOutOfBoundsException.
          int[][] tempBuffer = new int[SIDE_COUNT][extCapacities[side] +=
                                blockSize / 5];
          if (pointCount > 0) {
            System.arraycopy(history[side][LEADING_SIDE],
                             0, tempBuffer[LEADING_SIDE], 0, pointCount);
            System.arraycopy(history[side][TRAILING_SIDE],
                             0, tempBuffer[TRAILING_SIDE], 0, pointCount);
          }
          history[side] = tempBuffer;
        }
        catch (OutOfMemoryError e) {
          Messages.debugMsg("Failed to extend loop: Memory overflow", e);
          return false;
        }
      }

      // Update the history
      history[side][LEADING_SIDE][pointCount] = tags[side];
      history[side][TRAILING_SIDE][pointCount] = tag;
      tags[side] = tag;

      // It is enough to mark the tag of the last point
      int endIndex = counts[side] - 1;
      // Marking the point count lets setTag later overwrite this entry in place instead of adding
      // a new one, as long as no point has been appended in between.
      marks[side] = counts[side];
      flips[side].set(endIndex);
      return true;
    }

    /**
     * Builds new loops from the ranges of the flattened loop between the
     * split positions and adds them to the given vector.
     */
    private boolean splitLoop(int[] sortedIndices, BitSet flagSet,
                              Vector splitIndices, Vector v) {
      // Ranges are consumed from both ends: start takes the trailing range and end takes the
      // leading range, and the loop stops when they cross. For example, boundaries [0,3,7,10] give
      // end = 2.
      int end = splitIndices.size() - 2;
      int start = 0;
      int tag = bufferSize;
      int dualFlipCount;
      int singleFlipCount = dualFlipCount = 0;

      while (start <= end) {
        // Get loop ranges for both sides of the loop
        int trailingStart = ((Integer) splitIndices.elementAt(start)).intValue();
        int trailingEnd = ((Integer) splitIndices.elementAt(start + 1)).intValue();
        int leadingStart = ((Integer) splitIndices.elementAt(end)).intValue();
        int leadingEnd = ((Integer) splitIndices.elementAt(end + 1)).intValue();

        int trailingCount = trailingEnd - trailingStart;
        int leadingCount = (start == end) ? 0 : leadingEnd - leadingStart;

        // This skips the current pair of ranges and moves on to the next pair.
        if ((trailingCount + leadingCount) <= 2) {
          start++;
          end--;
          continue;
        }

        // *********** INITIALIZATION ****************
        boolean initialLeadingFlip;
        boolean initialTrailingFlip;
        int vtxLeadingCandidate;
        int vtxTrailingCandidate;
        int leadingCandidateStart;
        int trailingCandidateStart;
        int trailingSkip = 0;
        int leadingSkip = 0;

        // The first edge of the new loop is taken from the end of the last
        // range or from the start of the first one
        if (trailingCount < 2) {
          leadingCandidateStart = leadingStart + leadingCount - 2;
          trailingCandidateStart = leadingStart + leadingCount - 1;
          vtxLeadingCandidate = sortedIndices[leadingCandidateStart];
          vtxTrailingCandidate = sortedIndices[trailingCandidateStart];
          initialLeadingFlip = (flagSet.size() > leadingCandidateStart)
                                 ? flagSet.get(leadingCandidateStart) : false;
          initialTrailingFlip = (flagSet.size() > trailingCandidateStart)
                                ? flagSet.get(trailingCandidateStart) : false;
          leadingSkip = 2;
        }
        else {
          leadingCandidateStart = trailingStart;
          trailingCandidateStart = trailingStart + 1;
          vtxLeadingCandidate = sortedIndices[leadingCandidateStart];
          vtxTrailingCandidate = sortedIndices[trailingCandidateStart];
          initialLeadingFlip = (flagSet.size() > leadingCandidateStart)
                                 ? flagSet.get(leadingCandidateStart) : false;
          initialTrailingFlip = (flagSet.size() > trailingCandidateStart)
                                ? flagSet.get(trailingCandidateStart) : false;
          trailingSkip = 2;
        }
        // This aliases this loop's own tags array, so both of its tags are overwritten.
        int[] newTags = tags;
        newTags[LEADING_SIDE] = newTags[TRAILING_SIDE] = tag;

        // Both keys pack two vertex indices: the leading key as (trailing << 32) + leading and the
        // trailing key the other way around.
        long leadingKey = new Long(((long) vtxTrailingCandidate << 32) +
                                   vtxLeadingCandidate).longValue();
        long trailingKey = new Long(((long) vtxLeadingCandidate << 32) +
                                   vtxTrailingCandidate).longValue();
        EdgeLoop newLoop = new EdgeLoop(mesh,
                                        vtxLeadingCandidate, initialLeadingFlip,
                                        leadingKey, vtxTrailingCandidate, initialTrailingFlip,
                                        trailingKey,
                                        tag);
        // Store flip information
        if (initialTrailingFlip) {
          // Flip tags are read from this loop's history in order, trailing history with
          // singleFlipCount and leading history with dualFlipCount. The counters must follow the
          // same order in which flips were recorded.
          tag = history[TRAILING_SIDE][TRAILING_SIDE][singleFlipCount++];
        }

        /* Fill the trailing side with the rest of the first range
         *************************/
        for (int i = trailingStart + trailingSkip; i < trailingEnd; i++) {
          boolean flip = flagSet.size() > i ? flagSet.get(i) : false;
          vtxTrailingCandidate = sortedIndices[i];
          long nextKey = new Long(((long) vtxLeadingCandidate << 32) +
                                  vtxTrailingCandidate).longValue();
          if (newLoop.appendEdge(TRAILING_SIDE, vtxTrailingCandidate, flip,
                                 nextKey, tag)) {
            if (flip) {
              tag = history[TRAILING_SIDE][TRAILING_SIDE][singleFlipCount++];
            }
          }
        }

        if (initialLeadingFlip) {
          tag = history[LEADING_SIDE][LEADING_SIDE][dualFlipCount++];
        }
        if (start != end) {
          /* Fill the leading side with the last range, backwards
           *************************/
          for (int i = leadingEnd - leadingSkip; i > leadingStart; i--) {
            boolean flip = flagSet.size() > i - 1 ? flagSet.get(i - 1) : false;
            vtxLeadingCandidate = sortedIndices[i - 1];
            long nextKey = new Long(((long) vtxLeadingCandidate << 32) +
                                    vtxTrailingCandidate).longValue();

            // Store flip information
            if (newLoop.appendEdge(LEADING_SIDE, vtxLeadingCandidate, flip,
                                   nextKey, tag)) {
              if (flip) {
                tag =
                    history[LEADING_SIDE][LEADING_SIDE][dualFlipCount++];
              }
            }
          }
        }

        // Determine the sense of both sides of the new loop
        newLoop.senseFlags[LEADING_SIDE] = findSense(sortedIndices, leadingStart,
                                          leadingEnd);
        newLoop.senseFlags[TRAILING_SIDE] = findSense(sortedIndices,
                                               trailingStart, trailingEnd);

        // This drops the new loop and moves on to the next pair of ranges.
        if (newLoop.senseFlags[LEADING_SIDE] != newLoop.senseFlags[TRAILING_SIDE]) {
          Messages.debugMsg(
              "Inconsistent loop sense when splitting self-intersecting loops");
          start++;
          end--;
          continue;
        }

        start++;
        end--;

        /* ****************************** CLOSING THE NEW LOOP
         ********************************/
        while (start <= end) {
          trailingStart = ((Integer) splitIndices.elementAt(start)).intValue();
          trailingEnd = ((Integer) splitIndices.elementAt(start + 1)).intValue();
          leadingStart = ((Integer) splitIndices.elementAt(end)).intValue();
          leadingEnd = ((Integer) splitIndices.elementAt(end + 1)).intValue();
          // Stop once the last trailing vertex is followed by the last
          // leading vertex
          int i;
          // Finds the first position of the current trailing vertex in the flattened loop, with
          // wrap-around to position 0.
          for (i = 0; (i < sortedIndices.length) && (sortedIndices[i] != vtxTrailingCandidate); i++) {
          }
          if (sortedIndices[(i < (sortedIndices.length - 1)) ? i + 1 : 0] == vtxLeadingCandidate) {
            break;
          }

          boolean trailingSense = findSense(sortedIndices, trailingStart, trailingEnd);
          boolean leadingSense = findSense(sortedIndices, leadingStart, leadingEnd);
          if (trailingSense == leadingSense) {
            Messages.debugMsg(
                "Warning: inconsistent loop senses when splitting self-intersecting loops");
          }

          // Keep filling the side whose sense matches
          if (trailingSense == senseFlags[TRAILING_SIDE]) {
            for (int j = trailingStart; j < trailingEnd; j++) {
              boolean flip = flagSet.size() > j ? flagSet.get(j) : false;
              vtxTrailingCandidate = sortedIndices[j];
              long nextKey = new Long(((long) vtxLeadingCandidate << 32) +
                                      vtxTrailingCandidate).longValue();
              // Store flip information
              if (newLoop.appendEdge(TRAILING_SIDE, vtxTrailingCandidate,
                                     flip, nextKey, tag)) {
                if (flip) {
                  tag =
                      history[TRAILING_SIDE][TRAILING_SIDE][singleFlipCount++];
                }
              }
            }
            start++;
            continue;
          }
          if (leadingSense != senseFlags[LEADING_SIDE]) {
            Messages.debugMsg("Could not close loop");
            return false;
          }
          for (int j = leadingEnd; j > leadingStart; j--) {
            boolean flip = flagSet.size() > j - 1 ? flagSet.get(j - 1) : false;
            vtxLeadingCandidate = sortedIndices[j - 1];
            long nextKey = new Long(((long) vtxLeadingCandidate << 32) +
                                    vtxTrailingCandidate).longValue();
            // Store flip information
            if (newLoop.appendEdge(LEADING_SIDE, vtxLeadingCandidate,
                                   flip, nextKey, tag)) {
              if (flip) {
                tag =
                    history[LEADING_SIDE][LEADING_SIDE][dualFlipCount++];
              }
            }
          }
          end--;
        }

        // Closing with a boundary edge makes the keys equal and adds the closing mesh edge. A loop
        // that fails to close is dropped.
        if (newLoop.close(true, tag)) {
          newLoop.senseState = newLoop.senseFlags[LEADING_SIDE]
                                ? 1 : -1;
          v.addElement(newLoop);
        }
        else {
          Messages.debugMsg("Bad loop");
        }
      }

      return true;
    }

    /**
     * Computes the normalized direction used to determine the sense of an
     * edge with respect to the plane.
     */
    private PAN_CtlPoint projectToPlane(int index,
                                             PAN_CtlPlane plane) {
      PAN_CtlPoint corner = MeshSectionPerformer.getCornerPoints(mesh)[9];
      PAN_CtlPoint location = MeshSectionPerformer.getMeshOf(mesh).getVertex(index, corner);

      // Cross the plane normal against the location
      PAN_CtlPoint cross = plane.getNormal().cross(location);

      // Subtract from the cross product its component along the normal
      PAN_CtlPoint finalPoint = cross
                   .subtract(plane.getNormal().scale(cross.dot(plane.getNormal())));

      finalPoint.normalize();
      return finalPoint;
    }

    /**
     * Looks up the sense recorded for a range of the split loop.
     */
    private boolean findSense(int[] earlyIndices, int start, int end) {
      // The keys are built from the vertex indices at positions i and i+1, in the same form as
      // the senseMap keys.
      for (int i = start; i < end - 1; i++) {
        Long eKey = new Long(((long) earlyIndices[i] << 32) + earlyIndices[i + 1]);
        if (senseMap.containsKey(eKey)) {
          return ((Boolean) senseMap.get(eKey)).booleanValue();
        }
      }

      // Falls back to searching positions before the range, nearest first. When nothing is found,
      // the sense defaults to true.
      for (int i = start; i > 0; i--) {
        Long key = new Long(((long) earlyIndices[i - 1] << 32) + earlyIndices[i]);

        if (senseMap.containsKey(key)) {
          return ((Boolean) senseMap.get(key)).booleanValue();
        }
      }

      Messages.debugMsg("No sense found");
      return true;
    }

    /**
     * Inverts the keys and the values of the sense map and the sense flags.
     */
    private void flipSenses() {
      Hashtable flippedTable = new Hashtable();

      Enumeration eKeys = senseMap.keys();
      Enumeration eValues = senseMap.elements();

      while (eKeys.hasMoreElements() && eValues.hasMoreElements()) {
        Long eKey = (Long)(eKeys.nextElement());
        Boolean eValue = (Boolean)(eValues.nextElement());

        // Need to invert the key
        int frontKey = (int)(eKey.longValue() >> 32);
        int backKey = (int)(eKey.longValue() & 0xFFFFFFFFL);
        flippedTable.put(new Long(((long) backKey << 32) + (frontKey)),
                         new Boolean(!eValue.booleanValue()));
      }
      senseMap = flippedTable;
      senseFlags[LEADING_SIDE] = !senseFlags[LEADING_SIDE];
      senseFlags[TRAILING_SIDE] = !senseFlags[TRAILING_SIDE];
    }

    /**
     * Allocate a new block of indices for the specified the loop side.
     *
     * @param side Loop side for which the data block is affected.
     * @return Whether the operation succeeded or not.
     */
    private boolean growEdges(int side) {
      // Reject an invalid side
      if ((side < LEADING_SIDE) || (side > TRAILING_SIDE)) {
        Messages.debugMsg(
                "Failed to allocate provided buffer: index not valid");
        return false;
      }

      // Try to extend the loop with a new block of positions
      try {
        int[] newPoints;
        // The += grows the capacity before allocating. If the allocation fails, capacities[side]
        // stays increased while the old array remains.
        newPoints = new int[capacities[side] += blockSize];
        if (countSide(side) > 0) {
          System.arraycopy(edges[side], 0, newPoints, 0,
                           countSide(side));
        }
        edges[side] = newPoints;
      }
      catch (OutOfMemoryError error) {
        Messages.debugMsg("Failed to extend loop: Memory overflow", error);
        return false;
      }

      return true;
    }

    /**
     * Sets the current tag of a side, recording a history item if needed.
     */
    private boolean setTag(int side, int value) {
      // An unchanged tag records nothing. When no point has been added since the last history
      // item, that item's new tag is rewritten in place. Otherwise a new item is added and the
      // open count is incremented.
      if (tags[side] != value) {
        int pointCount = counts[side];
        // Check if the current point can be marked by the same tag
        if (marks[side] == pointCount) {
          // With extCounts of 0 and marks equal to counts, this index is -1. That happens with
          // zero points and zero marks.
          history[side][TRAILING_SIDE][extCounts[side] - 1] = value;
          tags[side] = value;
        }
        else {
          // Otherwise, put a history item
          if (!growHistory(side, value)) {
            return false;
          }

          MeshSectionPerformer.incrementCount(mesh);
        }
      }
      return true;
    }

    // Static accessors

    static boolean splitSelfIntersections(EdgeLoop loopArg,
                                          Vector loopList) {
      return loopArg.splitSelfIntersections(loopList);
    }

    static boolean senseSetOf(EdgeLoop loopArg) {
      return loopArg.isSenseSet();
    }

    /**
     * The accessors return the live arrays, not copies, and reverse() and copyFrom replace their
     * elements.
     */
    static int[] getMarks(EdgeLoop loopArg) {
      return loopArg.marks;
    }

    static int[] getExtCounts(EdgeLoop loopArg) {
      return loopArg.extCounts;
    }

    static int[] getTags(EdgeLoop loopArg) {
      return loopArg.tags;
    }

    static int[][] getEdges(EdgeLoop loopArg) {
      return loopArg.edges;
    }

    static int countSideOf(EdgeLoop loopArg, int side) {
      return loopArg.countSide(side);
    }

    static MeshSectionPerformer getMesh(EdgeLoop loopArg) {
      return loopArg.mesh;
    }

    static BitSet[] getFlips(EdgeLoop loopArg) {
      return loopArg.flips;
    }

    static int[][][] getHistory(EdgeLoop loopArg) {
      return loopArg.history;
    }
}
