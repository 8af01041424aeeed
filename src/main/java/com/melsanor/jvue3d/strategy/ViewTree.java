package com.melsanor.jvue3d.strategy;

import com.melsanor.jvue3d.VueEntity;

import java.util.Hashtable;

/**
* <code>ViewTree</code> is the tree of <code>ViewNode</code>s paired with a
* hierarchy of <code>VueEntity</code>s.  It keeps counters of the rendering
* state of its nodes.
*
* @see ViewNode
*/
public class ViewTree {

  public static final EntityFilter2 renderableFilter = new RenderableNodeFilter();
  public static final EntityFilter2 hiddenFilter = new HiddenNodeFilter();
  /**
   * The distance limit of this tree.
   */
  public double distanceLimit;
  private ViewNode root;
  private final Hashtable nodesByEntity;
  private final Object lock;
  private int[] primaryCounts;
  private int[] secondaryCounts;
  private int[] tertiaryCounts;
  private int polygonTotal;
  private int geometryNodeCount;
  private int meshNodeCount;
  private int pendingCount;
  private boolean enabled;

  /** Create a ViewTree for the given VueEntity. */
  public ViewTree(VueEntity rootEntity) throws IllegalArgumentException {
    lock = new Object();
    distanceLimit = 100 * 1000;
    enabled = true;
    nodesByEntity = new Hashtable(); // Entity => ViewNode
    // This synthetic top node has no entity and is never put into nodesByEntity. The entity tree
    // hangs below it.
    root = new ViewNode(null, null);
    attachEntity(getRoot(), rootEntity);
    // Three slots each, indexed by the node states stateNone, stateVisible and stateHidden.
    primaryCounts = new int[] {0, 0, 0};
    tertiaryCounts = new int[] {0, 0, 0};
    secondaryCounts = new int[] {0, 0, 0};
    polygonTotal = 0;
    pendingCount = 0;
  }

  /**  Add a new entity to the ViewTree. */
  public void attachEntity(ViewNode parent, VueEntity value) throws IllegalArgumentException {
    if (parent == null || value == null) {
      throw new IllegalArgumentException("Parent node and VueEntity must not be null");
    }
    // Allow attachEntity to be called multiple times.
    if (getNode(value) != null) {
      return;
    }
    ViewNode child = new ViewNode(parent, value);
    registerNode(child);
    parent.addChild(child);
  }

  /**
  * Register the node and its descendants, creating child nodes for the
  * children of its entity and updating the geometry counters.
  */
  private void registerNode(ViewNode node) {
    // Keyed by entity, so a second node for the same entity replaces the first in the lookup.
    nodesByEntity.put(node.getEntity(), node);
    if (node.getGeometry2() != null) {
      geometryNodeCount++;
      int type = node.getEntity().getType();
      // Only entity types 5 and 6 count as mesh nodes.
      if (type == 5 || type == 6) {
        meshNodeCount++;
      }
    }
    VueEntity[] children = node.getEntity().getChildren();
    int numChildren = (children != null) ? children.length : 0;
    if (numChildren > 0) {
      node.ensureChildCapacity(numChildren);
      for (int i = 0; i < numChildren; i++) {
        ViewNode child = new ViewNode(node, children[i]);
        node.addChild(child);
        registerNode(child);
      }
    }
  }

  /**
  * Update the state counters for this node.
  */
  void countNode(ViewNode node) {
    updateCounts(node, false);
  }

  /**
  * Update the state counters for the given node.
  */
  private void updateCounts(ViewNode node, boolean remove) {
    if (node.getGeometry2() == null) {
      return;
    }
    int type = node.getEntity().getType();
    // Only entity types 4, 5 and 6 change the counters; all others are skipped.
    if (type == 4 || type == 5 || type == 6) {
      // Locks on the geometry so the counts read from it stay consistent while they are applied.
      synchronized (node.getGeometry2()) {
        applyCounts(node, remove);
      }
    }
  }

  /**
  * Replace the node's previous statistics in the state counters with its
  * current ones, or remove them if <code>remove</code> is true.
  */
  private void applyCounts(ViewNode node, boolean remove) {
    int pointCount = remove ? 0 : node.getGeometryPointCount();
    int levelCount = remove ? 0 : node.getGeometryLevelCount();
    int viewCount = remove ? 0 : node.getViewCount();
    int curState = node.getState();
    int prevState = node.getStats().getState();
    int prevPointCount = node.getStats().getPointCount();
    int prevViewCount = node.getStats().getViewCount();
    int prevLevelCount = node.getStats().getLevelCount();
    // The node's previous figures are subtracted and its current ones added, so calling this
    // repeatedly never counts a node twice.
    secondaryCounts[prevState] -= prevPointCount;
    secondaryCounts[curState] += pointCount;
    tertiaryCounts[prevState] -= prevLevelCount;
    tertiaryCounts[curState] += levelCount;
    primaryCounts[prevState] -= prevViewCount;
    primaryCounts[curState] += viewCount;
    // A node joins pendingCount the first time it has points and leaves it when removed.
    if (pointCount > 0 || remove && prevPointCount > 0) {
      if (prevPointCount == 0) {
        pendingCount++;
        polygonTotal += node.getGeometryCount();
      }
      if (remove) {
        pendingCount--;
        polygonTotal -= node.getGeometryCount();
      }
    }
    node.updateStats();
  }

  /**
  * Total view count across the tree.
  */
  public int getPrimaryTotal() {
    int sum = 0;
    for (int i = 0; i < primaryCounts.length; i++) {
      sum += primaryCounts[i];
    }
    return sum;
  }

  /** View count of the nodes matching the given state. */
  int getPrimaryCount(int state) {
    return primaryCounts[state];
  }

  /**
  * Total point count across the tree.
  */
  public int getSecondaryTotal() {
    int sum = 0;
    for (int i = 0; i < secondaryCounts.length; i++) {
      sum += secondaryCounts[i];
    }
    return sum;
  }

  /** Point count of the nodes matching the given state. */
  int getSecondaryCount(int state) {
    return secondaryCounts[state];
  }

  /**
  * Total number of mesh levels across the tree.
  */
  public int getTertiaryTotal() {
    int sum = 0;
    for (int i = 0; i < tertiaryCounts.length; i++) {
      sum += tertiaryCounts[i];
    }
    return sum;
  }

  /** Level count of the nodes matching the given state. */
  int getTertiaryCount(int state) {
    return tertiaryCounts[state];
  }

  /** Number of polygons for all geometry in this tree.*/
  public int getPolygonTotal() {
    return polygonTotal;
  }

  /**
  * Number of geometry nodes in the tree.
  */
  int getNodeCount() {
    return geometryNodeCount;
  }

  /**
  * Number of Vue3D entities in the geometry tree whose geometry
  * are not 3D meshes.
  */
  public int getNonMeshNodeCount() {
    return geometryNodeCount - meshNodeCount;
  }

  /**
  * Number of 3D geometry nodes in the tree.
  */
  public int getMeshNodeCount() {
    return meshNodeCount;
  }

  /**
  * Number of geometry nodes in the tree whose points have been counted.
  */
  public int getPendingCount() {
    return pendingCount;
  }

  /** Return the top-level view node in this tree. */
  public ViewNode getRoot() {
    return root;
  }

  /** Return the view node corresponding to the given entity in this tree. */
  public ViewNode getNode(VueEntity value) {
    return (ViewNode)(nodesByEntity.get(value));
  }

  /**
  * Return an iterator for all the nodes.
  */
  public NodeTraversal iterator() {
    return iterator((EntityFilter2)null);
  }

  /**
  * Return an iterator for all the nodes.
  *
  * @param filter Is a list of pass/fail "messages" that can be
  * sent to each node in a visit.
  */
  public NodeTraversal iterator(EntityFilter2 filter) {
    return iterator(filter, getRoot());
  }

  /**
  * Return an iterator for the nodes below the given node.
  *
  * @param filter Is a list of pass/fail "messages" that can be
  * sent to each node in a visit.
  * @param node the node whose descendants to visit.
  *
  * @see #iterator
  */
  public NodeTraversal iterator(EntityFilter2 filter, ViewNode node) {
    return iterator(filter, node, false);
  }

  /**
  * Return an iterator for the nodes below the given node.
  *
  * @param filter Is a list of pass/fail "messages" that can be
  * sent to each node in a visit.
  * @param start the node whose descendants to visit; the root if null.
  * @param sortSiblings determines whether siblings are returned
  * sorted by their distance limit.
  *
  * @see #iterator
  */
  public NodeTraversal iterator(EntityFilter2 filter, ViewNode start,
                                                     boolean sortSiblings) {
    ViewNode node = start != null ? start : getRoot();
    return new ViewTreeTraversal(this, filter, node, sortSiblings);
  }

  /** Remove the given entity from the tree. */
  public void removeEntity(VueEntity value) {
    ViewNode node = getNode(value);
    removeNode(node);
  }

  /**
  * The <code>setDistanceLimit</code> method sets the distance limit
  * of this tree.
  *
  * @param limit the distance limit
  */
  public void setDistanceLimit(double limit) {
    distanceLimit = limit;
  }

  /**
  * The <code>getDistanceLimit</code> method returns the distance limit
  * of this tree.
  *
  * @return distance limit as a double.
  */
  public double getDistanceLimit() {
    return distanceLimit;
  }

  /**
  * Return the load progress of this tree as a percentage.
  *
  * @return the percentage, between 0 and 100.
  */
  public int getLoadPercent(boolean livePercent) {
    if (livePercent) {
      int polygonTotal = this.polygonTotal;
      int nodeTotal = geometryNodeCount;
      if (polygonTotal == 0 || nodeTotal == 0) {
        return 0;
      }
      // Fraction of counted geometry nodes, weighted by the fraction of loaded levels.
      double percent = (double)pendingCount / nodeTotal
          * ((double)getTertiaryTotal() / polygonTotal) * 100.0;
      // Rounds up below 51 and down from 51, capping the result at 100.
      return Math.min(
        (int)((percent < 51) ? Math.ceil(percent) : Math.floor(percent)), 100);
    }
    else {
      int total = getPrimaryTotal();
      if (total == 0) {
        return 0;
      }
      getSecondaryTotal();
      int tertiaryVisible = getTertiaryTotal();
      // Reports 0 when the level total exceeds the view total or equals the polygon total.
      if (total < tertiaryVisible || tertiaryVisible == polygonTotal) {
        return 0;
      }
      else {
        // For example, 30 levels against 120 views gives 25.
        return Math.min(tertiaryVisible * 100 / total, 100);
      }
    }
  }

  /** Sets the enabled flag of this tree. */
  public void setEnabled(boolean value) {
    enabled = value;
  }

  /** Return whether this tree is enabled. */
  public boolean isEnabled() {
    return enabled;
  }

  /** Remove the given node from its parent and its counts and those of its descendents. */
  public void removeNode(ViewNode node) {
    // Null or the top node is ignored, so the top node is never removed.
    if (node == null || node == root) {
      return;
    }
    ViewNode parent = node.getParent();
    if (parent != null) {
      parent.removeChild(node);
    }
    updateCounts(node, true);
    uncountNode(node);
    nodesByEntity.remove(node.getEntity());
    // Traverses after detaching from the parent, but the node's own children are still linked, so
    // the whole subtree is visited.
    NodeTraversal iterator = iterator(null, node);
    while (iterator.hasNext()) {
      ViewNode next = iterator.next();
      updateCounts(next, true);
      uncountNode(next);
      nodesByEntity.remove(next.getEntity());
    }
  }

  /**
  * Decrement the geometry counters for the given node.
  */
  private void uncountNode(ViewNode node) {
    if (node.getGeometry2() != null) {
      geometryNodeCount--;
      int type = node.getEntity().getType();
      if (type == 5 || type == 6) {
        meshNodeCount--;
      }
    }
  }


}
