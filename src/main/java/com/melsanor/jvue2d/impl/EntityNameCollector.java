/*
 * Gathers the entities that point at a reference entity. For each entity passed to nextEntity, its
 * attribute named by the reference entity's type is compared with the reference entity's name, and
 * matches are appended to the results vector. The types to visit come from the supplied list.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

class EntityNameCollector implements Vue2DEntityEnumerator {
  private final Vector types;

  private final Vue2DEntity entity;

  private final Vector results;

  private final EntityRegistry owner;

  EntityNameCollector(EntityRegistry owner, Vector types, Vue2DEntity entity, Vector results) {
    this.owner = owner;
    this.types = types;
    this.entity = entity;
    this.results = results;
  }

  public int getNumTypes() {
    return types.size();
  }

  public String getType(int index) {
    return (String) types.elementAt(index);
  }

  public int getNumEntities(String type) {
    return -1;
  }

  public String getEntityName(String type, int index) {
    return null;
  }

  public void nextEntity(Vue2DEntity entity) {
    // The reference name is the receiver of equals, so a null attribute value never matches, but
    // the reference entity must have a non-null name.
    if (this.entity.getName().equals(entity.getAttribute((this.entity.getType())))) {
      results.addElement(entity);
    }
  }
}
