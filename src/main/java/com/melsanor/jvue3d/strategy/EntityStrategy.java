package com.melsanor.jvue3d.strategy;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.jvue3d.Vue3DUtil;

/**
 * A rule that sets the state, detail and load order of the nodes of the view tree of a model.
 */
public abstract class EntityStrategy {

  /** The manager that runs this strategy. */
  StrategyManager manager;

  /**
   * The manager is set by addStrategy, and by the manager for itself, before any call reaches
   * here.
   */
  public ViewTree getViewTree() {
    return manager.getViewTree();
  }

  public StrategyOptions getOptions() {
    return manager.getOptions();
  }

  /** Applies the rule to the nodes of the tree. */
  abstract void apply();

  /** True when the node's entity is shown and the view can show it. */
  boolean isShown(ViewNode node) {
    EntityFilter2 filter = manager.getFilter();
    // A node the filter accepts counts as not shown.
    return Vue3DUtil.isEntityVisible(node.getEntity()) && (filter == null || !filter.accept(node));
  }

  /** Sets the node's state and size (pixels); it is drawn when in the set and its data loaded. */
  void place(ViewNode node, int state, double size) {
    node.setState(state);
    node.setDistanceLimit(size);
    GeomEntity geometry = node.getGeometry2();
    // A visible node whose geometry is still empty stays inactive until its data arrives; a
    // visible node without geometry is activated.
    if (state == ViewNode.stateVisible && (geometry == null || !geometry.isEmpty())) {
      node.activate();
    } else {
      node.deactivate();
    }
    getViewTree().countNode(node);
  }

  /**
   * Asks the model for the data of the node's geometry (mesh, or element for a wire) with the
   * priority and the detail (polygons) wanted, unless it is loaded or loading is interrupted.
   */
  void request(ViewNode node, double priority, int detail) {
    GeomEntity geometry = node.getGeometry2();
    // Geometry that already holds data is not asked for again, so repeated runs send no duplicate
    // requests.
    if (geometry == null || !geometry.isEmpty() || manager.isInterrupted()) {
      return;
    }
    manager.model.clearGeometryFlag(geometry, (byte)(geometry instanceof PlaneSlicer ? 8 : 1));
    manager.model.scheduleGeometryUpdate(geometry, 1, priority, false);
    // The detail asked for is at least 1, so a wanted detail of 0 still loads something.
    manager.model.scheduleGeometryUpdate(geometry, 0, Math.max(detail, 1), false);
  }
}
