package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;
import com.melsanor.util.EntityHandle;

import java.util.Vector;

/**
 * The entities and entity definitions of a 2D page, in the order the model registers them. An
 * entity handle (util.EntityHandle) names the type by its definition's place here and the entity
 * by its place among the entities of that type.
 */
public class EntityRegistry {
  private final Vector entities = new Vector();

  private final Vector definitions = new Vector();

  public void addDefinition(Vue2DEntityDefinition definition) {
    definitions.addElement(definition);
  }

  public void addEntity(Vue2DEntity entity) {
    entities.addElement(entity);
  }

  /** The entity of the handle, null when the handle is invalid or names none. */
  public Vue2DEntity getEntity(int handle) {
    final int type = EntityHandle.getType(handle);
    if (!EntityHandle.isValid(handle) || type >= definitions.size()) {
      return null;
    }
    final String typeName = ((Vue2DEntityDefinition) definitions.elementAt(type)).getType();
    // The low 24 bits count the entities of that type in registration order, e.g. 1 << 24 | 2
    // names the third entity of the second definition's type.
    int index = handle & 0xFFFFFF;
    for (int i = 0; i < entities.size(); i++) {
      final Vue2DEntity entity = (Vue2DEntity) entities.elementAt(i);
      // The index counts down over entities of this type only; the entity reached at zero is
      // returned.
      if (typeName.equals(entity.getType()) && index-- == 0) {
        return entity;
      }
    }
    return null;
  }

  /**
   * Passes the entities the enumerator asks for, type by type in its order (all entities in
   * registration order when it asks for every type). Works on a copy, so the enumerator may
   * remove entities meanwhile.
   */
  public void enumEntities(Vue2DEntityEnumerator enumerator) {
    // The copy is taken first, so enumerators that remove entities do not disturb the loop.
    final Vue2DEntity[] all = new Vue2DEntity[entities.size()];
    entities.copyInto(all);
    final int numTypes = enumerator.getNumTypes();
    // A negative type count passes every entity once, in registration order.
    if (numTypes < 0) {
      for (int i = 0; i < all.length; i++) {
        if (isWanted(enumerator, all[i])) {
          enumerator.nextEntity(all[i]);
        }
      }
      return;
    }
    // A type listed twice has its entities passed twice.
    for (int t = 0; t < numTypes; t++) {
      final String type = enumerator.getType(t);
      for (int i = 0; i < all.length; i++) {
        if (all[i].getType().equals(type) && isWanted(enumerator, all[i])) {
          enumerator.nextEntity(all[i]);
        }
      }
    }
  }

  private static boolean isWanted(Vue2DEntityEnumerator enumerator, Vue2DEntity entity) {
    // The enumerator is asked once for each entity checked.
    final int count = enumerator.getNumEntities(entity.getType());
    if (count < 0) {
      return true;
    }
    for (int i = 0; i < count; i++) {
      final String name = enumerator.getEntityName(entity.getType(), i);
      // A null name in the list stands for every entity of the type.
      if (name == null || name.equals(entity.getName())) {
        return true;
      }
    }
    return false;
  }

  /** Passes every definition, or those of the types the enumerator lists. */
  public void enumEntityDefinitions(Vue2DEntityDefinitionEnumerator enumerator) {
    final Vue2DEntityDefinition[] all = new Vue2DEntityDefinition[definitions.size()];
    definitions.copyInto(all);
    final int numTypes = enumerator.getNumTypes();
    for (int i = 0; i < all.length; i++) {
      // A negative type count wants every definition; zero wants none.
      boolean wanted = numTypes < 0;
      for (int t = 0; t < numTypes && !wanted; t++) {
        wanted = all[i].getType().equals(enumerator.getType(t));
      }
      if (wanted) {
        enumerator.nextDefinition(all[i]);
      }
    }
  }

  /**
   * The entities whose attribute named after the entity's type holds its name, e.g. the pins of a
   * net (their "Net" attribute) or of a component instance.
   */
  public Vector getReferencingEntities(Vue2DEntity entity) {
    final Vector types = new Vector();
    // First collects the types, then scans the entities of those types for the name.
    enumEntityDefinitions(new DefinitionTypeCollector(this, entity, types));
    final Vector results = new Vector();
    enumEntities(new EntityNameCollector(this, types, entity, results));
    return results;
  }

  /** Removes the net that the entity's "Net" attribute names. */
  public void removeNet(Vue2DEntity entity) {
    enumEntities(new NetEntityRemover(this, entity));
  }

  /**
   * Hands out the registry's own vector, so changes made through it change the registry.
   */
  static Vector getEntities(EntityRegistry registry) {
    return registry.entities;
  }
}
