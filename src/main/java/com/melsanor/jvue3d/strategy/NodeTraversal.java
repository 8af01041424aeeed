package com.melsanor.jvue3d.strategy;

/**
 * Walks the nodes below a node of the view tree.
 */
public interface NodeTraversal extends NodeCursor {

  /** Skips the children of the node returned last. */
  public void pruneStack();
}
