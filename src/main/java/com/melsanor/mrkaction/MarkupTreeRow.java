/*
 * Presents one object of the markup tree, a hyperlink, markup entity or markup, as a five-column
 * table-tree row. It also orders such rows for sorting. The owning tree supplies the labels and
 * icons keyed by entity type, the date format, the active markup, and the current sort column and
 * order, all read through static accessors on that tree. getValueAt builds each cell, and le
 * reuses it for text columns but compares raw numbers for the date and page columns.
 */
package com.melsanor.mrkaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.tree.CTableTreeObject;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.util.Orderable;

import java.lang.reflect.Array;
import java.util.Date;

// Rows of the markup tree.
class MarkupTreeRow implements CTableTreeObject, Orderable
{
    public MarkupTreeRow(MrkActionMarkupTree tree, Object value)
    {
        this.tree = tree;
        m_value = null;
        setValue(value);
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    public Object getValue()
    {
        return m_value;
    }

    /**
     * Columns are 0 name, 1 creator, 2 date, 3 page and 4 layer, matching the count returned by
     * getColumnCount.
     */
    public Object getValueAt(int columnIndex)
    {
        // Based on the column, return the necessary property of the value.
        switch (columnIndex)
        {
        case 0: // Name
        {
            String entityType = MrkActionMarkupTree.getEntityTypeOf(tree, m_value);
            
            if (entityType == null || entityType.length() == 0)
            {
                // An empty or null type falls back to this key, so the label and icon lookups
                // below still find a generic entry.
                entityType = "ENTITIES_UDE"; // if missing entityType then use name of ude
            }
            
            String name = "";
            // The first matching type decides where the name comes from, and an entity's name is
            // cut to its first 30 characters of tooltip text.
            if (m_value instanceof Hyperlink)
            {
                name = ((Hyperlink)m_value).getLinkName();
            }
            else
                if (m_value instanceof MarkupEntity)
                {
                    name = ((MarkupEntity)m_value).getTooltipText(30);  // get first 30 characters of entity
                }
                else
                    if (m_value instanceof Markup)
                    {
                        name = ((Markup)m_value).getName();
                    }

            // Unnamed rows show the label registered for their type, and the empty string is used
            // when no label exists, so this column never returns null.
            if (name == null || name.length() == 0)
            {
                // if there isn't a name, then label the first column with the type;
                // unless that doesn't work
                name = (String)MrkActionMarkupTree.getLabelsByTypeOf(tree).get(entityType);
            }
            if (name == null)
            {
                name = "";
            }

            // With an icon the cell is a two-element array {icon, name}, and le takes element 1
            // when sorting by this column.
            CIcon icon = (CIcon)MrkActionMarkupTree.getIconsByTypeOf(tree).get(entityType);
            
            if (icon != null)
            {
            	return new Object[]{icon, name};
            }
            else
            {
            	return name;
            }
        }
 
        // Columns 1 to 4 have no break, so a value that is not a MarkupEntity falls through every
        // later case and ends at the null return.
        case 1: // Creator
            if (m_value instanceof MarkupEntity)
            {
                String name = ((MarkupEntity)m_value).getAuthorName();

                if (name == null)
                {
                    name = "";
                }

                return name; // early exit
            }

        case 2: // Date
            if (m_value instanceof MarkupEntity)
            {
                MarkupEntity entity = ((MarkupEntity)m_value);
                // The modification date is a long passed to Date, so it is read as milliseconds
                // since the epoch before the tree's formatter turns it into text.
                Date date = new Date(entity.getModificationDate());

                return MrkActionMarkupTree.getDateFormat().format(date); // early exit
            }

        case 3: // Page #
            if (m_value instanceof MarkupEntity)
            {
                MarkupEntity entity = ((MarkupEntity)m_value);
                return Integer.toString(entity.getPage()); // early exit
            }


        case 4: // Layer
            if (m_value instanceof MarkupEntity)
            {
                MarkupEntity entity = ((MarkupEntity)m_value);
                String name = "";
                if (entity.getMarkupLayer() != null)
                {
                    name = entity.getMarkupLayer().getName();
                }
                
                return name; // early exit
            }

            
        }

        return null;
    }
    
    public void setValueAt(Object value, int columnIndex){} // None of the information is editable.

    public boolean isCellEditable(int columnIndex)
    {
        return false;
    }

    public int getColumnCount()
    {
        return 5;
    }

    /**
     * A row is greyed out only for an entity whose layer exists and is hidden or belongs to a
     * hidden markup, while entities without a layer, markups and hyperlinks stay enabled.
     */
    public boolean isRowEnabled()
    {
        boolean enabled = true;
        if (m_value instanceof MarkupEntity)
        {
            MarkupLayer markupLayer = ((MarkupEntity)m_value).getMarkupLayer();
            Markup markup = (markupLayer == null) ? null : markupLayer.getMarkup();
            if (markupLayer != null && (!markupLayer.isVisible() || !markup.isVisible()))
            {
                enabled = false;
            }
        }
        
        return enabled;
    }

    public boolean isRowHighlighted()
    {
        boolean highlighted = false;
        
        // Identity comparison, so only the exact markup object that is active in the tree's bean
        // is highlighted.
        if (m_value instanceof Markup && (Markup)m_value == tree.getMarkupBean().getActiveMarkup())
        {
            highlighted = true;
        }
        
        return highlighted;
    }

    /**
     * Returns whether this row sorts at or before the given row under the tree's current sort
     * column and order. Any other Orderable gives false.
     */
    public boolean le(Orderable orderable)
    {
        if (orderable instanceof MarkupTreeRow)
        {
            MarkupTreeRow row = (MarkupTreeRow)orderable;

            boolean isLessThanOrEqual = false;
            boolean isEqual = false;

            if (MrkActionMarkupTree.getSortColumnOf(tree) == 2)
            {
                // Specialized case for the date, which has to be sorted by number, rather
                // than string representation.
                Object o1 = getValue();
                Object o2 = row.getValue();

                if ((o1 instanceof MarkupEntity) &&
                    (o2 instanceof MarkupEntity))
                {
                    long t1 = ((MarkupEntity)o1).getModificationDate();
                    long t2 = ((MarkupEntity)o2).getModificationDate();

                    if (t1 == t2)
                    {
                        isEqual = true;
                    }

                    isLessThanOrEqual = (t1 <= t2);
                }
            }
            else if (MrkActionMarkupTree.getSortColumnOf(tree) == 3)
            {
                // Specialized case for page number.  This should be a numerical sort.
                Object o1 = getValue();
                Object o2 = row.getValue();

                if ((o1 instanceof MarkupEntity) &&
                    (o2 instanceof MarkupEntity))
                {
                    int t1 = ((MarkupEntity)o1).getPage();
                    int t2 = ((MarkupEntity)o2).getPage();

                    if (t1 == t2)
                    {
                        isEqual = true;
                    }

                    isLessThanOrEqual = (t1 <= t2);
                }              
            }
            else
            {
                // Otherwise, order by the case-insensitive string representation.
                Object obj1 = getValueAt(MrkActionMarkupTree.getSortColumnOf(tree));
                Object obj2 = row.getValueAt(MrkActionMarkupTree.getSortColumnOf(tree));

                // The name column may hold an {icon, name} array, and only the name text is
                // compared.
                if (MrkActionMarkupTree.getSortColumnOf(tree) == 0)
                {
                   if (obj1 instanceof Object[] &&
                       Array.getLength(obj1) > 1)
                   {
                       obj1 = Array.get(obj1, 1);
                   }

                   if (obj2 instanceof Object[] &&
                       Array.getLength(obj2) > 1)
                   {
                       obj2 = Array.get(obj2, 1);
                   }
               }

                // Values that are not both strings, or dates and pages of non-entities, leave both
                // flags false.
                if ((obj1 instanceof String) && (obj2 instanceof String))
                {
                    String value1 = (String)obj1;
                    String value2 = (String)obj2;
                    value1 = value1.toLowerCase();
                    value2 = value2.toLowerCase();

                    if (value1.equals(value2))
                    {
                        isEqual = true;
                    }

                    isLessThanOrEqual = (value1.compareTo(value2) <= 0);
                }
            }

            // Order 1 is ascending and returns a <= b. For example, with dates 5 and 3 it returns
            // false.
            if (MrkActionMarkupTree.getSortOrderOf(tree) == 1)
            {
                return isLessThanOrEqual;
            }
            else
            {
                // Any other order is descending and returns a >= b. With dates 5 and 3,
                // isLessThanOrEqual is false, so it returns true. With equal values both orders
                // return true.
                return (isEqual ? true : !isLessThanOrEqual);
            }
        }
        else
        {
            return false;
        }
    }

    private Object m_value;
    /**
     * The owning tree, read for type labels, icons, sort state and the markup bean.
     */
    private final MrkActionMarkupTree tree;
}
