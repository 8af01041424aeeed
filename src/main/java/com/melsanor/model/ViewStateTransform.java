/*
 * View transform that always takes its view state from the peer translator given at construction
 * and always reports itself valid.
 */
package com.melsanor.model;

import com.melsanor.core.Transform;
import com.melsanor.core.ViewState;

class ViewStateTransform extends com.melsanor.graphics.ViewTransform {

  ViewStateTransform(PointTransformer parent, Transform localToGlobal,
                     Transform globalToLocal, PointTransformer peerTranslator) {
    super(localToGlobal, globalToLocal);
    this.parent = parent;
    owner = peerTranslator;
  }

  public ViewState getViewState() {
    return owner.getViewState();
  }

  public boolean isTransformValid() {
    return true;
  }

  private final PointTransformer owner;
  private final PointTransformer parent;

}
