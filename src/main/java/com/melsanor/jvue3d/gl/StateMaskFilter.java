/*
 * Decides whether a view node passes a compare-state filter. The node with entity ID 0 always
 * passes, while line or face nodes and nodes without a compare state never do. Mode 1 rejects a
 * node that is the second entity of its compare pair, mode 2 one that is the first, and mode 3 one
 * that is second while in state 1. A state-1 node can be promoted to state 2 by walking up its
 * ancestors, and the result passes when the mask is 0 or shares a bit with the state.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.core.CompareState;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.strategy.EntityFilter2;
import com.melsanor.jvue3d.strategy.ViewNode;

/**
 * Filter for VueEntities whose compare states don't match the state mask.
 */
class StateMaskFilter implements EntityFilter2 {
	private final VueModelGLView owner;
	private int mode;
	private int stateMask;

	StateMaskFilter(VueModelGLView owner, int mode, int stateMask) {
		this.owner = owner;
		this.mode = mode;
		this.stateMask = stateMask;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}

	public void setStateMask(int stateMask) {
		this.stateMask = stateMask;
	}

	public boolean accept(ViewNode entity) {
		int entityID = entity.getEntity().getID();
		if (entityID == 0)
			return true;

		if (VueModelGLView.isLineOrFaceOf(owner, entity))
			return false;

		CompareState state = VueModelGLView.getCompareStateOf(owner, entity);
		if (state == null) {
			return false;
		}
		int entityState = state.getState();
		switch (this.mode) {
			case 1:
				if (state.getSecondEntityID() == entityID)
					return false;
				break;
			case 2:
				if (state.getFirstEntityID() == entityID)
					return false;
				break;
			case 3:
				if (entityState == 1
						&& state.getSecondEntityID() == entityID)
					return false;
				break;
			default:
				// accept
				break;
		}

		// an entity in state 1 takes state 2 from a parent in state 2,
		// or from a parent in state 4 whose transform differs from its counterpart
		if (entityState == 1) {
			// parentModel is looked up again from each state-4 ancestor before that
			// ancestor's counterpart lookup.
			VueEntity parent = entity.getEntity().getParent();
			VueModel parentModel = VueModelGLView.getOwnerModelOf(owner, parent);
			// The walk stops at the first ancestor that promotes the state; ancestors with no
			// compare state, or with other states, are passed over up to the root.
			while (parent != null) {
				CompareState parentState = VueModelGLView.getEntityCompareStateOf(owner, parent);
				if (parentState != null) {
					if (parentState.getState() == 2) {
						entityState = 2;
						break;
					} else if (parentState.getState() == 4) {
						// The counterpart is whichever ID of the pair the parent is not. Promotion
						// happens only when the two complete transforms differ, and a counterpart
						// missing from the model leaves the state at 1.
						int oppositeEntityID = (parent.getID() == parentState.getFirstEntityID()) ?
								parentState.getSecondEntityID() : parentState.getFirstEntityID();
						parentModel = VueModelGLView.getOwnerModelOf(owner, parent);
						VueEntity oppositeEntity = parentModel.getEntity(oppositeEntityID);
						if (oppositeEntity != null) {
							if (!parent.getEntityTransform().getCompleteTransform(null)
									.equals(oppositeEntity.getEntityTransform().getCompleteTransform(null))) {
								entityState = 2;
								break;
							}
						}
					}
				}
				parent = parent.getParent();
			}
		}

		// States are used as bit flags: mask 3 accepts states 1 and 2 but not 4, so a state-1 node
		// promoted to 2 passes mask 2 but not mask 1.
		return stateMask == 0
				|| (stateMask & entityState) != 0;
	}

}
