package com.melsanor.jvue3d.strategy;

/**
* <code>HiddenNodeFilter</code> is the filter used to traverse the
* hidden, unlocked nodes in the tree.
*/
class HiddenNodeFilter implements EntityFilter2 {

  /**
  * Method used to determine if this node is neither visible nor locked.
  * @param viewNode the node to test.
  * @return true if the node is neither visible nor locked; otherwise false.
  */
  public boolean accept(ViewNode viewNode) {
    // The exact complement of RenderableNodeFilter, so every node passes exactly one of the two.
    return !viewNode.isVisible() && !viewNode.isLocked();
  }
}
