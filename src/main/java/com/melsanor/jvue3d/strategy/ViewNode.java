package com.melsanor.jvue3d.strategy;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Topology;
import com.melsanor.jvue3d.VueEntity;

import java.util.Vector;

/**
* <code>ViewNode</code> is a node in the <code>ViewTree</code>.  Each
* node is paired with a <code>VueEntity</code> and tracks its rendering
* state, level-of-detail counters and statistics.
*
* @see ViewTree
*/
public class ViewNode {
  /** Specifies node is not in rendering set. */
  static final int stateNone = 0;
  /** Specifies node is in rendering set. */
  static final int stateVisible = 1;
  /** Specifies node is not in rendering set the leaf node is hidden. */
  static final int stateHidden = 2;

  /** Specifies the maximum level-of-detail. */
  private static final int maxLodLevel =5;

  /**
   * Null for the tree's own top node, whose entity accessors must then not be dereferenced.
   */
  private VueEntity root = null;

  private ViewNode parent = null;

  private Vector children = null;

  private int state;
  private int viewCount;
  private int activeCount;
  private double distanceLimit;
  private int lodIndex;
  private int lodLevel;
  private int[] lodTargets;
  private int[] lodCounts;
  private boolean active;
  private boolean dirty;

  private NodeSnapshot stats;

  private long timestamp;

  private final PAN_CtlPolygon polygon;

  private boolean locked;

  /**
  * Create a <code>ViewNode</code> for a top-level node or child node.
  * The default state of the node is
  * <code>ViewNode.stateVisible</code>.
  * Top-level nodes are implemented by not specifying a parent node.
  *
  * @param parent the parent for this node.
  * @param root the entity paired with this node.
  *
  * @see VueEntity#getGeometry()
  */
  public ViewNode(ViewNode parent, VueEntity root) {
    // Creation time, renewed by touch.
    timestamp = System.currentTimeMillis();
    children = new Vector();
    // All access to this polygon is synchronized on the polygon itself, because other threads may
    // copy or replace it.
    polygon = new PAN_CtlPolygon(8);
    this.parent = parent;
    this.root = root;
    locked = false;
    reset();
  }

  /**
  * Reinitialize the node for normal use.  For example, statistics are reset.
  */
  void reset() {
    active = false;
    // The same starting limit of 100 * 1000 that ViewTree uses for the tree.
    distanceLimit = 100 * 1000;
    state = stateVisible;
    lodIndex = -1;
    lodLevel = 1;
    // Sized maxLodLevel + 1 so levels 1 to maxLodLevel index directly; slot 0 is never used by the
    // accessors.
    lodTargets = new int[maxLodLevel + 1];
    lodCounts = new int[maxLodLevel + 1];
    for (int level = 0; level <= maxLodLevel; level++) {
      lodTargets[level] = -1;
      lodCounts[level] = 0;
    }
    activeCount = 0;
    viewCount = 0;
    // A fresh snapshot makes the next ViewTree.applyCounts treat the node as if it had never been
    // counted.
    stats = new NodeSnapshot(this);
  }

  /**
  * Return the parent of this node.
  *
  * @return Parent node of this VueNode.
  */
  public ViewNode getParent() {
    return parent;
  }

  /**
  * Return the number of child nodes.
  *
  * @return The number of children for this VueNode.
  */
  public int getChildCount() {
    return children.size();
  }

  /**
  * Return an iterator for child nodes.
  *
  * @return Iterator for the children of this VueNode.
  */
  public NodeCursor childIterator() {
    return new NodeVectorCursor(children);
  }

  /**
  * Add a child node.
  *
  * @param view is the <code>ViewNode</code> to add as a child.
  * @return True if child was added.
  */
  public boolean addChild(ViewNode view) {
    // A duplicate child is ignored, so each node appears at most once among the children.
    if (children.indexOf(view) < 0) {
      children.addElement(view);
      return true;
    }
    return false;
  }

  public void ensureChildCapacity(int childCount) {
    children.ensureCapacity(childCount);
  }

  /**
  * Remove a child from this node.
  *
  * @param view is the child <code>ViewNode</code> to be removed.
  * @return True if the child was found and removed.
  */
  public boolean removeChild(ViewNode view) {
    return children.removeElement(view);
  }

  /**
  * Return the data associated with this view node.
  *
  * @return The VueEntity belonging to this ViewNode.
  */
  public VueEntity getEntity() {
    return root;
  }

  /**
  * Check if this node is currently visible.
  *
  * @return true if this node is in the rendering set.
  */
  public boolean isVisible() {
    return state == stateVisible;
  }

  /**
  * Set the node state.
  */
  void setState(int state) {
    this.state = state;
  }

  /**
  * Get the node state.
  */
  int getState() {
    return state;
  }

  /**
  * Check if this node is active.
  */
  public boolean isActive() {
    return active;
  }

  /**
  * Deactivate this node and clear its polygon.
  */
  public void deactivate() {
    active = false;
    synchronized (polygon) {
      // Emptying the point count clears the shape while keeping the buffer.
      polygon.npoints = 0;
    }
  }

  public void activate() {
    active = true;
  }

  /**
  * Sets the distance limit of this node.
  */
  public void setDistanceLimit(double limit) {
    this.distanceLimit = limit;
  }

  public double getDistanceLimit() {
    return distanceLimit;
  }

  /**
  * Set the number of views this node displays.
  */
  public void setViewCount(int count) {
    this.viewCount = count;
  }

  /**
  * Get the number of views this node displays.
  *
  * @return number of views that display this node.
  */
  public int getViewCount() {
    return viewCount;
  }

  /**
  * Returns the number of targets currently being downloaded.
  *
  * @return number of targets being downloaded.
  */
  public int getActiveCount() {
    return activeCount;
  }

  /**
  * Sets the number of targets currently being downloaded.
  *
  * @param count number of active targets.
  */
  public void setActiveCount(int count) {
    this.activeCount = count;
  }

  /**
  * Return the number of targets.
  *
  * @return number of targets the entity takes to display its geometry.
  */
  public int getTargetCount() {
    // Non-solid geometry falls back to the geometry count; solids report their topology's face
    // count.
    if (getMeshNode() == null) {
      return getGeometryCount();
    }
    return getMeshNode().getFaceCount();
  }

  /**
  * Return the number of target points.
  *
  * @return count number of points in the geometry.
  */
  public int getGeometryCount() {
    GeomEntity geom = getEntity().getGeometry();
    int count = 0;
    // Empty geometry, or a node with no geometry, counts as 0.
    if (geom != null && !geom.isEmpty()) {
      Topology level = getMeshNode();
      if (level != null) {
        count = level.getVertexCount();
      }
      else {
        count = geom.getFlags();
      }
    }
    return count;
  }

  /**
  * Return the number of points in this mesh
  */
  public int getGeometryPointCount() {
    GeomEntity geom = getGeometry2();
    int count = 0;
    if (geom == null) {
      return 0;
    }
    if (geom instanceof Solid) {
      count = ((Solid)geom).getShellCount();
    }
    else {
      count = geom.getFlags();
    }
    return count;
  }

  /**
  * Return the number of levels in the geometry.
  *
  * @return count number of levels for this geometry.
  */
  public int getGeometryLevelCount() {
    GeomEntity entity = getGeometry2();
    if (entity == null) {
      return 0;
    }
    Topology level = getMeshNode();
    int count = 0;
    if (level != null) {
      count = level.getEdgeCount();
    }
    else {
      count = entity.getFlags();
    }
    return count;
  }

  /**
  * Return the index key which this node maps to in the mesh set.
  *
  * @return index number of this node in the geometry tree.
  */
  public int getLodIndex() {
    return lodIndex;
  }

  void setLodIndex(int lodIndex) {
    this.lodIndex = lodIndex;
  }

  /**
  * Get the current level for lod mesh rendering.
  *
  * @return current level.
  */
  public int getLodLevel() {
    return lodLevel;
  }

  /**
  * Set the level for level-of-detail mesh rendering.  The level
  * is clamped to an integer between 1 and maxLodLevel.
  * Note that the full level of detail is specified by a level
  * of 1.
  *
  * @param level for lod mesh rendering.
  */
  void setLodLevel(int level) {
    // For example, 0 becomes 1 and 9 becomes maxLodLevel (5).
    level = Math.min(Math.max(level, 1), maxLodLevel);
    if (lodLevel == level) {
      return;
    }
    lodLevel = level;
  }

  /**
  * Increment the lod count associated with the level.
  *
  * @param level the level to increment.
  */
  public void incrementLodCount(int level) {
    // Out-of-range levels are silently ignored, and the getters below return -1 for them.
    if (level < 1 || level > maxLodLevel) {
      return;
    }
    lodCounts[level]++;
  }

  /**
  * Decrement the lod count associated with the level.
  *
  * @param level the level to decrement.
  */
  public void decrementLodCount(int level) {
    if (level < 1 || level > maxLodLevel) {
      return;
    }
    lodCounts[level]--;
  }

  /**
  * Return the lod count associated with the level.
  *
  * @param level the level to return the count.
  */
  public int getLodCount(int level) {
    if (level < 1 || level > maxLodLevel) {
      return -1;
    }
    return lodCounts[level];
  }

  /**
  * Return the lod target associated with the level.
  *
  * @param level the level.
  */
  public int getLodTarget(int level) {
    if (level < 1 || level > maxLodLevel) {
      return -1;
    }
    return lodTargets[level];
  }

  /**
  * Sets the lod target associated with the level.
  *
  * @param level the level.
  * @param target the target index.
  */
  void setLodTarget(int level, int target) {
    if (level < 1 || level > maxLodLevel) {
      return;
    }
    lodTargets[level] = target;
  }

  /**
  * Return the associated geometry or null if one does not exist.
  *
  * @return the geometry of the entity, or null.
  */
  public GeomEntity getGeometry2() {
    // Throws NullPointerException on the tree's own top node, whose entity is null.
    return getEntity().getGeometry();
  }

  /**
  * Return the associated geometry if it is a <code>Solid</code>; otherwise null.
  */
  Solid getMeshGeometry() {
    return getGeometry2() instanceof Solid ? (Solid)getGeometry2() : null;
  }

  /**
  * Return the topology of the associated solid geometry, or null if
  * one does not exist.
  *
  * @return the topology, or null.
  */
  public Topology getMeshNode() {
    Solid geom = getMeshGeometry();
    Topology mesh = geom != null ? geom.getTopology() : null;
    return mesh;
  }

  void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  boolean isDirty() {
    return dirty;
  }

  NodeSnapshot getStats() {
    return stats;
  }

  /**
   * Records the figures that ViewTree.applyCounts subtracts next time, so it must run after every
   * change to the counters.
   */
  void updateStats() {
    stats.state = getState();
    stats.pointCount = getGeometryPointCount();
    stats.geometryCount = getGeometryCount();
    stats.levelCount = getGeometryLevelCount();
    stats.activeCount = getActiveCount();
    stats.viewCount = getViewCount();
  }

  long getTimestamp() {
    return timestamp;
  }

  void touch() {
    this.timestamp = System.currentTimeMillis();
  }

  PAN_CtlPolygon copyPolygon(PAN_CtlPolygon destination) {
    synchronized (polygon) {
      // With a null destination a new polygon is made; otherwise the given one is overwritten and
      // returned.
      if (destination == null) {
        destination = new PAN_CtlPolygon(polygon);
      }
      else {
        destination.setPolygon(polygon);
      }
    }
    return destination;
  }

  void setPolygon(PAN_CtlPolygon value) {
    synchronized (polygon) {
      // A null value empties the polygon rather than replacing the field.
      if (value == null) {
        polygon.npoints = 0;
      }
      else {
        polygon.setPolygon(value);
      }
    }
  }

  void setLocked(boolean locked) {
    this.locked = locked;
  }

  public boolean isLocked() {
    return locked;
  }


}
