package com.melsanor.jvue3d.strategy;

/**
* <code>RenderableNodeFilter</code> is the filter used to traverse the
* visible or locked nodes in the tree.
*/
class RenderableNodeFilter implements EntityFilter2 {

  /**
  * Method used to determine if this node is visible or locked.
  * @param viewNode the node to test.
  * @return true if the node is visible or locked; otherwise false.
  */
  public boolean accept(ViewNode viewNode) {
    // A locked node is visited even when it is not visible.
    return viewNode.isVisible() || viewNode.isLocked();
  }
}
