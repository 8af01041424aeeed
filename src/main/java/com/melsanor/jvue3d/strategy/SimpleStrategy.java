package com.melsanor.jvue3d.strategy;

/**
 * Without culling or levels of detail: shown entities are in the rendering set, and all geometry
 * is loaded at the maximum request size, in tree order.
 */
public class SimpleStrategy extends EntityStrategy {

  void apply() {
    ViewTree tree = getViewTree();
    int detail = getOptions().getMaxPolygonRequest();
    // Priorities count down in tree order: with 10 nodes the first node with geometry asks at 10
    // and the next at 9.
    int order = tree.getNodeCount();
    NodeTraversal nodes = tree.iterator();
    while (nodes.hasNext()) {
      ViewNode node = nodes.next();
      place(node, isShown(node) ? ViewNode.stateVisible : ViewNode.stateHidden, tree.getDistanceLimit());
      node.setViewCount(detail);
      if (node.getGeometry2() != null) {
        request(node, order--, detail);
      }
    }
  }
}
