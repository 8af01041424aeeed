/*
 * Collects the types of entity definitions that define an attribute named after a given entity's
 * type. Each definition passed to nextDefinition is tested, and the type of each match is appended
 * to the caller-supplied vector.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

class DefinitionTypeCollector implements Vue2DEntityDefinitionEnumerator {
  private final Vue2DEntity entity;

  private final Vector types;

  private final EntityRegistry owner;

  DefinitionTypeCollector(EntityRegistry registry, Vue2DEntity entity, Vector types) {
    this.owner = registry;
    this.entity = entity;
    this.types = types;
  }

  /**
   * Gives -1 here, and getType gives null, so this collector offers no list of types of its own.
   */
  public int getNumTypes() {
    return -1;
  }

  public String getType(int index) {
    return null;
  }

  public void nextDefinition(Vue2DEntityDefinition def) {
    if (def.isAttributeDefined(entity.getType())) {
      types.addElement(def.getType());
    }
  }
}
