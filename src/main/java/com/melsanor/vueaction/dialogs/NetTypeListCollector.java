/*
 * Adds to the Vector passed in, so results appear in the caller's own list in the order
 * nextDefinition is called. Duplicates are not filtered.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

/**
 * Collects the types of all entity definitions that define a "Net" attribute.
 */
class NetTypeListCollector implements Vue2DEntityDefinitionEnumerator {
  private final Vector types;
  private final ClickOwner _outer;

  NetTypeListCollector(ClickOwner t_ClickOwner, Vector out) {
    _outer = t_ClickOwner;
    types = out;
  }

  public int getNumTypes() {
    return -1;
  }

  public String getType(int i) {
    return null;
  }

  /**
   * Only definitions reporting the attribute contribute their type.
   */
  public void nextDefinition(Vue2DEntityDefinition def) {
    if (def.isAttributeDefined("Net")) {
      types.addElement(def.getType());
    }
  }
}
