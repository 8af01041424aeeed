package com.melsanor.jvue3d.strategy;

/**
 * Orders the loading of the geometry: nodes in the rendering set first, the larger on screen the
 * sooner, the others after them; each asks for the detail its node wants.
 */
public class StrategyPartArrangement extends EntityStrategy {

  void apply() {
    NodeTraversal nodes = getViewTree().iterator();
    while (nodes.hasNext()) {
      ViewNode node = nodes.next();
      // Nodes in the rendering set ask at 1 plus their size, so even one covering 0 pixels comes
      // before the others at 0.
      request(node, node.isVisible() ? 1 + node.getDistanceLimit() : 0, node.getViewCount());
    }
  }
}
