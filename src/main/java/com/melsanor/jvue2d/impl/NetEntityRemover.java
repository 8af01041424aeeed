/*
 * Removes matching Net entities from the owner registry's entity collection. A visited entity is
 * removed when its name equals the reference entity's "Net" attribute. The enumerator declares the
 * single type "Net", leaving entity counts and names as -1 and null.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

class NetEntityRemover implements Vue2DEntityEnumerator {
  private final Vue2DEntity entity;

  private final EntityRegistry owner;

  NetEntityRemover(EntityRegistry registry, Vue2DEntity entity) {
    this.owner = registry;
    this.entity = entity;
  }

  public int getNumTypes() {
    return 1;
  }

  public String getType(int index) {
    return "Net";
  }

  public int getNumEntities(String type) {
    return -1;
  }

  public String getEntityName(String type, int index) {
    return null;
  }

  public void nextEntity(Vue2DEntity entity) {
    if (this.entity.getAttribute("Net").equals(entity.getName())) {
      EntityRegistry.getEntities(owner).remove(entity);
    }
  }
}
