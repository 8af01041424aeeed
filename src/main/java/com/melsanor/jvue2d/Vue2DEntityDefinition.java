package com.melsanor.jvue2d;

import java.util.Enumeration;

/**
 * The definition of an entity type: its name and the attributes its entities may carry.
 */
public interface Vue2DEntityDefinition {
  /**
   * The type name; entities report it from getType and each entity list is named by it.
   */
  String getType();

  /** True for the types the ECAD panels offer for selection and search. */
  boolean isMixed();

  boolean isSearchable();

  /** True for grouping types, whose entities the selection dialogs do not count. */
  boolean isAbstract();

  /** The Vue2DEntityDefinitionAttribute of each attribute. */
  Enumeration getAttributes();

  /**
   * True when one of the definition's attributes has exactly this name.
   */
  boolean isAttributeDefined(String name);
}
