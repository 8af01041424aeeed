package com.melsanor.jvue3d.strategy;

/**
 * Told each time the strategies have been applied to the view tree.
 */
public interface StrategyListener {

  /**
   * Called on the thread that ran the strategies, which is a job of the job group when one is set.
   */
  public void onStrategyApplied();
}
