/*
 * Tree row for a comparison view that adds a read-only second column holding an icon for the
 * entity's comparison state. Visibility edits in column 0 go through the base row. Every attribute
 * that row writes is copied to the entity paired with this one, so both sides of the comparison
 * stay in step.
 */
package com.melsanor.smaction;

import com.melsanor.core.CompareState;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueEntity;

class CompareTreeRowEntry extends TreeRowEntry {
    private Object value;
    private final SMActionCompareTree tree2;

    public CompareTreeRowEntry(final SMActionCompareTree tree, final CMutableTreeNode n, final VueEntity entity,
    final CIcon img) {
        super(tree, n, entity, img);
        this.tree2 = tree;
        this.value = null;
        // The icon is worked out once here; a later change of compare state does not update this
        // row.
        final CIcon flag = stateIcon(entity);
        this.value = flag;
    }
    /**
     * Maps the compare state to a resource icon: 2 gives the moved icon, 4 modified, 8 added and
     * 16 removed. A null state or any other value falls back to the unchanged icon.
     */
    private CIcon stateIcon(VueEntity entity) {
        final CompareState cs = SMActionCompareTree.getCompareState(tree2,entity);
        if (cs != null) {
            switch (cs.getState()) {

                case 2:
                    return this.tree2.getResourceIcon("COMP3D_ENTITY_MOVED");
                case 4:
                    return this.tree2.getResourceIcon("COMP3D_ENTITY_MODIFIED");
                case 8:
                    return this.tree2.getResourceIcon("COMP3D_ENTITY_ADDED");
                case 16:
                    return this.tree2.getResourceIcon("COMP3D_ENTITY_REMOVED");
            }
        }
        return this.tree2.getResourceIcon("COMP3D_ENTITY_UNCHANGED");
    }
    public int getColumnCount() {
        return 2;
    }
    public Object getValueAt(final int column) {
        switch (column) {
            case 1:
                return this.value;
        }
        // Column 0 and any column other than 1 are answered by the base row.
        return super.getValueAt(column);
    }

    public boolean isCellEditable(final int column) {
        switch (column) {
            case 1:
                return false;
        }
        return super.isCellEditable(column);
    }
    public void setValueAt(Object value, int column) {
        applyValue(value, column, true);
    }
    public void applyValue(Object value, int column, boolean updateEntity) {
        applyValueAll(value,column,updateEntity, true);
    }
    public void applyValueAll(Object value, int column, boolean updateEntity,
            boolean allChilds) {
        // Only column 0 is handled; writes to column 1 or any other column are dropped.
        switch (column) {
            case 0:
                super.applyValueAll(value,column,updateEntity, allChilds);
                return;
        }
    }
    /**
     * Sets the user attribute on the entity and on its paired entity.
     */
    protected void setEntityAttribute(VueEntity entity, Object attribName,
            Object attribValue) {
        if (entity == null) {
            return;
        }
        super.setEntityAttribute(entity, attribName, attribValue);
        // With no paired entity, only the given entity is updated.
        final VueEntity pairEntity = SMActionCompareTree.getPairedEntity(tree2,entity);
        if (pairEntity != null) {
            super.setEntityAttribute(pairEntity,attribName,attribValue);
        }
    }
}
