package com.melsanor.jvue3d.strategy;

/**
* <code>AcceptAllFilter</code> is the filter used to
* traverse all the nodes in the tree.
*/
class AcceptAllFilter implements EntityFilter2 {

  /**
   * Kept but never consulted by accept.
   */
  private final StrategyContext context;

  AcceptAllFilter(StrategyContext context) {
    this.context = context;
  }

  /**
  * Accepts every node.
  * @param viewNode the node to test.
  * @return always true.
  */
  public boolean accept(ViewNode viewNode) {
    return true;
  }

}
