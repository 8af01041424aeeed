package com.melsanor.jvue2d;

/**
 * One attribute of an entity definition and the places it shows up in.
 */
public interface Vue2DEntityDefinitionAttribute {
  String getName();

  boolean isPublic();

  /**
   * EcadModel offers the displayable Component Instance attributes, RefDes aside, as bill of
   * materials columns.
   */
  boolean isDisplayable();

  boolean isSearchable();

  /** True when the attribute belongs in a bill of materials. */
  boolean isBom();

  /** True when the attribute is shown in the tip of an entity under the mouse. */
  boolean isForBrowseTip();

  /**
   * True when getSuffix holds a unit.
   */
  boolean hasSuffix();

  /** The unit text appended to values, e.g. "mm"; null when none. */
  String getSuffix();
}
