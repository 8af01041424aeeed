package com.melsanor.jvue3d.gl;

import com.melsanor.jvue3d.strategy.EntityFilter2;
import com.melsanor.jvue3d.strategy.ViewNode;

/**
 * Filter for VueEntities whose renderers return the negated isVisible state.
 */
class NegatedStateFilter implements EntityFilter2 {
	private final VueModelGLView owner;

	NegatedStateFilter(VueModelGLView owner) {
		this.owner = owner;
	}

	// true for entirely invisible entities
	public boolean accept(ViewNode entity) {
		// Entities with no renderer are never filtered out.
		EntityRenderer renderer = VueModelGLView.getRendererOf(owner, entity.getEntity());
		if (renderer == null)
			return false;
		int state = EntityRenderer.resolveState(
				renderer.getEntityType(),
				owner.getQuality());
		// Returns true when the renderer reports the entity invisible for the resolved quality
		// state, selection colour and LOD.
		return !renderer.isVisibleFor(state,
				owner.getSelectionColor(),
				entity.getLodIndex()
				);
	}

}
