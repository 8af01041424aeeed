package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.ElementAdjacency;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.ParametricSurface;
import com.melsanor.geom3d.RayHit;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.DataValue;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.util.Vector;

/**
 * Base of the meshes: a buffer of points with 1-based ids, the topology (placement), the measures
 * and the attributes, and the reading frame readFormat, readBody, then the format's read2.
 */
abstract class AbstractMesh implements GeomEntity {

    /** Scratch points shared by the geometry helpers of the subclasses; see initScratch. */
    protected PAN_CtlPoint[] scratch = new PAN_CtlPoint[7];

    private final int m_type;
    private float[] m_coords = null;
    /**
     * These are the points in use. Ids run 1..m_count, and point id sits at m_coords[3*(id-1)].
     */
    private int m_count = 0;
    /**
     * This is the bound allocate enforces and the growth target of addVertexPoint, not the buffer
     * length. It never stays below m_count.
     */
    private int m_capacity = 0;
    private PAN_CtlRange m_bounds = null;
    private MeshTopology m_topology = null;
    private boolean m_attached = false;
    private FaceAttributes m_attributes = null;
    private MeshMeasure m_measure;
    private MeshStreamReader2 m_format = null;

    AbstractMesh(int type) {
        m_type = type;
        m_measure = new MeshMeasure(this);
    }

    /** Returns the reader of the body after the header, the object itself when it reads alone. */
    protected abstract MeshStreamReader2 readFormat(ConvertedInputStream in) throws MeshFormatException;

    /** Reads the sizes that come before the data read by the format. */
    protected abstract void readBody(ConvertedInputStream in) throws MeshFormatException;

    /** Returns the 1-based id of the vertex (0 or 1) of mesh edge edge. */
    public abstract int countEntities(int edge, int vertex);

    /** Returns the number of sub-entities of the type (7 faces, 8 edges, 9 vertices). */
    public abstract int getNeighborCount(int type);

    public int getType() {
        return m_type;
    }

    /** Returns the number of vertices in use. */
    public int getFlags() {
        return m_count;
    }

    public int getState() {
        return 0;
    }

    /** True while no vertex is loaded (unread, as for MeshTopology). */
    public boolean isUnread() {
        return m_count == 0;
    }

    public boolean isVisible() {
        return m_count > 0;
    }

    public boolean isEmpty() {
        return m_count == 0;
    }

    /** True once a topology is attached for the sub-entity ids, set or read from the stream. */
    public boolean hasTopology() {
        // && binds before ||, so being attached alone is enough.
        return m_attached || m_topology != null && m_topology.isTopologyLoaded();
    }

    void setAttached(boolean attached) {
        m_attached = attached;
    }

    public Enumerator enumerate() {
        return Util.succession(1, m_count);
    }

    public Enumerator enumerateByType(int type) {
        // A negative count from the subclass is clamped to 0.
        return Util.succession(1, Math.max(0, getNeighborCount(type)));
    }

    /** Enumerates the vertex ids of edge id: along its topological edge when attached, else its two ends. */
    public Enumerator getSharedEdges(int type, int id) {
        // Only edges enumerate shared vertices. Any other type gives null.
        if (type != MeshTopology.EDGE_TYPE) return null;
        return hasTopology() ? new LoopVertexEnumerator(this, id) : (Enumerator) new EdgeVertexEnumerator(this, id);
    }

    public PAN_CtlPoint getPoint(int id, PAN_CtlPoint p) {
        // The id must lie in 1..getFlags(). For example, id 3 reads m_coords[6..8].
        int i = 3 * (id - 1);
        if (p == null) p = new PAN_CtlPoint();
        return p.setPoint(m_coords[i], m_coords[i + 1], m_coords[i + 2]);
    }

    /** Returns the topology, created empty on first use so that a placement record can fill it. */
    public ElementAdjacency getPlacement() {
        if (m_topology == null) m_topology = new MeshTopology(this);
        return m_topology;
    }

    MeshTopology getTopology2() {
        return m_topology;
    }

    boolean setTopology(MeshTopology topology) {
        m_topology = topology;
        return true;
    }

    public ParametricSurface getGeometry() {
        return m_measure;
    }

    MeshMeasure getMeasurement() {
        return m_measure;
    }

    boolean setMeasurement(MeshMeasure measure) {
        m_measure = measure;
        return true;
    }

    FaceAttributes getAttributes() {
        return m_attributes;
    }

    boolean hasAttributes() {
        return m_attributes != null;
    }

    void setAttributes(FaceAttributes attributes) {
        m_attributes = attributes;
    }

    public Object getAttribute(int key) {
        return m_attributes == null ? null : m_attributes.getValue(key);
    }

    MeshStreamReader2 getFormat() {
        return m_format;
    }

    /** Reads the mesh, replacing the points and the polygons; false when the stream is not a mesh. */
    public boolean read(ConvertedInputStream in) {
        try {
            // Old points go first, so a failed read leaves none. The topology stays.
            reset();
            // The format is set before readBody, and its read2 finishes the read.
            m_format = readFormat(in);
            readBody(in);
            // a wire's read2 stores its polylines as topological edges, at most one per edge
            if (this instanceof WireMesh && (m_topology == null || m_topology.getEdgeCount() == 0))
                m_topology = new MeshTopology(this, Math.max(1, ((WireMesh) this).getCapacity2()));
            return m_format.read2(in);
        } catch (Exception e) {
            // Any exception, runtime ones included, is logged and gives false. The mesh may be
            // left partly filled.
            Messages.error("Failed to read mesh " + m_type, e);
            return false;
        }
    }

    /** Drops the points and the format; topology, measures and attributes stay. */
    protected void reset() {
        // The format is cleared only when it is a separate object, never when the mesh reads
        // itself.
        if (m_format != null && m_format != this) m_format.clear();
        m_format = null;
        m_coords = null;
        m_count = 0;
        m_capacity = 0;
        m_bounds = null;
    }

    /** Fills the scratch points. */
    void initScratch() {
        for (int i = 0; i < scratch.length; i++)
            if (scratch[i] == null) scratch[i] = new PAN_CtlPoint();
    }

    /** Returns the bound on the number of points. */
    int getCapacity() {
        return m_capacity;
    }

    void setCapacity(int capacity) {
        m_capacity = capacity;
    }

    float[] getCoords() {
        return m_coords;
    }

    void setCoords(float[] coords) {
        m_coords = coords;
    }

    /** Returns the number of points the buffer holds. */
    int getCoordCount() {
        return m_coords == null ? 0 : m_coords.length / 3;
    }

    /** Makes an empty buffer of count points (at most the capacity). */
    void allocate(int count) {
        // The count must lie in 0..capacity. Old points are dropped and the count drops to 0.
        if (count < 0 || count > m_capacity) throw new ArrayIndexOutOfBoundsException(count);
        m_coords = new float[3 * count];
        m_count = 0;
    }

    /** Grows the buffer to hold count points, keeping them. */
    void ensureCapacity(int count) {
        if (count > getCoordCount()) {
            float[] coords = new float[3 * count];
            // Only the points in use are copied.
            if (m_coords != null) System.arraycopy(m_coords, 0, coords, 0, 3 * m_count);
            m_coords = coords;
        }
    }

    void setVertexCount(int count) {
        if (count < 0 || count > getCoordCount()) throw new ArrayIndexOutOfBoundsException(count);
        m_count = count;
    }

    /** Appends a point and returns its id. */
    int addVertex(float[] xyz) {
        return addVertexPoint(new PAN_CtlPoint(xyz[0], xyz[1], xyz[2]));
    }

    int addVertexPoint(PAN_CtlPoint p) {
        // The buffer grows to twice the count, or to the capacity if larger. Count 4 with capacity
        // 10 gives 10; count 10 with capacity 10 gives 20.
        if (m_count == getCoordCount()) ensureCapacity(Math.max(2 * m_count, m_capacity));
        // When count and capacity are both 0, the line above grows nothing, so this adds room for
        // one point.
        if (m_count == getCoordCount()) ensureCapacity(m_count + 1);
        int i = 3 * m_count++;
        m_coords[i] = (float) p.x;
        m_coords[i + 1] = (float) p.y;
        m_coords[i + 2] = (float) p.z;
        if (m_count > m_capacity) m_capacity = m_count;
        // The new id is the count after the append, so the first point gets id 1.
        return m_count;
    }

    /** Appends the two corners of the range and returns the id of the second. */
    int addVertexPoint(PAN_CtlRange range) {
        // The min corner gets the id one below the returned one.
        addVertexPoint(range.min);
        return addVertexPoint(range.max);
    }

    /** Sets the range computeRange answers instead of the points' one. */
    void setBounds(PAN_CtlRange bounds) {
        m_bounds = bounds;
    }

    /** Returns the range of the points in use, or the bounds set; null when there is neither. */
    public PAN_CtlRange computeRange(PAN_CtlRange range) {
        if (m_bounds == null && m_count == 0) return null;
        if (range == null) range = new PAN_CtlRange();
        // Bounds that are set take precedence over the points.
        if (m_bounds != null) return range.setRange(m_bounds);
        PAN_CtlPoint p = getPoint(1, null);
        range.setRange(p, p);
        for (int id = 2; id <= m_count; id++) range.add(getPoint(id, p));
        return range;
    }

    /** Returns the area of polygon id; meshes without faces have none. */
    public double getFaceArea(int id) {
        return 0.0;
    }

    /** Returns the length of mesh edge id. */
    double getEdgeLength(int id) {
        return getPoint(countEntities(id, 0), null).distanceFrom(getPoint(countEntities(id, 1), null));
    }

    /**
     * Adds the hits of the ray on the mesh edges within tolerance (unless traced: the caller has
     * traced the faces already); true when hits holds a hit of this mesh, that is one without owner.
     */
    boolean collectIntersections(PAN_CtlPoint start, PAN_CtlPoint dir, double tol, Vector hits, boolean traced) {
        // Finds the closest points of the edge segment a + s*ab, with s in [0,1], and the ray's
        // line. A zero-length edge takes s = 0. A near-parallel pair projects w onto the edge
        // instead.
        for (int e = 1; !traced && e <= getNeighborCount(8); e++) {
            PAN_CtlPoint a = getPoint(countEntities(e, 0), null);
            PAN_CtlPoint ab = getPoint(countEntities(e, 1), null).subtract(a);
            PAN_CtlPoint w = new PAN_CtlPoint(start).subtract(a);
            double aa = ab.dot(ab), bb = dir.dot(dir), c = ab.dot(dir), d = ab.dot(w), f = dir.dot(w);
            double den = aa * bb - c * c;
            // For example, a=(0,0,0), ab=(2,0,0), start=(1,1,0), dir=(0,-1,0) give aa=4, bb=1,
            // c=0, d=2, f=-1 and den=4, so s=0.5 and snap=(1,0,0).
            double s = aa == 0.0 ? 0.0 : den < 1e-12 * aa * bb ? d / aa : (bb * d - c * f) / den;
            s = Math.max(0.0, Math.min(1.0, s));
            PAN_CtlPoint snap = new PAN_CtlPoint(a).add(ab, s);
            // t is the ray parameter of snap's projection. In the example, t=(0-(-1))/1=1. t may
            // be negative.
            double t = (snap.dot(dir) - start.dot(dir)) / bb;
            PAN_CtlPoint onRay = new PAN_CtlPoint(start).add(dir, t);
            if (onRay.distanceFrom(snap) > tol) continue;
            // A snap within tol of an end becomes a vertex hit (type 9) on that end, end 0 checked
            // first. Otherwise it is an edge hit (type 8).
            int end = s * Math.sqrt(aa) <= tol ? 0 : (1 - s) * Math.sqrt(aa) <= tol ? 1 : -1;
            RayHit hit = end < 0 ? new RayHit(t, onRay, e, e, 8, snap)
                    : new RayHit(t, onRay, e, countEntities(e, end), 9, getPoint(countEntities(e, end), null));
            // With a topology, only hits that resolveRayHit accepts are kept.
            if (!hasTopology() || m_topology.resolveRayHit(hit)) hits.addElement(hit);
        }
        // The scan covers the hits the caller added as well.
        for (int i = hits.size() - 1; i >= 0; i--)
            if (((RayHit) hits.elementAt(i)).getOwner() == null) return true;
        return false;
    }

    /** Copies the points up to level, the topology, measures, attributes and state into model. */
    boolean copyTo(TriangleMesh model, int level) {
        // level is the number of points copied. A level above what the buffer holds makes
        // arraycopy throw. Bounds and attributes are shared with model, not copied.
        AbstractMesh m = model;
        m.m_capacity = m_capacity;
        m.m_coords = new float[3 * level];
        System.arraycopy(m_coords, 0, m.m_coords, 0, 3 * level);
        m.m_count = level;
        m.m_bounds = m_bounds;
        m.m_attributes = m_attributes;
        m.m_attached = m_attached;
        m.m_measure = m_measure.copyFor(model);
        // Gives false only when copying the topology yields null. Without a topology it gives
        // true.
        return m_topology == null || (m.m_topology = m_topology.copyWithOwner(model)) != null;
    }

    /** Returns the polygon count the resolution kept in the cache value restores, 0 without one. */
    public int findIndex(DataValue value) {
        // A null value, or a value that is not a ResolutionState, gives 0.
        return value != null && value.getValue() instanceof ResolutionState
                ? ((ResolutionState) value.getValue()).getMaxLevel() : 0;
    }

    /** Takes over the points, topology and measures of other, which loses them. */
    void findIndex(TriangleMesh other) {
        AbstractMesh m = other;
        // The point buffer is shared with other, not copied.
        m_coords = m.m_coords;
        m_count = m.m_count;
        m_capacity = m.m_capacity;
        m_bounds = m.m_bounds;
        if (m.m_topology != null) m.m_topology.attachOwner(this);
        m.m_measure.changeOwner(this);
    }

    /** Grows the point buffer to vertices points and the face ids of the topology to polygons. */
    void resizeEntities(int polygons, int vertices) {
        ensureCapacity(vertices);
        // Face ids are grown only when a topology exists.
        if (m_topology != null) m_topology.ensureFaceIds(polygons, 0);
    }

    /** Cuts the point buffer and the face ids to what is in use. */
    protected void trim() {
        // The buffer only ever shrinks here.
        if (m_coords != null && m_coords.length > 3 * m_count) {
            float[] coords = new float[3 * m_count];
            System.arraycopy(m_coords, 0, coords, 0, coords.length);
            m_coords = coords;
        }
        if (m_topology != null) m_topology.trimFaceIds();
    }
}
