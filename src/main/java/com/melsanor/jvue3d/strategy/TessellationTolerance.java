package com.melsanor.jvue3d.strategy;

import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Topology;

import java.awt.Rectangle;

/**
 * Chooses the detail of the nodes with geometry: a shown node wants the polygons of the mesh
 * resolution of the options (or its override), one level less when it covers under the minimum
 * share of the client area, and a multi-resolution mesh is coarsened or refined to that; a node
 * out of the rendering set wants the background share (PMI: its own).
 */
public class TessellationTolerance extends EntityStrategy {

  void apply() {
    StrategyOptions options = getOptions();
    Rectangle client = manager.model.getClientRect(null);
    // An area of 0, when there is no client rect, turns off the coverage step.
    double area = client == null ? 0 : (double)client.width * client.height;
    int resolution = options.getResolutionOverride() > 0 ? options.getResolutionOverride() : options.getMeshResolution();
    NodeTraversal nodes = getViewTree().iterator();
    while (nodes.hasNext()) {
      ViewNode node = nodes.next();
      GeomEntity geometry = node.getGeometry2();
      if (geometry == null) {
        continue;
      }
      int type = node.getEntity().getType();
      if (!node.isVisible()) {
        node.setViewCount(type == 5 || type == 6 ? options.getPmiLowPriority() : options.getLowPriority());
        continue;
      }
      // The level is kept between 1 and the maximum mesh resolution, because it indexes the
      // thresholds at level - 1.
      int level = Math.max(1, Math.min(resolution, StrategyOptions.maxMeshResolution));
      double size = node.getDistanceLimit();
      // size * size is the square the node covers on screen, compared with a share of the client
      // area.
      if (area > 0 && level > 1 && size * size < StrategyOptions.minCoverageRatio * area) {
        level--;
      }
      int wanted = StrategyOptions.resolutionThresholds[level - 1];
      // The level of detail runs the other way: the highest resolution gives 1.
      node.setLodLevel(StrategyOptions.maxMeshResolution + 1 - level);
      node.setViewCount(wanted);
      Topology levels = node.getMeshNode();
      if (levels != null) {
        // The detail asked for never exceeds the edge count of the node's mesh.
        manager.model.scheduleGeometryUpdate(geometry, 0, Math.min(wanted, levels.getEdgeCount()), false);
      }
    }
  }
}
