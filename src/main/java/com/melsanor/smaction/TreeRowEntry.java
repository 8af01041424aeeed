/*
 * Tree-table row bound to one entity, keeping an icon, a visibility flag and the entity in one
 * values array. Visibility is read from the entity's effective attribute on construction and in
 * syncVisibility. An edit to column 0 stores the new flag, writes it as a user attribute on the
 * entity, refreshes the node through the owning tree, and then pushes the same value down through
 * every descendant row.
 */
package com.melsanor.smaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTableTreeObject;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;

class TreeRowEntry implements CTableTreeObject {
    private CMutableTreeNode node;
    private VueEntity entity;
    /**
     * Index 0 is the icon, 1 the visibility Boolean and 2 the entity; getValueAt returns the whole
     * array for any column.
     */
    private Object[] values;
    private final SMActionBaseModelTree tree;

    public TreeRowEntry(final SMActionBaseModelTree tree, final CMutableTreeNode n, final VueEntity entity, final CIcon img) {
        this.tree = tree;
        this.node = n;
        this.entity = entity;
        this.values = new Object[]{img,Boolean.TRUE,this.entity};
        syncVisibility();

    }
    public VueEntity getEntity() {
        return this.entity;
    }
    public CMutableTreeNode getNode() {
        return this.node;
    }
    public boolean syncVisibility() {
        final VueEntity entity = getEntity();
        if (entity == null) {
            return false;
        }
        final VueEntityAttributes a = entity.getEntityAttributes();
        final Boolean visible = (Boolean) a.getEffectiveAttribute(VueEntityAttributes.ATTRIB_VISIBILITY);
        final Boolean oldVisible = (Boolean) this.values[1];
        // A missing visibility attribute counts as visible.
        this.values[1] = visible == null ? Boolean.TRUE : visible;
        // Returns true when the stored flag differs from the previous one, so a caller can tell
        // whether the row needs redrawing.
        return (oldVisible != null && !oldVisible.equals(this.values[1])) ||
               oldVisible != this.values[1];
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(final int column) {
        return this.values;
    }
    public boolean isCellEditable(final int column) {
        return true;
    }
    public boolean isRowEnabled() {
        return true;
    }
    public boolean isRowHighlighted() {
        return false;
    }
    public void setValueAt(final Object value, final int column) {
        applyValue(value, column, true);
    }
    public void applyValue(Object value, int column, boolean updateEntity) {
        applyValueAll(value,column,updateEntity, true);
    }

    public void applyValueAll(Object value, int column, boolean updateEntity,
            boolean allChilds) {
        if (column != 0) {
            return;
        }
        boolean isUpdated = false;
        // The constructor and syncVisibility keep values[1] a Boolean. A value equal to the
        // current flag, or one that is not a Boolean, leaves this row unchanged and skips the
        // refresh.
        if (!((Boolean) this.values[1]).equals(value)) {
            if (value instanceof Boolean) {
                this.values[1] = (Boolean) value;
                isUpdated = true;
                if (updateEntity) {
                    setEntityAttribute(this.entity, VueEntityAttributes.ATTRIB_VISIBILITY,
                                          (Boolean) value);
                }
            }
        }
        if (isUpdated) {
            this.tree.refreshNode(getNode());
        }
        // Children are visited even when this row did not change, so a subtree whose root already
        // matches still gets its descendants aligned.
        if (allChilds) {
            applyToChildren(getNode(),value,column,updateEntity);
        }
        return;
    }
    protected TreeRowEntry rowOf(CMutableTreeNode n) {
        return ((TreeRowEntry) n.getUserObject());
    }
    /**
     * Sets a user attribute on the entity when its value changes.
     */
    protected void setEntityAttribute(VueEntity entity, Object attribName,
            Object attribValue) {
        if (entity == null) {
            return;
        }
        final VueEntityAttributes a = entity.getEntityAttributes();
        final Object changed = a.getUserAttribute(attribName);
        // Writes only when the value differs from the current user attribute, treating two nulls
        // as equal, so a null value does replace a non-null one.
        if ((attribValue == null && changed != null) || (attribValue != null && !attribValue.equals(changed))) {
            a.setUserAttribute(attribName, attribValue);
        }
    }
    public void applyToChildren(CMutableTreeNode node, Object value,
            int column, boolean updateEntity) {
        for (int i = 0; i < node.getChildCount(); i++) {
            // Each child's applyValue passes allChilds as true, so the value recurses through the
            // whole subtree. Overrides in subclasses such as CompareTreeRowEntry take effect at
            // every level.
            rowOf(node.getChildNodeAt(i)).applyValue(value, column, updateEntity);
        }
    }
    public boolean isVisible() {
        return ((Boolean) this.values[1]).booleanValue();
    }
}
