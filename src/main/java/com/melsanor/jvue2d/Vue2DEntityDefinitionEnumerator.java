package com.melsanor.jvue2d;

/**
 * Receives the entity definitions of a 2D model, once each.
 */
public interface Vue2DEntityDefinitionEnumerator {
  /** The number of types to enumerate; -1 enumerates every definition. */
  int getNumTypes();

  /**
   * The index-th type wanted, for index from 0 below getNumTypes.
   */
  String getType(int index);

  /**
   * Called once for each definition of a wanted type.
   */
  void nextDefinition(Vue2DEntityDefinition definition);
}
