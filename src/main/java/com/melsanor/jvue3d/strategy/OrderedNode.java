package com.melsanor.jvue3d.strategy;

import com.melsanor.util.Orderable;

class OrderedNode implements Orderable {

  private ViewNode node;

  OrderedNode(ViewNode node) {
    this.node = node;
  }

  /** Return the underlying <code>ViewNode</code>. */
  public ViewNode getNode() {
    return node;
  }

  /**
  * The <code>le</code> method orders nodes by their distance limit.
  *
  * @return true if the given element's distance limit is not greater
  * than this element's.
  */
  public boolean le(Orderable object) {
    OrderedNode that = (OrderedNode)object;
    // Returns true when the other node's limit is less than or equal to this one's, so equal
    // limits compare as ordered both ways.
    return that.node.getDistanceLimit() <= this.node.getDistanceLimit();
  }

}
