/*
 * Stores a triangle mesh whose corners point into vertex positions held by the superclass and into
 * a normal store that is either a float array or a BitArray of codes decoded by a SphereCodec.
 * Public polygon, vertex, normal and edge ids are 1-based, while the connectivity rows, adjacency
 * slots and the *Ids helpers use 0-based indices. Optional helpers for multi-resolution, ray
 * tracing, plane sectioning and subdivision are created lazily, and clearHelpers or reset drop
 * them. Storage must be reserved through setLimits, ensureConnectivityCapacity or
 * ensureNormalCapacity before addPolygon, setPolygonNormals or setNormal write into it. Streams
 * are read by readFormat, which checks the header, and then by readBody, which reads sizes and the
 * normal compression option.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.RayHit;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Topology;
import com.melsanor.geom3d.TriangleFilter;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.DataValue;
import com.melsanor.util.BitArray;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own Topology only while a MultiResolution is attached, as getTopology shows.
 */
class TriangleMesh extends AbstractMesh implements Solid, Topology {

   public static final int DEFAULT_FLAGS      = 0;
   private static final double ZERO_VALUE     = 0.0;     // zero value
   /**
    * Used by buildAdjacency as the minimum norm of the cross product of two unit face normals.
    */
   private static final double EPSILON        = 1e-3;    // tolerance

   /**
    * Written only by setPolygonCountRaw, which bounds it by the connectivity capacity, and read
    * back through getShellCount.
    */
   private int polygonCount                   = 0;       // current number of polygons
   /**
    * Stays 0 until findEdgeIn records a polygon count at which coarsening stopped. After that it
    * keeps the smallest such count, and getFaceCount returns it.
    */
   private int resolutionLimit                = 0;

   /**
    * Number of normals stored so far, bounded by getNormalCapacity. Without multi-resolution it is
    * also the result of getVertexIdLimit.
    */
   private int normalCount                    = 0;
   /**
    * Returned by getVertexCount and used as the upper bound for polygon counts in
    * ensureConnectivityCapacity and allocateConnectivity. It is the second int read by readBody.
    */
   private int maxVertexCount                 = -1;
   /**
    * Upper bound for the uncompressed normal store, returned by getVertexCapacity. It is the third
    * int read by readBody.
    */
   private int vertexCount2                   = 0;       // max number of the shared normals

   /**
    * Holds normals, not positions, as x,y,z float triples. Normal id n starts at offset 3 * (n -
    * 1).
    */
   private float[] vertexCoords                        = null;    // encoded shared vertices(normals), may be not initialized
   /**
    * When non-null, the mesh keeps one normal code per polygon corner and connectivity has only
    * the vertex row. A corner's normal id is then its own position, corner + 3 * (polygon - 1) +
    * 1.
    */
   private BitArray compressedNormals                  = null;    // non-null means to be compressed
   /**
    * Created in readBody with the stream's code length. cloneAtLevel rebuilds it from that length
    * instead of sharing it.
    */
   private SphereCodec normalCompressor                = null;    // shared by compressedNormals field

   /**
    * Both rows store 0-based indices, three per polygon. Getters add 1 to the stored value, so a
    * stored 4 is reported as id 5.
    */
   private int[][] connectivity               = null;    // connectivity map [0]=vertexes [1]=normals

   /**
    * While this is null, counts come straight from polygonCount and the getFlags() value, and
    * getParentIndex and getVertexCountAtLevel throw IllegalStateException.
    */
   private MultiResolution multiResolution             = null;    // multi-resolution helper
   private CellGrid subdivisionHelper                  = null;    // subdivision helper
   private MeshSectionPerformer sectioner              = null;    // mesh sectioner helper
   private SectionTracer rayTracer                     = null;    // mesh ray shooter helper
   /**
    * One slot per half-edge, indexed 0-based. A slot holds the 1-based id of the opposite
    * half-edge, the negated id when the pairing was marked invalid, or 0 when there is no partner.
    */
   private int[] adjacency                    = null;    // computed adjacency or mesh internal adjacency

   /**
    * Divisor in setLimits. The quotient there is an int division, so 0 makes setLimits throw
    * ArithmeticException whenever a requested capacity differs from the current one.
    */
   private int resolutionFactor                        = 0;

    /**
     * Uses a resolution factor of 1 and logs a debug message. cloneAtLevel goes through this
     * constructor.
     */
    public TriangleMesh(int type) {
      this(type, 1);
      Messages.debugMsg("(JVueMesh) Don't use this constructor please");
   }

    public TriangleMesh(int type, int resolutionFactor) {
      super(type);
      this.resolutionFactor = resolutionFactor;
   }

    /**
     * Releases each helper before dropping it, then runs reset. It also discards the normal codec
     * and the compressed normal codes, which reset leaves in place.
     */
    public void clear() {
      if (multiResolution != null) multiResolution.release();
      if (subdivisionHelper != null) subdivisionHelper.release();
      if (sectioner != null) sectioner.dispose();
      if (rayTracer != null) rayTracer.reset();
      if (normalCompressor != null) normalCompressor.clearTables();

      reset();
      vertexCoords = null;
      connectivity = null;
      adjacency = null;

      multiResolution = null;
      subdivisionHelper = null;
      sectioner = null;
      rayTracer = null;
      this.normalCompressor = null;
      this.compressedNormals = null;
   }

    final BitArray getCompressedNormals() {
      return compressedNormals;
   }

    public final int getShellCount() {
      return polygonCount;
   }

    /**
     * Returns the highest normal id currently referenced. Without multi-resolution it is
     * normalCount. With compressed normals it is one code per corner, so 10 polygons give 30.
     * Otherwise it scans every polygon's corners for the maximum. An empty mesh yields 0. trim
     * uses this to cut the normal store.
     */
    public final int getVertexIdLimit() {
      int limit = 0;
      if (getMultiResolution() == null)            // trivial case
         limit = this.normalCount;
      else if (this.compressedNormals != null)        // trivialsubcase
         limit = 3 * getShellCount();
      else {
            // Walks polygons from the last id down to 1, since polygon ids are 1-based.
            int polygon = getShellCount();
            while (polygon > 0) {                     // general case
                for (int corner = 0; corner < 3; corner++) {
                  int normalId = getPolygonNormalId(polygon, corner);
                if (normalId > limit) limit = normalId;
               }
               polygon--;
            }
      }

      return limit;
   }

    public final Enumerator enumerateEdges() {
      return Util.succession(1, this.getShellCount());
   }

    /**
     * Takes a 1-based polygon id and returns a 1-based vertex id. For polygon 2, corner 1 it reads
     * slot 1 + 3 * 1 = 4. A bad corner logs an error and returns 0, which is never a valid id.
     */
    public final int getPolygonVertexId(int polygonId, int corner) {
        if (corner < 0 || corner > 2) {
         Messages.error("Failed to get polygon vertex ID: Local vertex index out of range");
         return 0;
      }

      return this.connectivity[0][corner + 3 * (--polygonId)] + 1;
   }

    public final int getPolygonNormalId(int polygonId, int corner) {
        if (corner < 0 || corner > 2) {
         Messages.error("Failed to get polygon normal ID: Local vertex index out of range");
         return 0;
      }

      // Compressed normals need no lookup. Polygon 2, corner 1 gives id 1 + 3 + 1 = 5.
      if (this.compressedNormals != null) return corner + 3 * (--polygonId) + 1;
      return this.connectivity[1][corner + 3 * (--polygonId)] + 1;
   }

    /**
     * Without topology the enumeration covers only the given polygon. Otherwise a LevelEnumerator
     * walks from it.
     */
    public final Enumerator enumerateFaces(int polygonId) {
      return !hasTopology() ? Util.succession(polygonId, 1) : new LevelEnumerator(this, polygonId);
   }

    public final Enumeration enumerateNear(PAN_CtlPoint point) {
      // A scan over all polygons is used when the mesh has no topology or adjacency cannot be built.
      boolean scanAll =  !hasTopology() || !buildAdjacency();
      return new PolygonEnumeration(this, scanAll, point);
   }

    /**
     * Reads a normal by 1-based id. A compressed id selects code word vertexId - 1 for the codec
     * to decode. An uncompressed id reads the float triple at 3 * (vertexId - 1) and allocates the
     * point when none is passed.
     */
    public final PAN_CtlPoint getVertex(int vertexId, PAN_CtlPoint point) {
        if (compressedNormals != null) return this.normalCompressor.decodePoint(compressedNormals.get(vertexId - 1), point);

      int offset = 3 * (vertexId - 1);
      float[] coords = this.vertexCoords;
      if (point == null) point = new PAN_CtlPoint();
      point.setPoint(coords[offset], coords[offset + 1], coords[offset + 2]);
      return point;
   }

    /**
     * Either array may be null to skip that output. Existing elements are reused as targets and
     * replaced by the returned points.
     */
    public final void fillPoints(int polygonId, PAN_CtlPoint[] points, PAN_CtlPoint[] normals) {
      for (int corner = 0; corner < 3; corner++) {
         if (points != null) points[corner] = getPolygonVertex(polygonId, corner, points[corner]);
         if (normals != null) normals[corner] = getPolygonNormal(polygonId, corner, normals[corner]);
      }
   }

    /**
     * Positions come from the superclass point store through getPoint, not from vertexCoords.
     */
    public final PAN_CtlPoint getPolygonVertex(int polygonId, int corner, PAN_CtlPoint point) {
      return getPoint(getPolygonVertexId(polygonId, corner), point);
   }

    /**
     * Normals come through getVertex, so they follow the compressed or uncompressed layout.
     */
    public final PAN_CtlPoint getPolygonNormal(int polygonId, int corner, PAN_CtlPoint point) {
      return getVertex(getPolygonNormalId(polygonId, corner), point);
   }

    /**
     * Asks the topology for the face color under the color attribute key at the polygon's
     * orientation. The topology takes a 0-based index, hence polygonId - 1. Without topology, or
     * on any exception (whose stack trace is printed), the result is 0.
     */
    public final int getFaceCountAt(int polygonId) {
      int count = 0;

      try {
         MeshTopology mt = getTopology2();
         if (mt != null)
            count = mt.getFaceColor(GeomEntity.ATTRIB_COLOR_KEY, mt.getOrientation(polygonId - 1));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return count;
   }

    public Topology getTopology() {
        return getMultiResolution() == null ? null : this;
   }

    /**
     * Creates and prepares the ray tracer on first use. Hits are appended to out after its
     * existing elements. With topology, each new hit is kept only if resolveRayHit accepts it. The
     * index advances only on a kept hit, because removing an element shifts the next one into the
     * same slot. Any failing stage returns false.
     */
    public boolean intersects(PAN_CtlPoint start, PAN_CtlPoint direction, double treshold,
                              Vector out, ElementContext context) {
        if (getRayTracer() == null && !initRayTracer()) { // init tracer if needed
         Messages.error("Failed to initialize mesh ray tracing: Mesh " + getType());
         return false;
      }

      int first = out.size();                      // trace into temp array
      if (!getRayTracer().trace(start, direction, treshold, new Vector(), out)) return false;

        if (hasTopology()) {
            while (first < out.size())
            if (getTopology2().resolveRayHit((RayHit)out.elementAt(first)))
               first++; else out.removeElementAt(first);
      }

      if (!collectIntersections(start, direction, treshold, out, true)) return false;

      return true;
   }

    /**
     * Creates and initializes the sectioner on first use. A returned slice has its bounds set to
     * this whole mesh's range, and the cast requires computeSection to return an AbstractMesh.
     */
    public final PlaneSlicer sliceWithPlane(PAN_CtlPlane plane) {
        if (getSectioner() == null && !initSectioner()) {
         Messages.debugMsg("Failed to Initialize mesh sectionning");
         return null;
      }

      PlaneSlicer slice = this.getSectioner().computeSection(plane);
      if (slice != null)
         ((AbstractMesh)slice).setBounds(computeRange((PAN_CtlRange)null));
      return slice;
   }

    boolean hasAdjacency() { return adjacency != null; }

    /**
     * Treats service as a bit mask. Bits 1 and 2 need a built subdivision helper, bit 4 needs
     * adjacency, and other bits are ignored. For example, 6 needs both, and 0 is always supported.
     */
    public boolean supports(byte service) {
      boolean hasHelper = this.subdivisionHelper != null && this.subdivisionHelper.isBuilt();
      boolean supports = ((service & 2) == 0) || hasHelper;
      supports &= ((service & 4) == 0) || adjacency != null;
      supports &= ((service & 1) == 0) || hasHelper;
      return supports;
   }

    public final int getVertexCount() { return this.maxVertexCount; }

    public final int getEdgeCount() { return getEdgeCount((DataValue)null); }

    /**
     * Returns the total polygon count: the current count without multi-resolution, otherwise the
     * multi-resolution maximum. A level holding a ResolutionState can raise it to that state's
     * maximum level.
     */
    public final int getEdgeCount(DataValue level) {
      int count = getMultiResolution() == null ? getShellCount() : getMultiResolution().getMaxCount();

        if (level != null && level.getValue() instanceof ResolutionState)
            count = Math.max(count, ((ResolutionState)level.getValue()).getMaxLevel());
      return count;
   }

    public int findEdge(int polygonId, boolean trim) { return findEdgeIn(polygonId, null, trim); }

    /**
     * Moves the current polygon count toward polygonId by coarsening or refining one step at a
     * time, and returns the count reached. Coarsening stops early if coarsen returns false.
     * Refining is capped by the ResolutionState's computeLevel when one is given, else by the
     * total polygon count. An equal count changes nothing.
     */
    public synchronized int findEdgeIn(int polygonId, DataValue level, boolean trim) {
        if (getMultiResolution() == null) {
         Messages.debugMsg("Failed to set polygon number: mesh don't have multi-resolution support");
         return getShellCount();
      }

        if (polygonId < getShellCount()) {
         if (level != null) {
            if (!(level.getValue() instanceof ResolutionState))
               level.setValue(new ResolutionState(this));
            ((ResolutionState)level.getValue()).apply(level);
         }
         while (polygonId < getShellCount() && getMultiResolution().coarsen());
            // The threshold is at least 25 polygons, or 1% of getVertexCount(), so 10000 gives
            // 100. resolutionLimit is recorded only when coarsening stopped more than this many
            // polygons above the target.
            int minGrowth = (int)Math.max(25, getVertexCount() * 0.01);
            if (getShellCount() - polygonId > minGrowth)
               resolutionLimit = resolutionLimit == 0 ? getShellCount() : Math.min(getShellCount(), resolutionLimit);
            if (trim) trim();
        } else if (polygonId > getShellCount()) {
         int limit = polygonId;
            if (level != null && level.getValue() instanceof ResolutionState)
                limit = ((ResolutionState)level.getValue()).computeLevel(level, polygonId);
            else limit = Math.min(polygonId, getEdgeCount());

          while (limit > getShellCount() && getMultiResolution().refine());
      }

      return getShellCount();
   }

    /**
     * Rounds each requested capacity that differs from its current total up to a multiple of (l +
     * 1), where l = total / resolutionFactor, and caps it at the total. With total 1000 and factor
     * 10, l = 100, so a request of 250 becomes ceil(2.5) * 101 = 303. Connectivity is then grown,
     * compressed codes get three words per polygon or the float normals grow, and the superclass
     * resizes its entities. It always returns true.
     */
    public boolean setLimits(int polygonCapaity, int vertexCapacity, int normalCapacity) {
        if (polygonCapaity != getVertexCount()) {
            double l = getVertexCount() / this.resolutionFactor;
            polygonCapaity = (int)(Math.ceil(polygonCapaity / l) * (l + 1));
            if (polygonCapaity > getVertexCount()) polygonCapaity = getVertexCount();
      }

        if (normalCapacity != getVertexCapacity()) {
            double l = getVertexCapacity() / this.resolutionFactor;
            normalCapacity = (int)(Math.ceil(normalCapacity / l) * (l + 1));
            if (normalCapacity > getVertexCapacity())
               normalCapacity = getVertexCapacity();
      }

        if (vertexCapacity != getCapacity()) {
            double l = getCapacity() / resolutionFactor;
            vertexCapacity = (int)(Math.ceil(vertexCapacity / l) * (l + 1));
            if (vertexCapacity > getCapacity())
               vertexCapacity = getCapacity();
      }

      ensureConnectivityCapacity(polygonCapaity);
        if (this.compressedNormals != null)  // compressed normals
         this.compressedNormals.reserveNumWord(3 * polygonCapaity);
      else                             // uncompressed normals
         ensureNormalCapacity(normalCapacity);

      super.resizeEntities(polygonCapaity, vertexCapacity);
      return true;
   }

    /**
     * Shrinks connectivity to exactly the current polygon count and the normal store to the
     * highest referenced normal id, then lets the superclass trim positions. Array lengths only
     * decrease here, and contents up to the kept counts are preserved.
     */
    protected void trim() {
      Messages.debugMsg("JVueMesh::releaseMemory");
      int n = getShellCount();

        if (connectivity != null && this.connectivity[0] != null && this.connectivity[0].length > 3 * n) {
            if (this.compressedNormals != null) {  // compressed normals case
            int[][] conn = new int[1][3 * n];
            System.arraycopy(this.connectivity[0], 0, conn[0], 0, conn[0].length);
            this.connectivity = conn;
            } else {                          // uncompressed normals case
            int[][] conn = new int[2][3 * n];
            // Both rows are cut to the same 3 * n length, so row 1 also uses conn[0].length.
            System.arraycopy(getConnectivity()[0], 0, conn[0], 0, conn[0].length);
            System.arraycopy(getConnectivity()[1], 0, conn[1], 0, conn[0].length);
            this.connectivity = conn;
            }

         // Re-applies the count through the setter so its capacity check runs against the
         // shortened arrays.
         setPolygonCountInternal(getShellCount());
      }

      int vertexLimit = getVertexIdLimit();        // trim normals
        if (this.compressedNormals != null) {
            if (this.compressedNormals.getWordCount() > vertexLimit) {
            this.compressedNormals.resizeNumWords(vertexLimit);
            setNormalCount(vertexLimit);
         }
        } else if (getVertexCoords() != null && getVertexCoords().length > 3 * vertexLimit) {
            float[] vertexes = new float[3 * vertexLimit];
            System.arraycopy(getVertexCoords(), 0, vertexes, 0, vertexes.length);
            setVertexCoords(vertexes);
            setNormalCount(vertexLimit);
      }

        // The count is read before super.trim and handed to multi-resolution as its minimum vertex
        // count afterwards.
        int count = getCount();                       // trim coors and etc.
      super.trim();

        if (getMultiResolution() != null)
            getMultiResolution().setMinVertexCount(count);
   }

    /**
     * Requires multi-resolution. The level is clamped to getVertexCount(), and a negative level
     * gives -1. Below the total polygon count, the walk starts at the base count and start index.
     * Each vertex index with a split level adds that split's polygon count until the level is
     * reached, and the result is capacity minus the vertex index reached. An index overflow is
     * logged and falls through to interpolation.
     */
    public final int getParentIndex(int level) {
        if (getMultiResolution() == null) {
         Messages.debugMsg("Failed to get resolution level");
         throw new IllegalStateException("Mesh don't have multi-resolution support");
      }

        if (level > getVertexCount()) level = getVertexCount();
      if (level < 0) return -1;

        if (level < getEdgeCount()) {          // regular case
            MultiResolution multiRes = getMultiResolution();  // multi-resolution
         int currentNumPoly = multiRes.getBaseCount();
         int currentNumVert = multiRes.getStartIndex();
         int splits = 0;
         VertexSplitInfo source = multiRes.getSplitInfo();  // for vertex splits
            try {
                while (currentNumPoly < level) {      // till we get polygons
               boolean action = multiRes.getLevelAt(currentNumVert) != -1;
                    if (action) currentNumPoly += source.getSplitCount(splits++);     // update status
                  currentNumVert++;
               }
            return getCapacity() - currentNumVert;
            } catch (ArrayIndexOutOfBoundsException ex) {
               Messages.error(ex + " getPolygonResLevel: currentNumVert=" + currentNumVert + " currentNumPoly = " + currentNumPoly);
            }
      }

        // at this point we have not present resolution and so we should use interpolation
      double delta = (double)(getCapacity() - getCount()) / (getVertexCount() - getEdgeCount());
      // Linear interpolation between recorded and maximal counts. With capacity 500, count 100,
      // getVertexCount() 1000, total polygons 800 and level 900, delta = 400 / 200 = 2 and the
      // result is 100 * 2 = 200.
      return (int)((getVertexCount() - level) * delta);
   }

    public final int getLoopCount() { return getVertexCountAtLevel(getCount()); }

    /**
     * Type 10 answers with the highest referenced normal id, the edge type with three half-edges
     * per polygon, and any unknown type with -1.
     */
    public int getNeighborCount(int type) {
        return type == MeshTopology.VERTEX_TYPE ? getFlags() :
               type == MeshTopology.FACE_TYPE ? getShellCount() :
               type == 10 ? getVertexIdLimit() :
               type == MeshTopology.EDGE_TYPE ? getHalfEdgeCount() : -1;
   }

    /**
     * A face's edges are its three consecutive edge ids, so polygon 2 yields 4, 5 and 6.
     */
    public Enumerator getSharedEdges(int type, int id) {
        if (type == MeshTopology.FACE_TYPE)
            return Util.succession(getEdgeId(id, 0), 3);
      return super.getSharedEdges(type, id);
   }

    /**
     * Type 0 looks the attribute up in the face attributes and gives 0 when there are none. Every
     * other type is passed to the topology as a face color query.
     */
    public int indexOf(Object attr, int type) {
        if (type == 0) {
         FaceAttributes attribs = getAttributes();
            return attribs != null ? attribs.indexOf(attr, 0) : 0;
      }

      return getTopology2().getFaceColor(attr, type);
   }

    public synchronized int getCurveType(int id) { return 8; }

    /**
     * Returns the centroid of the three corners in a newly allocated point. The point argument is
     * not written.
     */
    public synchronized PAN_CtlPoint getStartVertex(int polygonId, PAN_CtlPoint point) {
        PAN_CtlPoint v0 = getPolygonVertex(polygonId, 0, (PAN_CtlPoint)null);
        PAN_CtlPoint v1 = getPolygonVertex(polygonId, 1, (PAN_CtlPoint)null);
        PAN_CtlPoint v2 = getPolygonVertex(polygonId, 2, (PAN_CtlPoint)null);
      v0.x += v1.x + v2.x; v0.y += v1.y + v2.y; v0.z += v1.z + v2.z;
      v0.x /= 3.0; v0.y /= 3.0; v0.z /= 3.0;
      return v0;
   }

    public synchronized PAN_CtlPoint getEndVertex(int polygonId, PAN_CtlPoint point) {
      return computeFaceNormal(polygonId, point);
   }

    public synchronized int getOrientation(int vertexId) {
        if (getTopology2() != null)
         return getTopology2().getOrientation(vertexId);
      return 0;
   }

    /**
     * Refines or coarsens until the getFlags() value reaches vertexCount or a step fails, and
     * returns the value reached. With trim, a lower level makes a clone at that level and adopts
     * its arrays through findIndex.
     */
    int setVertexCount(int vertexCount, boolean trim) {
        if (getMultiResolution() == null) {
         Messages.debugMsg("Failed to set vertex number: mesh don't have multi-resolution support");
        } else {
         // currently we use loop refine/coarsen
            if (vertexCount < getFlags()) {
            while (vertexCount < getFlags() && getMultiResolution().coarsen());
            } else {
            while (vertexCount > getFlags() && getMultiResolution().refine());
         }

            if (trim && getFlags() < getCount()) {
                // shadow the coarse mesh
             TriangleMesh coarse = cloneAtLevel(getFlags(), getShellCount(), getVertexIdLimit());
             if (coarse != null) findIndex(coarse);
         }
      }

      return getFlags();
   }

    /**
     * Clamps the level to the capacity, so the result is never negative.
     */
    final int getVertexCountAtLevel(int level) {
        if (getMultiResolution() == null) {
         Messages.debugMsg("Failed to get resolution level");
         throw new IllegalStateException("Mesh don't have multi-resolution support");
      }

        if (level > getCapacity()) level = getCapacity();
      return getCapacity() - level;
   }

    int getCount() {
        return getMultiResolution() == null ? getFlags() : getMultiResolution().getMinVertexCount();
   }

    /**
     * With multi-resolution, the count must lie in 0..getCoordCount() and is passed on as the
     * level. Otherwise the inherited single-argument setter takes it.
     */
    void updateVertexCount(int count) {
        if (getMultiResolution() == null)
            setVertexCount(count);
        else {
            if (count < 0 || count > getCoordCount())
                throw new ArrayIndexOutOfBoundsException(count);
         getMultiResolution().setLevel(count);
      }
   }

    final void setMaxVertexCount(int count) { this.maxVertexCount = count; }

    final int getPolygonCapacity() { return getConnectivity() == null ? 0 :  getConnectivity()[0].length / 3; }

    /**
     * Replaces the connectivity with a fresh zeroed table and discards old contents. A count of 0
     * leaves the table unchanged. The row count follows the normal compression mode.
     */
    final void allocateConnectivity(int count) {
        if (count < 0 || count > getVertexCount())
            throw new ArrayIndexOutOfBoundsException(count);
        if (count > 0) {
            if (this.compressedNormals != null)    // compressed normals: vertexes only
               setConnectivity(new int[1][3 * count]);
            else                                   // uncompressed normals: vertexes and normals
               setConnectivity(new int[2][3 * count]);
        }
   }

    /**
     * Grows the table, keeping existing entries, and never shrinks it. With 30 ints stored and
     * count 20, a 60-int row is made and the first 30 are copied. The bound is getVertexCount(),
     * so that value must be set before capacity is reserved.
     */
    final void ensureConnectivityCapacity(int count) {
        if (count < 0 || count > getVertexCount())
            throw new ArrayIndexOutOfBoundsException(count);
        if (count > 0 && (getConnectivity() == null || getConnectivity()[0].length < 3 * count)) {
            int[][] grown;
            if (this.compressedNormals != null) {  // compressed normals case
               grown = new int[1][3 * count];
               if (getConnectivity() != null && getConnectivity()[0].length > 0)
                  System.arraycopy(getConnectivity()[0], 0, grown[0], 0, getConnectivity()[0].length);
            } else {                               // uncompressed normals case
               grown = new int[2][3 * count];
               if (getConnectivity() != null && getConnectivity()[0].length > 0) {
                  System.arraycopy(getConnectivity()[0], 0, grown[0], 0, getConnectivity()[0].length);
                  System.arraycopy(getConnectivity()[1], 0, grown[1], 0, getConnectivity()[1].length);
               }
            }
            setConnectivity(grown);
        }
   }

    /**
     * Grows the float normal store, keeping its contents, and never shrinks it. It does nothing
     * under compression.
     */
    final void ensureNormalCapacity(int count) {
        if (this.compressedNormals != null) return;    // compressed normals are reserved elsewhere
        if (count < 0 || count > getVertexCapacity())
            throw new ArrayIndexOutOfBoundsException(count);
        if (getVertexCoords() == null || getVertexCoords().length < 3 * count) {
            float[] grown = new float[3 * count];
            if (getVertexCoords() != null && getVertexCoords().length > 0)
               System.arraycopy(getVertexCoords(), 0, grown, 0, getVertexCoords().length);
            setVertexCoords(grown);
        }
   }

    /**
     * With multi-resolution the count goes to the helper and polygonCount is not written here, but
     * the capacity check still uses the connectivity table.
     */
    void setPolygonCountInternal(int count) {
        if (getMultiResolution() == null)
            setPolygonCountRaw(count);
        else {
            if (count < 0 || count > getPolygonCapacity())
                throw new ArrayIndexOutOfBoundsException(count);
         getMultiResolution().setPolygonCount(count);
      }
   }

    final void setPolygonCountRaw(int count) {
        if (count < 0 || count > getPolygonCapacity())
                throw new ArrayIndexOutOfBoundsException(count);
      this.polygonCount = count;
   }

    final int getVertexCapacity() { return vertexCount2; }

    final void setVertexCapacity(int count) { this.vertexCount2 = count; }

    /**
     * Compressed storage has one code per polygon corner. Float storage has one normal per three
     * floats.
     */
    final int getNormalCapacity() {
        if (compressedNormals != null)         // compressed normals
            return 3 * getPolygonCapacity();
      else {                                // uncompressed normals
         float[] normalArray = getVertexCoords();
         return normalArray == null ? 0 : normalArray.length / 3;
      }
   }

    /**
     * Replaces the float normal store with a zeroed array of exactly count normals, even when a
     * larger one exists.
     */
    final void ensureNormalStorage(int count) {
        if (compressedNormals == null) {
            if (count < 0 || count > getVertexCapacity())
                    throw new ArrayIndexOutOfBoundsException(count);
         setVertexCoords(new float[3 * count]);
      }
   }

    final int getNormalCount() { return this.normalCount; }

    /**
     * The check reads the current normal store, so that store must be installed before the count
     * is set.
     */
    final void setNormalCount(int count) {
        if (count < 0 || count > getNormalCapacity())
         throw new ArrayIndexOutOfBoundsException(count);
      this.normalCount = count;
   }

    MultiResolution getMultiResolution() {  return this.multiResolution; }

    /**
     * Rejects a helper bound to another mesh. Null is accepted and detaches the helper.
     */
    boolean setMultiResolution(MultiResolution multiRes) {
        if (multiRes != null && multiRes.getMesh() != this) {
         Messages.debugMsg("Unable to set multi-resolution object: inconsistent operation!");
         return false;
      }

      this.multiResolution = multiRes;
      return true;
   }

    SectionTracer getRayTracer() { return this.rayTracer; }

    /**
     * Builds the tracer and its scratch points only once, but calls prepare on every use and
     * reports its result.
     */
    boolean initRayTracer() {
        if (getRayTracer() == null) {
         this.rayTracer = new SectionTracer(this);
            initScratch();  // reserve caching objects
      }
      return this.rayTracer.prepare();
   }

    MeshSectionPerformer getSectioner() { return this.sectioner; }

    boolean initSectioner() {
        if (this.sectioner == null) this.sectioner = new MeshSectionPerformer(this);
      return this.sectioner.initialize();
   }

    /**
     * Takes a 0-based polygon index and fills 0-based vertex indices, converting to and from the
     * 1-based getter.
     */
    final int[] getPolygonVertexIds(int polygonId, int[] corners) {
        if (corners == null) corners = new int[3];
        else if (corners.length != 3)
            throw new IllegalArgumentException("Bad array length of return argument");

      for (int corner = 0; corner < 3; corner++)
         corners[corner] = getPolygonVertexId(polygonId + 1, corner) - 1;
      return corners;
   }

    final int[] getPolygonNormalIds(int polygonId, int[] corners) {
        if (corners == null) corners = new int[3];
        else if (corners.length != 3)
            throw new IllegalArgumentException("Bad array length of return argument");

      for (int corner = 0; corner < 3; corner++)
         corners[corner] = getPolygonNormalId(polygonId + 1, corner) - 1;
      return corners;
   }

    /**
     * Takes the unit normal of (v1 - v0) x (v2 - v0) and flips it when it points against the sum
     * of the three stored corner normals. It overwrites scratch[0] to scratch[2], so callers must
     * not keep results in those slots.
     */
    final PAN_CtlPoint computeFaceNormal(int polygonId, PAN_CtlPoint point) {
      scratch[0] = getPolygonVertex(polygonId, 0, scratch[0]);  // pointcache
      scratch[1] = getPolygonVertex(polygonId, 1, scratch[1]);  // pointcache
      scratch[2] = getPolygonVertex(polygonId, 2, scratch[2]);  // pointcache
      
        PAN_CtlPoint normal = scratch[1].subtract(scratch[0]).cross(scratch[2].subtract(scratch[0]), point).normalize();
        if (normal.dot(getPolygonNormal(polygonId, 0, scratch[0]).translate(getPolygonNormal(polygonId, 1, scratch[1])).translate(getPolygonNormal(polygonId, 2, scratch[2]))) < 0.0)
            normal.scale(-1.0);
                    
      return normal;
   }

    final int getHalfEdgeCount() { return 3 * getShellCount(); }

    /**
     * Numbers edges three per polygon, so polygon 3, local edge 2 gives 1 + 2 + 6 = 9. The bound
     * is the total polygon count, not the current one. Bad input logs a message and returns 0.
     */
    final int getEdgeId(int polygonId, int localEdge) {
        if (polygonId < 1 || polygonId > getEdgeCount()) {
         Messages.debugMsg("Failed to get edge ID: Polygon index out of range");
         return 0;
      }
        if (localEdge < 0 || localEdge > 2) {
         Messages.debugMsg("Failed to get edge ID: Local edge index out of range");
         return 0;
      }

      return 1 + localEdge + 3 * (polygonId - 1);
   }

    /**
     * Inverse of getEdgeId: edge 9 gives 1 + 8 / 3 = 3.
     */
    final int getPolygonIdFromEdge(int edgeId) {
        if (edgeId < 1 || edgeId > 3 * getEdgeCount()) {
         Messages.debugMsg("Failed to get polygon ID from dege ID: Edge ID not valid");
         return 0;
      }

      return 1 + (edgeId - 1) / 3;
   }

    /**
     * Endpoint 0 of an edge is corner (edgeId - 1) % 3 and endpoint 1 is the next corner
     * cyclically. Edge 9 thus runs from corner 2 to corner 0 of polygon 3.
     */
    public final int countEntities(int edgeId, int vertex) {
        if (vertex < 0 || vertex > 1) {
         Messages.error("Failed to get edge vertex ID: Local vertex index out of range");
         return 0;
      }

      return getPolygonVertexId(getPolygonIdFromEdge(edgeId), (edgeId + vertex - 1) % 3);
   }

    /**
     * Indexes the table directly, so edgeId here is a 0-based half-edge index. Pairings marked
     * invalid and a missing table both read as 0.
     */
    private final int getAdjacencyRaw(int edgeId) {
        int edge = adjacency == null ? 0 : adjacency[edgeId];
      return edge < 0 ? 0 : edge;
   }

    /**
     * Unlike the raw form, this keeps partners of pairings marked invalid by dropping the sign.
     */
    final int getAdjacencyAbs(int edgeId) {
        int edge = adjacency == null ? 0 : adjacency[edgeId];
      return Math.abs(edge);
   }

    /**
     * Pairs each half-edge with the first earlier half-edge that runs between the same vertices in
     * the opposite direction. An edge a to b is stored under (a << 32) + b, and a later edge b to
     * a looks up that same key. The table is built once and reused until clearHelpers or reset
     * drops it.
     */
    boolean buildAdjacency() {
        if (hasAdjacency()) return true;       // no-op

      int edgeCount = getHalfEdgeCount();
      this.adjacency = new int[edgeCount];           // ADJACENCY init
      int[] adjacency = this.adjacency;
      for (int i = 0; i < edgeCount; adjacency[i++] = 0);

      // Sizes the hash at half the half-edge count, clamped to 11..5000, so 300 half-edges give
      // 150 and 40000 give 5000.
      int size = Math.max(Math.min(edgeCount / 2, 5000), 11);
      EdgeMap hash = new EdgeMap(this, size);
      MeshTopology topology = getTopology2();
      for (int edge = 0; edge < edgeCount; edge++) { // HASHING
            if (adjacency[edge] != 0) continue;     // already built we should not touch

         int polygonId = getPolygonIdFromEdge(edge + 1);
            int vertex1 = getPolygonVertexId(polygonId, edge % 3);
         int vertex2 = getPolygonVertexId(polygonId, (edge + 1) % 3);  // receive distinct edges
         long edgeKey = ((long)vertex2 << 32) + vertex1;     // store hash key        

         // A 0 result is treated as no earlier half-edge. Stored values are edge + 1, so they are
         // never 0.
         int value = hash.find(edgeKey);          // reverse edge processing
            if (value == 0) {                      // processing of the first
            edgeKey = ((long)vertex1 << 32) + vertex2;
            hash.put(edgeKey, edge + 1);
            } else {                               // processing of another
            int altPolygonId = getPolygonIdFromEdge(value);
            // The normals are kept in scratch[3] and scratch[4] because computeFaceNormal
            // overwrites scratch[0] to scratch[2].
            PAN_CtlPoint fromNormal = scratch[3] = computeFaceNormal(polygonId, scratch[3]);  // pointcache
            PAN_CtlPoint altNormal = scratch[4] = computeFaceNormal(altPolygonId, scratch[4]);  // pointcache

            boolean touched = topology != null && topology.getVertexEdgeId(MeshTopology.EDGE_TYPE, value) != 0;

            // A pairing is recorded both ways only when the earlier edge is untouched by the
            // topology and the two face normals differ in direction by more than EPSILON.
            if (!touched && (scratch[0] = altNormal.cross(fromNormal, scratch[0])).norm() > EPSILON) {
                    adjacency[edge] = value;  // NORMAL
               adjacency[value - 1] = edge + 1;
            } else if (topology != null && !topology.isUnread() && touched) {
               adjacency[edge] = 0;
            } else {                               // INVALID TOPOLOGY
                    adjacency[edge] = -1 * value;
                    adjacency[value - 1] = -1 * (edge + 1);
            }                                      // END OF IF
            }                                        // END OF IF
      }                                            // END OF FOR

        return true;
   }

    /**
     * Appends a normal in the next free slot and returns its 1-based id. Storage must be reserved
     * first, since writing past the array throws before the count changes. Compressed meshes and
     * null normals are rejected.
     */
    final int setNormal(PAN_CtlPoint normal) {
        if (this.compressedNormals != null)
            throw new IllegalStateException("Invalid call: normals are compressed");

      int count = getNormalCount();
        if (normal == null)
            throw new IllegalArgumentException("Invalid normal");

      float[] normals = getVertexCoords();
        if (normals == null)
            throw new ArrayIndexOutOfBoundsException(count + 1);

      int offset = 3 * count;
      for (int k = 0; k < 3; k++)
         normals[offset + k] = (float)normal.coord(k);

      int id = count + 1;
      setNormalCount(id);
      return id;
   }

    /**
     * Appends a polygon after the total polygon count, storing the corners as 0-based vertex
     * indices, and returns its 1-based id. Only the vertex row is written, and setPolygonNormals
     * fills the normal row.
     */
    final int addPolygon(int[] corners) {
      int count = getEdgeCount();
        if (corners == null || corners.length != 3)
            throw new IllegalArgumentException("Invalid polygon connectivity");

      int[][] conn = getConnectivity();
        if (conn == null)
            throw new ArrayIndexOutOfBoundsException(count + 1);

      int offset = 3 * count;
      for (int corner = 0; corner < 3; corner++)
         conn[0][offset + corner] = corners[corner];

      int id = count + 1;
      setPolygonCountInternal(id);
      return id;
   }

    /**
     * Takes a 0-based polygon index that must already exist through addPolygon, and stores 0-based
     * normal indices.
     */
    final void setPolygonNormals(int polygonIndex, int[] normals) {
        if (this.compressedNormals != null)
            throw new IllegalStateException("Invalid call: normals are compressed");
        if (normals == null || normals.length != 3)
            throw new IllegalArgumentException("Invalid polygon normal array");
        if (polygonIndex >= getEdgeCount())
            throw new ArrayIndexOutOfBoundsException(polygonIndex);

      int[][] conn = getConnectivity();
      int offset = 3 * polygonIndex;
      for (int corner = 0; corner < 3; corner++)
         conn[1][offset + corner] = normals[corner];
   }

    final float[] getVertexCoords() { return this.vertexCoords; }

    private final void setVertexCoords(float[] coords) { this.vertexCoords = coords; }

    CellGrid getSubdivisionHelper() {    // lookup or create
        if (this.subdivisionHelper == null)
            this.subdivisionHelper = new CellGrid(this);
        return this.subdivisionHelper;
    }

    /**
     * Drops the ray tracer, sectioner, subdivision helper and adjacency, and clears topology
     * caches. Multi-resolution and the normal codec are kept.
     */
    void clearHelpers() {
        if (this.subdivisionHelper != null) this.subdivisionHelper.release();
        if (this.sectioner != null) this.sectioner.dispose();
        if (this.rayTracer != null) this.rayTracer.reset();

      this.rayTracer = null;
      this.sectioner = null;
      this.subdivisionHelper = null;
      adjacency = null;
        if (getTopology2() != null) getTopology2().clearCaches();
   }

    final int[] getAdjacency() { return this.adjacency; }

    private final void setAdjacency(int[] adjacency) { this.adjacency = adjacency; }

    public boolean isEqualTo(Object object) {
        return object instanceof TriangleMesh && isEquivalent((TriangleMesh)object, true, true, true);
   }

    /**
     * An empty mesh matches only an empty one. With fine, all counts and capacities must also
     * agree. Positions, normals and per-polygon vertex and normal indices are then compared over
     * the other mesh's counts, followed by topology, measurement, level and multi-resolution.
     * Attributes are not compared.
     */
    boolean isEquivalent(TriangleMesh another, boolean level, boolean fine, boolean attributes) {
        if (another == null) return false;

        if (getCoords() == null && getConnectivity() == null && getVertexCoords() == null) {
            if (fine) return another.getCoords() == null && another.getConnectivity() == null && another.getVertexCoords() == null;
         else return another.getCount() == 0 && another.getEdgeCount() == 0 && another.getNormalCount() == 0;
      }
      else if (fine && (getCapacity() != another.getCapacity() ||
            getVertexCount() != another.getVertexCount() ||
            getCount() != another.getCount() ||
            getEdgeCount() != another.getEdgeCount() ||
            getNormalCount() != another.getNormalCount() ||
            getCoordCount() != another.getCoordCount() ||
            getPolygonCapacity() != another.getPolygonCapacity() ||
            getNormalCapacity() != another.getNormalCapacity()))
         return false;
      
      PAN_CtlPoint p0 = new PAN_CtlPoint();             // pools
      PAN_CtlPoint p1 = new PAN_CtlPoint();

      int i = 0;                                   // comppare coords of vertexes
        while (i++ < another.getCount())
            if (!getPoint(i, p0).equals(another.getPoint(i, p1))) return false;

        i = 0;                                       // comppare all the normals
        while (i++ < another.getNormalCount())
            if (!getVertex(i, p0).equals(another.getVertex(i, p1))) return false;


      int[] p = new int[3];
      int[] q = new int[3];
        for (i = 0; i < another.getEdgeCount(); i++) {    // compare polygons
            // Both getters return three-element arrays, so the element loops carry the comparison.
            if (getPolygonVertexIds(i, p).length != another.getPolygonVertexIds(i, q).length) return false;
            for (int j = 0; j < p.length; j++) if (p[j] != q[j]) return false;
            if (getPolygonNormalIds(i, p).length != another.getPolygonNormalIds(i, q).length) return false;
            for (int j = 0; j < p.length; j++) if (p[j] != q[j]) return false;
      }

        if (attributes) Messages.debugMsg("Mesh attributes still are not compared");

        if (getTopology2() == null && another.getTopology2() != null ||   // compare topology objects
            getTopology2() != null && !getTopology2().matchesMesh(another.getTopology2(), fine))
            return false;


      // compare geometry of solid-like objects
        if (getGeometry() == null && another.getGeometry() != null ||
            getGeometry() != null && !getMeasurement().isCompatibleWith(another.getMeasurement(), fine))
            return false;

        // Rejects only when both the getFlags() value and the current polygon count differ.
        if (level && getFlags() != another.getFlags() && getShellCount() != another.getShellCount())
         return false;

        if (getMultiResolution() == null)
         return another.getMultiResolution() == null;
        else return getMultiResolution().matches(another.getMultiResolution(), level, fine);
   }

    final int[][] getConnectivity() { return this.connectivity; }

    private final void setConnectivity(int[][] connectivity) { this.connectivity = connectivity; }

    final boolean computePolygonBounds(int polygonId, PAN_CtlRange result) {
      return computePolygonBounds(polygonId, result, null, null);
   }

    /**
     * Fills the three corner points and normals, allocating arrays when null, and sets the range
     * to their bounding box. A null result returns false.
     */
    public boolean computePolygonBounds(int id, PAN_CtlRange result, PAN_CtlPoint[] buffer, PAN_CtlPoint[] normals) {        
        if (result == null) return false;
        
      if (buffer == null) buffer = new PAN_CtlPoint[3];
        if (normals == null) normals = new PAN_CtlPoint[3];
      fillPoints(id, buffer, normals);
      result.setRange(buffer[0], buffer[0]);
      result.add(buffer[1]);
      result.add(buffer[2]);
      return true;
   }

    /**
     * Adopts the other mesh's connectivity and normal arrays by reference and moves its
     * multi-resolution here. Each array is installed before its count, so the count setters check
     * against the new capacity.
     */
    void findIndex(TriangleMesh other) {
      super.findIndex(other);

      setConnectivity(other.getConnectivity());
      setPolygonCountRaw(other.getShellCount());
      setVertexCoords(other.getVertexCoords());
      setNormalCount(other.getNormalCount());
        if (other.getMultiResolution() != null)
            other.getMultiResolution().attachTo(this);
   }

    /**
     * Half the norm of the cross product of two edge vectors, so legs 3 and 4 at a right angle
     * give 12 / 2 = 6. Overwrites scratch[0] to scratch[2].
     */
    public final double getFaceArea(int polygonId) {
        PAN_CtlPoint a = scratch[0] = getPoint(getPolygonVertexId(polygonId, 0), scratch[0]);
        PAN_CtlPoint b = scratch[1] = getPoint(getPolygonVertexId(polygonId, 1), scratch[1]).subtract(a);
        PAN_CtlPoint c = scratch[2] = getPoint(getPolygonVertexId(polygonId, 2), scratch[2]).subtract(a);
      return b.cross(c).norm() / 2.0;
   }

   /*******  interaction with stream I/O subsystem ********/
    protected MeshStreamReader2 readFormat(ConvertedInputStream input) throws MeshFormatException {
        byte header;
        int version;

        try {                                        // handle the header
         header = input.readByte();               // get header
         version = input.readInt();               // get version
        } catch (IOException ex) {
            throw new MeshFormatException("Failed to read 3D mesh stream format");
      }

        if (version != 10) throw new MeshFormatException("Not supported version for mesh format");
        if (header == 1) return new MeshFormatV1(this);
        else if (header == 2) return new ProgressiveMeshReader(this);
        throw new MeshFormatException("Not supported mesh format");
   }

    /**
     * Reads three ints (vertex buffer capacity, max vertex count, normal capacity) and then a
     * signed code-length byte. A positive length turns on compressed normals, so bytes of 128 and
     * above, being negative, do not. The reader is then handed to the format for polygon
     * attributes.
     */
    protected void readBody(ConvertedInputStream input) throws MeshFormatException {
        try {                                        // read mesh body
         setCapacity(input.readInt());    // maximal vertex buffer size
        setMaxVertexCount(input.readInt());
        setVertexCapacity(input.readInt());     // max number of normals
      } catch (IOException ex) {
         throw new MeshFormatException("Failed to read mesh size");
      }

      MeshStreamReader reader;
        try {                    // read for current codec version
            byte codeLength;
            if ((codeLength = input.readByte()) > 0) {             // normal compression
                this.normalCompressor = new SphereCodec(codeLength);     // allocate normal compressor
            this.compressedNormals = new BitArray(codeLength, 0);
            reader = new MeshStreamReader(this, compressedNormals);  // read normals etc
            } else {                           // NO NORMAL COMPRESSION
            reader = new MeshStreamReader(this);  // read normals etc
         }
        } catch (IOException ex) {
            throw new MeshFormatException("Failed to read normal compression options");
      }
      getFormat().setPolygonAttributes(reader);
   }

    protected void reset() {
        super.reset();                               // reset all abstract info

        // Counts are zeroed before the arrays are dropped. 0 passes every capacity check,
        // including against missing arrays.
        setPolygonCountRaw(0);                       // discard buffered polygon info
        setMaxVertexCount(0);
        setNormalCount(0);
        setVertexCapacity(0);
        setVertexCoords(null);
        setConnectivity(null);
        setMultiResolution(null);                    // clear helpers, ray tracer, sectioner, subdivision helper
        clearHelpers();
   }

   /************************ MESH SPECIFIC method ********************************/

    static int getAdjacencyOf(TriangleMesh mesh, int edgeId) {
        return mesh.getAdjacencyRaw(edgeId);
   }

    /**
     * Builds a standalone copy holding the first polygonCount polygons and normalsCount normals,
     * and returns null if any step or the final isEquivalent check fails. The copy's max vertex
     * count and normal capacity are set first, because the capacity calls check against them. The
     * clone starts uncompressed, so its connectivity gets both rows.
     */
    TriangleMesh cloneAtLevel(int level, int polygonCount, int normalsCount) throws OutOfMemoryError{
      // create instance and set conservative parameters
      TriangleMesh model = new TriangleMesh(getType());
      model.maxVertexCount = this.maxVertexCount;
      model.vertexCount2 = this.vertexCount2;
      model.ensureConnectivityCapacity(polygonCount); // ensure capacity of arrays

      // add polygons & normals
      if (polygonCount > getEdgeCount()) polygonCount = getEdgeCount();
      int[] buffer = new int[3];
        for (int i = 0; i < polygonCount; i++) {
         model.addPolygon(getPolygonVertexIds(i, buffer));
            if (this.compressedNormals == null)    // uncompressed normals
                    model.setPolygonNormals(i, getPolygonNormalIds(i, buffer));
      }

      // design attributes
      model.ensureNormalStorage(normalsCount);     // force memory limit
        if (normalsCount > getNormalCount()) normalsCount = getNormalCount();
        if (this.compressedNormals != null) {        // compressed normals
         model.compressedNormals = new BitArray(this.compressedNormals);
         model.normalCompressor = new SphereCodec(this.normalCompressor.getCodeLength());
        } else {                               // uncompressed normals
            PAN_CtlPoint tmp = new PAN_CtlPoint();
         int i = 0;
            while (i++ < normalsCount) model.setNormal(getVertex(i, tmp));
      }

      // Copies the superclass fields for the given level. A failure clears the partial clone.
      if (!copyTo(model, level)) {                 // base fields
         model.clear();
         return null;
      }

        if (getMultiResolution() != null)            // multi-resolution
            if (!model.setMultiResolution(getMultiResolution().cloneFor(model))) {
         model.clear();
         return null;
      }
      
      if (!isEquivalent(model, true, false, false)) {
         Messages.debugMsg("Created clone is wrong");
         model.clear();
         return null;
      }

        return model;
   }

    /**
     * Starts a strip walker over this mesh with the given attributes.
     */
    public TriangleFilter createFromAttributes(Hashtable attributes) {
      TriangleStripWalker result = new TriangleStripWalker(this);
        result.start(attributes);
      return result;
   }

    /**
     * Returns 0 until findEdgeIn records a resolution limit.
     */
    public int getFaceCount() { return this.resolutionLimit; }
}
