package com.melsanor.jvue3d.strategy;

/**
 * Chooses nodes of the view tree.
 */
public interface EntityFilter2 {

  /** True when the node passes. */
  public boolean accept(ViewNode node);
}
