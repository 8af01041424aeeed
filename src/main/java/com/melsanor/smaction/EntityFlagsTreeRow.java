package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;

/**
 * Table row for an entity with three flag columns: 1 section, 2 user transform, 3 transparency.
 * Column 0 is left to the superclass.
 */
class EntityFlagsTreeRow extends TreeRowEntry
{
    private Boolean sectionEnabled;
    private Boolean transformEnabled;
    private Boolean transparencyEnabled;

    private final SMActionModelTree tree3;

    public EntityFlagsTreeRow(
        SMActionModelTree propertiesTree,
        CMutableTreeNode treeNode,
        VueEntity entity,
        CIcon icon)
    {
        super(propertiesTree, treeNode, entity, icon);
        tree3 = propertiesTree;

        // Set initial values for the row
        sectionEnabled = Boolean.FALSE;
        transformEnabled = Boolean.FALSE;
        transparencyEnabled = Boolean.FALSE;

        // The result is ignored here; the call only fills the flags from the entity's current
        // state.
        syncVisibility();
    }

    /**
     * Recomputes the three flags from the entity and returns true if visibility or any flag
     * changed. Without an entity it reports true and leaves the flags as they are.
     */
    public boolean syncVisibility()
    {
        boolean changed = super.syncVisibility();

        VueEntity e = getEntity();
        if (e == null)
            return true;

        VueEntityAttributes ea = e.getEntityAttributes();

        // Update the flags
        Boolean newSection = Boolean.FALSE;
        // figure out the newSection boolean
        if (ea.getUserAttribute(VueEntityAttributes.ATTRIB_SECTION) != null)
            newSection = Boolean.TRUE;

        // set the newSection boolean
        Boolean oldSection = sectionEnabled;
        sectionEnabled = newSection;
        // Once changed is true, later flags are still updated but no longer compared.
        if (!changed && oldSection != null)
            changed = !oldSection.equals(newSection);

        // A transform counts only when it is present and not identity, so an identity matrix
        // leaves the flag FALSE.
        HMatrix tr = e.getEntityTransform().getUserTransform(null);
        Boolean newTransform = Boolean.FALSE;
        // figure out the newTransform boolean
        if ((tr != null) && !tr.isIdentity())
            newTransform = Boolean.TRUE;
        // set the newTransform boolean
        Boolean oldTransform = transformEnabled;
        transformEnabled = newTransform;
        if (!changed && oldTransform != null)
            changed = !oldTransform.equals(newTransform);

        Double transparencyValue = (Double) ea.getEffectiveAttribute(
            VueEntityAttributes.ATTRIB_TRANSPARENCY);
        Boolean newTransparency = Boolean.FALSE;
        // figure out the newTransparency boolean
        if (transparencyValue != null && transparencyValue.doubleValue() != 1.0)
            newTransparency = Boolean.TRUE;

        // set the newTransparency boolean
        Boolean oldTransparency = transparencyEnabled;
        transparencyEnabled = newTransparency;
        if (!changed && oldTransparency != null)
            changed = !oldTransparency.equals(newTransparency);

        return changed;
    }

    /**
     * Gets the value for the given <i>column</i> of this row.
     *
     * @param column index of the column whose value is to be returned
     */
    public Object getValueAt(int column)
    {
        switch (column)
        {
            case 1:
                return sectionEnabled;
            case 2:
                return transformEnabled;
            case 3:
                return transparencyEnabled;
        }
        return super.getValueAt(column);
    }

    /**
     * Sets the value for the given <i>column</i> of this row.
     *
     * @param value the desired value
     * @param column index of the column whose value is to be set
     */
    public void setValueAt(Object value, int column)
    {
        applyValue(value, column, true);
    }

    /**
     * Same as applyValueAll, always passing the change on to children.
     */
    public void applyValue(Object value, int cellNumber, boolean updateAll)
    {
        applyValueAll(value, cellNumber, updateAll, true);
    }

    /**
     * Only a change to FALSE with updateAll set clears the entity state: sectioning, user
     * transform, or transparency reset to 1.0. Setting TRUE only changes the flag.
     */
    public void applyValueAll(Object value, int cellNumber, boolean updateAll, boolean applyToKids)
    {
        CMutableTreeNode node = getNode();

        switch (cellNumber)
        {
            case 1:
                // value is cast to Boolean, so callers must pass a Boolean for columns 1 to 3.
                if (!sectionEnabled.equals(value))
                {
                    sectionEnabled = (Boolean) value;
                    tree3.refreshNode(node);
                    if(updateAll && !sectionEnabled )
                    	tree3.getVue3DController().getSectioning().clearSectioning(new VueEntity[]{getEntity()});
                }
                break;
            case 2:
                if (!transformEnabled.equals(value))
                {
                    transformEnabled = (Boolean) value;
                    tree3.refreshNode(node);
                    if(updateAll && !transformEnabled )
                    	getEntity().getEntityTransform().setUserTransform(null);
                }
                break;
            case 3:
                if (!transparencyEnabled.equals(value))
                {
                    transparencyEnabled = (Boolean) value;
                    tree3.refreshNode(node);
                    if (updateAll && !transparencyEnabled)
                    	getEntity().getEntityAttributes().setUserAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY, new Double(1.0));

                    // Only transparency is passed to child rows; section and transform stay on
                    // this entity.
                    if (applyToKids)
                    	applyToChildren(node, value, cellNumber, updateAll);
                }
                break;
            default:
            	super.applyValueAll(value, cellNumber, updateAll, applyToKids);
        }
    }

	/**
     * Returns true if the cell is editable, false otherwise.
     * @param col index of the column to test
     */
    public boolean isCellEditable(int col)
    {
        switch (col)
        {
            case 0:
                return true;
            case 1:
                return sectionEnabled.booleanValue();
            case 2:
                return transformEnabled.booleanValue();
            case 3:
                return transparencyEnabled.booleanValue();
        }
        return false;
    }

    /**
     * Returns the number of columns in this row.
     */
    public int getColumnCount()
    {
        // first column is node name, thus +1
        return (3 + 1);
    }
}
