package com.melsanor.jvue3d.strategy;

/**
 * The running figures of the strategies of a model: the measured drawing rate, the bandwidth
 * of the server, the load progress, and the limits the view draws within.
 */
public class StrategyContext {

  /** Nodes smaller than these (pixels) are drawn as boxes: geometry, lines and faces. */
  private static final int defaultCost = 2;
  private static final int maxCost = 8;

  private final StrategyManager manager;
  private int measuredRate;
  private int maxBandwidth;

  StrategyContext(StrategyManager manager) {
    this.manager = manager;
  }

  /** Polygons a node may have downloading before the view draws it at a lower level. */
  public int getTargetCount() {
    return manager.getOptions().getMaxPolygonRequest();
  }

  /** Frames per second wanted while the model moves. */
  public int getFrameBudget() {
    StrategyOptions options = manager.getOptions();
    // An override above 0 wins; 0 or less falls back to the limit.
    return options.getFrameRateOverride() > 0 ? options.getFrameRateOverride() : options.getFrameRateLimit();
  }

  public int getMaxCost() {
    return maxCost;
  }

  public int getDefaultCost() {
    return defaultCost;
  }

  /** Drawing cost per second the view measured. */
  public synchronized int getMeasuredRate() {
    return measuredRate;
  }

  /**
   * Rate and bandwidth are read and written under the instance lock.
   */
  public synchronized void setMeasuredRate(int rate) {
    measuredRate = rate;
  }

  /** Highest transfer rate of the server seen (bytes / 16 per second). */
  public synchronized int getMaxBandwidth() {
    // This is 0 until a rate is set, and then getMaxRequestSize gives the maximum polygon request.
    return maxBandwidth;
  }

  public synchronized void setMaxBandwidth(int bandwidth) {
    maxBandwidth = bandwidth;
  }

  /** The load progress of the view tree: live, or against the detail the view wants. */
  public int getPercent(boolean live) {
    return manager.getViewTree().getLoadPercent(live);
  }
}
