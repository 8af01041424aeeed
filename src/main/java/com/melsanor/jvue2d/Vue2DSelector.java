package com.melsanor.jvue2d;

/**
 * The selected entities of a 2D view.
 */
public interface Vue2DSelector {
  /** The selection, null or empty when nothing is selected. */
  Vue2DEntity[] get();

  /**
   * Replaces the selection (null clears it). tag names the origin of the change, e.g. an entity
   * type or "local_select", and travels with the selection event; it may be null.
   */
  void set(Vue2DEntity[] entities, String tag);
}
