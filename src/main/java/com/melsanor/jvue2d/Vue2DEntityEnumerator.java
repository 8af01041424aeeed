package com.melsanor.jvue2d;

/**
 * Receives the entities of a 2D model, type by type. The model asks for the types first, then per
 * type for the entities wanted, then calls nextEntity once for each entity delivered.
 */
public interface Vue2DEntityEnumerator {
  /** The number of types to enumerate; -1 enumerates every type. */
  int getNumTypes();

  /**
   * The index-th type, from 0 below getNumTypes; entities are passed type by type in this order.
   */
  String getType(int index);

  /** The number of entity names given for the type; -1 enumerates all its entities. */
  int getNumEntities(String type);

  /** The name of the index-th entity wanted of the type; null enumerates all of them. */
  String getEntityName(String type, int index);

  /**
   * EntityRegistry iterates over a copy, so an entity may be removed from the registry during this
   * call.
   */
  void nextEntity(Vue2DEntity entity);
}
