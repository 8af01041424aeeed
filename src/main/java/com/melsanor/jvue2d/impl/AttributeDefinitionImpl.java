/*
 * Holds an attribute's name, flag bits and suffix as read with its entity definition, and answers
 * each query by testing one bit of the flags.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;

/**
 * An attribute of an entity definition; flags 1 public, 2 displayable, 4 searchable, 8 bill of
 * materials, 16 browse tip, 32 suffix.
 */
class AttributeDefinitionImpl implements Vue2DEntityDefinitionAttribute {
  private final String name;

  /**
   * Only the low six bits are tested; any higher bits are kept but ignored.
   */
  private final int flags;

  private final String suffix;

  AttributeDefinitionImpl(String name, int flags, String suffix) {
    this.name = name;
    this.flags = flags;
    this.suffix = suffix;
  }

  public String getName() {
    return name;
  }

  public boolean isPublic() {
    return (flags & 1) != 0;
  }

  public boolean isDisplayable() {
    return (flags & 2) != 0;
  }

  public boolean isSearchable() {
    return (flags & 4) != 0;
  }

  public boolean isBom() {
    return (flags & 8) != 0;
  }

  public boolean isForBrowseTip() {
    return (flags & 16) != 0;
  }

  public boolean hasSuffix() {
    return (flags & 32) != 0;
  }

  /**
   * Returned whatever bit 32 says; EntityDefinitionImpl.read passes null when that bit is clear.
   */
  public String getSuffix() {
    return suffix;
  }
}
