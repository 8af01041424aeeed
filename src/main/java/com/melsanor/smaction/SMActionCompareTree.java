package com.melsanor.smaction;

import com.melsanor.core.CompareState;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;

/**
 * Model tree of a 3D compare: a second column shows each entity's compare state, and the
 * visibility set on an entity is also set on the entity it is paired with in the other model.
 * Works only when the licence allows compare.
 */
public class SMActionCompareTree extends SMActionBaseModelTree {

    protected Object[] getColumnTitles() {
        // The second column, which holds the compare state, has an empty title.
        return new Object[] { getResourceText("SMVIEW_MODEL_TREE_TITLE"), "" };
    }

    protected TreeRowEntry createEntityNodeData(CMutableTreeNode node, VueEntity entity) {
        return new CompareTreeRowEntry(this, node, entity, getEntityIcon(entity));
    }

    protected void refreshTreeState() {
        // Without the compare licence, the tree state is not refreshed at all.
        if (getProduct().isCompareSupported())
            super.refreshTreeState();
    }

    /** The compare state of the entity, null when it has none. */
    static CompareState getCompareState(SMActionCompareTree tree, VueEntity entity) {
        return entity == null ? null
                : (CompareState) entity.getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_COMPARE_STATE);
    }

    /** The entity of the other model the entity was compared with, null when there is none. */
    static VueEntity getPairedEntity(SMActionCompareTree tree, VueEntity entity) {
        CompareState state = getCompareState(tree, entity);
        if (state == null)
            return null;
        // Picks the other side of the pair. With ids 12 and 40, entity 12 gives 40, and any other
        // id gives 12.
        int id = entity.getID() == state.getFirstEntityID() ? state.getSecondEntityID() : state.getFirstEntityID();
        // Id 0 means the entity has no partner, so no lookup is made.
        return id == 0 ? null : tree.getVue3DController().findEntity(id);
    }
}
