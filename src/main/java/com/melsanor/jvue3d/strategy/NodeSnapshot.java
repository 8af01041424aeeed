/*
 * Holds the statistics a ViewNode last added to the ViewTree counters. applyCounts reads them to
 * subtract the old values before adding the current ones, and ViewNode.updateStats then overwrites
 * these fields.
 */
package com.melsanor.jvue3d.strategy;

class NodeSnapshot {

  private final ViewNode node;

  int state;
  int pointCount;
  int geometryCount;
  int levelCount;
  int activeCount;
  int viewCount;

  NodeSnapshot(ViewNode node) {
    this.node = node;
    // With zero counts at the start, the first applyCounts subtracts nothing from the visible
    // slot.
    state = ViewNode.stateVisible;
    pointCount = 0;
    geometryCount = -1;
    levelCount = 0;
    activeCount = 0;
    viewCount = 0;
  }

  int getState() {
    return state;
  }

  int getPointCount() {
    return pointCount;
  }

  int getGeometryCount() {
    return geometryCount;
  }

  int getLevelCount() {
    return levelCount;
  }

  int getActiveCount() {
    return activeCount;
  }

  int getViewCount() {
    return viewCount;
  }

}
