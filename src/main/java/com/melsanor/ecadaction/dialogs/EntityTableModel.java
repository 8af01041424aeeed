/*
 * Read-only, sortable table model over a vector of entities, with columns for owner name, type and
 * one attribute's value, plus an optional leading page-number column. When showPage is set, every
 * column index shifts by one, so the owner and value columns move from 0 and 2 to 1 and 3. Values
 * are formatted through the owner dialog with a per-type label. Sorting rebuilds the entity vector
 * in a given row order.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.ecadaction.BaseTableModel;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.jvue2d.Vue2DEntity;

import java.util.HashMap;
import java.util.Vector;

/**
Table model listing entities with their owner, type and attribute value.
*/
public class EntityTableModel implements CSortableTableModel
{
	/**
	 * The attribute read by the value column; setAttributeName changes it without rebuilding the
	 * rows.
	 */
	private String attributeName = null;
	private Vector entities = null;
	private boolean showPage = false;
	/**
	 * Maps an entity type to the label passed to formatValue; a type missing from the map gives a
	 * null label.
	 */
	private HashMap typeLabels = null;

	private final ContainerDialog owner;
/**
Constructs the table model used to display information about entities and their attributes.

@param	entities	a vector of entities
@param	attributeName	the name of the attribute whose value is shown
@param	typeLabels	a map of entity type to label used when formatting values
@param	showPage	whether a page column is shown first
*/
	public EntityTableModel(ContainerDialog o, Vector entities, String attributeName, HashMap typeLabels, boolean showPage)
	{
		owner = o;
		this.attributeName = attributeName;
		this.entities = entities;
		this.showPage = showPage;
		this.typeLabels = typeLabels;
	}

	public void setAttributeName(String name)
	{
		attributeName = name;
	}

	public Object getValueAt(int row, int col)
	{
		// With no entity vector every cell is empty text, and getRowCount reports 0 in the same
		// case.
		if (entities == null)
		{
			return "";
		}
        Vue2DEntity vue = ((Vue2DEntity)entities.elementAt(row));
        // With showPage, column 0 is the page number as text and the other indexes are
        // decremented, so col 3 becomes 2, the value column.
        if (showPage) {
            if (col==0) {
                return "" + vue.getPageNumber();
            } else {
                col--;
            }
        }

        if (col == 0)
        {
            return vue.getDisplayName();
        }
        else if (col == 1)
        {
            return vue.getType();
        }
        else if (col == 2)
        {
            // A missing attribute value shows as empty text without going through formatValue.
            Object val = vue.getResolvedAttribute(attributeName);
            String label = (String)typeLabels.get(vue.getType());
            if (val == null)
            {
                return "";
            }

            // A control point is shown as its two coordinates, each in parentheses: x=1, y=2 gives
            // (1)(2), which is then formatted like any other value.
            if (val instanceof PAN_CtlPoint) {
                PAN_CtlPoint coordinate = (PAN_CtlPoint)val;
                String text =
                    "(" + coordinate.x + ")" +
                    "(" + coordinate.y + ")";
                return ContainerDialog.formatValue(owner, text, label);
            }

            return ContainerDialog.formatValue(owner, val.toString(), label);
        }
        else
        {
            return "";
        }
    }

    /**
     * Sorting compares the same values that the cells display.
     */
    public Object getComparableValueAt(int row, int col) {
        return getValueAt(row, col);
    }

	public void setValueAt(Object obj, int row, int col)
	{
				// cells are not editable
	}

    /**
     * These index getters follow the same one-column shift as getValueAt.
     */
    public int getOwnerColumn() {
        return (showPage) ? 1 : 0;
    }

    public int getValueColumn() {
        return (showPage) ? 3 : 2;
    }

	public int getColumnCount()
	{
        return (showPage) ? 4 : 3;
	}

	public int getRowCount()
	{
		if(entities == null)
		{
			return 0;
		}
		return entities.size();
	}

	/**
	 * Headers are fixed English strings, and any index past the value column gives null.
	 */
	public String getColumnName(int col)
	{
        if (showPage) {
            if (col == 0) return "Page";
            col--;
        }
        if (col == 0)        return "Owner";
        else if (col == 1)
        {
            return "Type";
        }
        else if (col == 2)
        {
                return "Value";
        }
		return null;
	}

    /**
     * Out-of-range rows give null instead of throwing; the entity vector must not be null here.
     */
    public Vue2DEntity getEntity(int row) {
        if (row >= 0 && row < entities.size()) {
            return (Vue2DEntity)entities.elementAt(row);
        }
        return null;
    }

	/**
	 * Depends on row 0, so an empty entity vector makes this throw.
	 */
	public Class getColumnClass(int c)
	{
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

// Sorting support.

  public boolean sortable(int column)
  {
    return true;
  }

  /**
   * Tries the natural ordering first and falls back to plain string comparison if that throws;
   * both count equal values as in order.
   */
  public boolean compare(Object o1, Object o2)
  {
    try {
      return BaseTableModel.naturalLessOrEqual((String)o1, (String)o2);
    } catch (Exception e) {
      return ((String)o1).compareTo((String)o2) <= 0;
    }
  }

  /**
   * Builds a new vector whose i-th element is the entity at old row indices[i], so {2,0,1} over
   * [A,B,C] gives [C,A,B]. An out-of-range index puts null in that slot, and the old vector is
   * replaced rather than changed.
   */
  public void setOrder(int[] indices) {
    Vector entities = new Vector(indices.length);
    for (int i = 0; i < indices.length; i++) {
      entities.addElement(getEntity(indices[i]));
    }
    this.entities = entities;
  }
}
