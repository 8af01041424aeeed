package com.melsanor.vueaction.dialogs;

import com.melsanor.vueframe.VueFrame;

/**
 * <p> Title: Vue </p>
 * <p> Description: Handles a frame and its enabled state </p>
 *
 */
public interface VueFrameHandler {
  
  /**
   * Implementations take on a frame and can switch it on or off.
   */
  public void attachFrame(VueFrame frame);
  
  public void setFrameEnabled(VueFrame frame, boolean enabled);
}
