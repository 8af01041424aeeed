package com.melsanor.jvue3d.strategy;

/**
 * Walks a list of view nodes.
 */
public interface NodeCursor {

  public boolean hasNext();

  /**
   * The strategies call this only after hasNext returned true.
   */
  public ViewNode next();
}
