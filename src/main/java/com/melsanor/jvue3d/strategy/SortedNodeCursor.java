package com.melsanor.jvue3d.strategy;

import java.util.NoSuchElementException;

class SortedNodeCursor implements NodeCursor {

  /**
   * A fixed array, so it does not see changes made to the children after it was built.
   */
  private final OrderedNode[] nodes;

  private int index = 0;

  SortedNodeCursor(OrderedNode[] nodes) {
    this.nodes = nodes;
  }

  /**
  * @return <code>true</code> if there is another node.
  */
  public boolean hasNext() {
    return index < nodes.length;
  }

  /**
  * Return the next <code>ViewNode</code> in the traversal.
  */
  public ViewNode next() {
    if (index < nodes.length) {
      final ViewNode current = nodes[index].getNode();
      index++;
      return current;
    }
    throw new NoSuchElementException("View node iterator");
  }
}
