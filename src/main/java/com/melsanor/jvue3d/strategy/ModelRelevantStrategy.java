package com.melsanor.jvue3d.strategy;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.common.AbstractVueModel;

import java.awt.Rectangle;

/**
 * Sets the rendering set: shown entities whose box reaches into the client area are in it (their
 * polygon: the client points of the box corners), hidden entities are hidden, the others out of
 * it. A node's distance limit becomes the size in pixels its box covers (the tree's limit while
 * there is no view).
 */
public class ModelRelevantStrategy extends EntityStrategy {

  void apply() {
    ViewTree tree = getViewTree();
    AbstractVueModel model = manager.model;
    Rectangle client = model.getClientRect(null);
    // Without a client area or view extents no box is projected, so shown nodes stay visible with
    // the tree's limit.
    boolean view = client != null && model.getViewExtents(null) != null;
    NodeTraversal nodes = tree.iterator();
    while (nodes.hasNext()) {
      ViewNode node = nodes.next();
      VueEntity entity = node.getEntity();
      int state = isShown(node) ? ViewNode.stateVisible : ViewNode.stateHidden;
      double size = tree.getDistanceLimit();
      // Hidden nodes skip the box and keep the tree's limit.
      PAN_CtlRange box = view && state == ViewNode.stateVisible ? entity.getEntityInfo().getBoundingBox(null) : null;
      PAN_CtlPolygon outline = box == null ? null : Vue3DUtil.getPolygon(box, null);
      PAN_CtlRange covered = null;
      HMatrix transform = entity.getEntityTransform().getCompleteTransform(null);
      for (int i = 0; outline != null && i < outline.npoints; i++) {
        PAN_CtlPoint p = model.worldToClient(transform.transform(outline.points[i], null), outline.points[i]);
        // One corner that cannot be mapped drops the whole outline, so the node stays visible with
        // the tree's limit.
        if (p == null) {
          outline = null;
          covered = null;
        } else {
          covered = covered == null ? new PAN_CtlRange(p, p) : covered.add(p);
        }
      }
      if (covered != null) {
        // The larger side counts: a box covering 120x40 pixels gets 120.
        size = Math.max(covered.width(), covered.height());
        // The strict comparisons keep a box that just touches the client edge in the rendering
        // set.
        if (covered.max.x < client.x || covered.min.x > client.x + client.width
            || covered.max.y < client.y || covered.min.y > client.y + client.height) {
          state = ViewNode.stateNone;
        }
      }
      place(node, state, size);
      // Only active nodes take the outline; others keep their earlier polygon.
      if (node.isActive()) {
        node.setPolygon(outline);
      }
    }
  }
}
