package com.melsanor.jvue3d.strategy;

import java.util.NoSuchElementException;
import java.util.Vector;

class NodeVectorCursor implements NodeCursor {

  private final Vector nodes;

  private int index = 0;

  /**
   * Holds the live vector, so adding or removing children during iteration shifts what is
   * returned.
   */
  NodeVectorCursor(Vector nodes) {
    this.nodes = nodes;
  }

  /**
  @return <code>true</code> if there is another node.
  */
  public boolean hasNext() {
    return index < nodes.size();
  }

  /**
  * Return the next <code>ViewNode</code> in the traversal.
  */
  public ViewNode next() {
    if (index < nodes.size()) {
      final ViewNode current = (ViewNode)nodes.elementAt(index);
      index++;
      return current;
    }
    throw new NoSuchElementException("View node iterator");
  }
}
