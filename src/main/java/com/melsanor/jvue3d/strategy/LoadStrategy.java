package com.melsanor.jvue3d.strategy;

/**
 * The strategies as the loader of the model data sees them.
 */
public interface LoadStrategy {

  /** Adds a listener told after each application of the strategies. */
  public void register(StrategyListener listener);

  /** The detail (polygons) one request of model data may ask for. */
  public int getMaxRequestSize();

  /**
   * The context whose maximum bandwidth sizes the requests.
   */
  public StrategyContext getBandwidthInfo();

  /**
   * The context whose getPercent reports load progress.
   */
  public StrategyContext getProgress();

  /** Lets the strategies ask for data again and applies them. */
  public void resume();

  /** Stops the strategies asking for data. */
  public void interrupt();
}
