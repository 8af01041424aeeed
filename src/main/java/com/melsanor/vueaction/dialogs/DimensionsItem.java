package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlDimensions;

/**
 * <p>Title: Vue</p>
 * <p>Description: A simple class to pair a dimensions object with a label</p>
 *
 */
class DimensionsItem { 

  public String label;

  public PAN_CtlDimensions dimensions;

  private final PageSizeDialog owner;

  /**
   * The defaults are overwritten at once, so label and dimensions end up as passed, null included.
   */
  public DimensionsItem(PageSizeDialog t_PageSizeDialog, String l, PAN_CtlDimensions d) {
    this.owner = t_PageSizeDialog;
    label = "";
    dimensions = null;

    label = l;
    dimensions = d;
  }

  /**
   * The label is what list and combo widgets show.
   */
  public String toString() {
    return label;
  }
}
