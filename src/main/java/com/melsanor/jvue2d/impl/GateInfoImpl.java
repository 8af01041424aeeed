/*
 * Holds a gate's name, pin names and page number, set by the constructor and returned as stored by
 * the getters, with getPins handing back the array itself.
 */
package com.melsanor.jvue2d.impl;

import com.melsanor.jvue2d.EDADesignInfo;

public class GateInfoImpl implements EDADesignInfo.Gate {
  private String name;

  private String[] pins;

  private int page;

  private final StringPool stringPool;

  GateInfoImpl(StringPool stringPool, String name, String[] pins, int page) {
    this.stringPool = stringPool;
    this.name = name;
    this.pins = pins;
    this.page = page;
  }

  public String getName() {
    return name;
  }

  public String[] getPins() {
    return pins;
  }

  public int getPage() {
    return page;
  }
}
