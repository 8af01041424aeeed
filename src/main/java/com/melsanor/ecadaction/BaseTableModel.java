package com.melsanor.ecadaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.util.Messages;

import java.util.Vector;

/**
 * A wrapper for an combinations of 2D instances and their attribute values.
 *
 */
public class BaseTableModel implements CSortableTableModel {

	/** Vector of entities */
	protected Vector entities = null;

    /** The headers. */
    private String[] headers = null;

	/** The attribute name. */
	private String[] attributeNames = null;

	/** The attribute suffixes. */
	private String[] suffixes = null;

	/** Return boolean attribute as text */
	private boolean booleanAsText = true;

	/** Get the value for the page number */
	private String pageNumberAttribute = null;

	/** Constructor */
	public BaseTableModel() {
	}

	/** Constructor */
	public BaseTableModel(Vector definitions, Vector entities) {
		// definitions must be non-null. The entities vector is kept by reference, not copied.
		load(definitions, entities);
	}

	/**
	 * Set column headers, attribute names, and suffixes for the columns
	 */
	public void setColumns(String[] headers, String[] attributeNames, String[] suffixes) {
		// The arrays are stored as given and indexed by column, so each should be at least as long
		// as attributeNames, which fixes the column count.
		this.headers = headers;
		this.attributeNames = attributeNames;
		this.suffixes = suffixes;
	}

	/** Return boolean attribute as text */
	public void setBooleanAsText(boolean a) {
		this.booleanAsText = a;
	}

	/** Load the columns from the given attribute definitions and keep the given entities. */
	public void load(Vector definitions, Vector entities) {
		int count = definitions.size();
		this.headers = new String[count];
		this.attributeNames = new String[count];
		// All three arrays take the definition count. A suffix entry stays null where the
		// definition has none, and the getters read that as no suffix.
		this.suffixes = new String[count];

		for (int i = 0; i < count; i++) {
			Vue2DEntityDefinitionAttribute defn = (Vue2DEntityDefinitionAttribute)definitions.elementAt(i);
			String name = defn.getName();
			this.headers[i] = name;
			// After load, the header and the attribute name of a column are the same string.
			this.attributeNames[i] = name;

			if (defn.hasSuffix()) {
				this.suffixes[i] = defn.getSuffix();
			}
		}

		// Kept by reference. setOrder later replaces it with a new vector instead of reordering
		// this one.
		this.entities = entities;
	}

	/** Set the attribute name whose column shows the page number */
	public void setPageNumberAttribute(String s) {
		pageNumberAttribute = s;
	}

    /** Set column headers */
    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

	/** Set column attribute names */
	public void setAttributeNames(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}

	/** Set column suffixes */
	public void setSuffixes(String[] suffixes) {
		this.suffixes = suffixes;
	}

	/** Get column suffixes */
	public String [] getSuffixes() {
		return this.suffixes;
	}

	/** Set vector of entities */
	public void setEntities(Vector entities) {
		this.entities = entities;
	}

	/** Get vector of entities */
	public Vector getEntities() {
		return this.entities;
	}

	/**
	 * This fill will [attempt to] fetch all of the values of a vector of instances given the
	 * specified attribute names. The vector's ordering matches the ordering for those in "instances vectors"
	 */
	public Object getValueAt(int row, int col) {

		// Without attribute names or entities, every cell is the empty string.
		if (this.attributeNames == null || this.entities == null) return "";

		try {
			Object value = null;
			// The page-number column reads getPageNumber instead of doing an attribute lookup.
			if (this.pageNumberAttribute != null && this.attributeNames[col].equals(this.pageNumberAttribute)) {
				value = new Integer(((Vue2DEntity)this.entities.elementAt(row)).getPageNumber());
			} else {
				value = ((Vue2DEntity)this.entities.elementAt(row)).getResolvedAttribute(this.attributeNames[col]);
			}
			if (value == null) return "";

			// Boolean as text
			if (value instanceof Boolean && this.booleanAsText) {
				// With booleanAsText off, a Boolean falls through and is returned unchanged by the
				// non-Number check below.
				return value.toString();
			}

			// PAN_CtlPoint 
			if (value instanceof PAN_CtlPoint) {
				PAN_CtlPoint pt = (PAN_CtlPoint)value;
				// A control point shows as "(x)(y)", followed by a space and the suffix when the
				// column has one.
				return (this.suffixes[col] == null) 
					? "(" + pt.x + ")" + "(" + pt.y + ")" 
					: "(" + pt.x + ")" + "(" + pt.y + ") " + this.suffixes[col];
			}

			// Strings and other non-numeric values come back as they are, without a suffix.
			if (!(value instanceof Number)) return value;
			
			// Every Number leaves as a String; for example, 5 with suffix "mm" gives "5 mm".
			String	valueStr = value.toString();

			// Append suffix
			return (this.suffixes[col] == null) ? valueStr : valueStr + " " + this.suffixes[col];

		} catch (Throwable tro) {
			// Any failure, such as a row or column out of range, is logged and the cell shows "".
			Messages.debugMsg("Exception while getting entity attribute.", tro);
		}
        return "";
	}

	/**
 	 * Get a value for that is easily compared.
	 */
	public Object getComparableValueAt(int row, int col) {
		// Unlike getValueAt, this keeps numbers unformatted and without a suffix, so compare can
		// order them numerically.
		if (this.attributeNames == null || this.entities == null) return "";

		try {
			Object value = null;
			if (this.pageNumberAttribute != null && this.attributeNames[col].equals(this.pageNumberAttribute)) {
				value = new Integer(((Vue2DEntity)this.entities.elementAt(row)).getPageNumber());
			} else {
				value = ((Vue2DEntity)this.entities.elementAt(row)).getResolvedAttribute(this.attributeNames[col]);
			}
			// null, not "", so that compare puts the missing value first.
			if (value == null) return null;

			// Boolean as text
			if (value instanceof Boolean && this.booleanAsText) {
				return value.toString();
			}

			if (!(value instanceof PAN_CtlPoint)) return value;
			PAN_CtlPoint pt = (PAN_CtlPoint)value;
			// The suffix is left off so that points compare on their coordinates alone.
			return "(" + pt.x + ")" + "(" + pt.y + ")";
		} catch (Throwable tro) {
			Messages.debugMsg("Exception while getting entity attribute.", tro);
		}
        return "";
	}

	/**
	 * Not editable.
	 */
	public void setValueAt(Object value, int row, int col) {
		return;
	}

	/**
	 * The column count
	 */
	public int getColumnCount() {
		// With no attribute names, one column is reported and its cells are "".
		if (this.attributeNames == null) return 1;
		return this.attributeNames.length;
	}

	/**
	 * The row count.
	 */
	public int getRowCount() {
		if (this.entities == null) return 0;
		return this.entities.size();
	}

    /** Get column headers */
	public String[] getHeaders() {
		// Returns a copy, or null when headers are missing or empty.
		if (this.headers == null || this.headers.length <= 0) return null;
		String[] h2 = new String[this.headers.length];
		for (int i=0; i < this.headers.length; i++) {
				h2[i] = this.headers[i];
		}
		return h2;
	}

    /** Get column attribute names */
	public String[] getAttributeNames() {
		if (this.attributeNames == null || this.attributeNames.length <= 0) return null;
		String[] h2 = new String[this.attributeNames.length];
		for (int i=0; i < this.attributeNames.length; i++) {
				h2[i] = this.attributeNames[i];
		}
		return h2;
	}

	/** The name for a column. */
	public String getColumnName(int col) {
		if (this.headers == null || this.attributeNames == null) return "";
		// The name comes from attributeNames; after load it equals the header.
		return this.attributeNames[col];
	}

	/** The class for the column. */
	public Class getColumnClass(int i) {
		// The class is taken from row 0. Numbers are formatted as strings and an empty table
		// yields "", so most columns report String.
		return this.getValueAt(0, i).getClass();
	}

	/** The entries for this table cannot be edited. */
    public boolean isCellEditable(int row, int col) {
		return false;
	}

	/** Get an entity at an entry in this model */
	public Vue2DEntity getEntity(int i) {
		// A negative index gives null; an index past the end throws
		// ArrayIndexOutOfBoundsException.
		if (this.entities == null || i < 0) return null;
		return (Vue2DEntity)entities.elementAt(i);
	}

	/** return the index of an entity */
	public int indexOfEntity(Vue2DEntity entity) {
		// entities must be set. An entity not in the model gives -1.
		return this.entities.indexOf(entity);
	}

	/** Clear the model */
	public void reset() {
		// After reset the model has 0 rows, 1 column and empty cells.
		this.entities = null;
		this.headers = null;
		this.attributeNames = null;
		this.suffixes = null;
	}

	//************************************************************//
	//            CSortableTableModel Implementation
    //************************************************************//

    /**
    * Compares two table values so that for any two values x and y, compare(x, y)==true
    * implies that x is considered to be less than or equal to y by the underlying sort
    * mechanism. Strings are compared naturally (digit runs by numeric value),
    * numbers by their double value.
    * When comparing two objects allow for one to be null
    * @param value1 the first value to compare
    * @param value2 the second value to compare
    * @return true if the first parameter is less than or equal to the second parameter
    */
    public boolean compare(Object value1, Object value2) {

		// Allows null
		if (value1 == null) return true;
		// A null value1 is already less-or-equal. A null value2 against a non-null value1 is
		// greater, so nulls sort first.
		if (value2 == null) return false;

		if (value1 instanceof String && value2 instanceof String) {

			// Default to string compare if anything goes wrong
			try {
				// A digit run beyond the int range, such as in "N99999999999", makes parsing
				// throw, and the plain compareTo below decides instead.
				return naturalLessOrEqual((String)value1, (String)value2);
			} catch (Exception ex) {
				Messages.debugMsg("Exception using the special string-number comparison, using the string comparison.");
				return ((String)value1).compareTo((String)value2) <= 0;
			}
		}
		if (value1 instanceof java.lang.Number && value2 instanceof java.lang.Number) {
			// Mixed number types compare by double value, for example Integer 2 against Double
			// 2.5.
			return ((Number)value1).doubleValue() <= ((Number)value2).doubleValue();
		}
		// Any other pairing, such as a String against a Number, counts as less-or-equal, so such
		// pairs get no defined order.
		return true;
	}

	/**  Indicates that this column is sortable, in this case all are */
    public boolean sortable(int col) {
        return true;
    }

    /** Sets the order in which values should be displayed. The order is defined
     * in int[] order which contains the index of the object in the current vector
     * that should be displayed in the ith position.
     */
    public void setOrder(int[] order) {
		// order indexes the current vector. A repeated index duplicates a row, a negative one
		// inserts null, and one past the end throws.
		final Vector v2 = new Vector(order.length);
		for (int i=0; i < order.length; i++) {
			v2.addElement(this.getEntity(order[i]));
		}
		this.setEntities(v2);
	}

    //***********************************************************************************//
    //                   A Natural String Comparison
    //***********************************************************************************//

    /** Natural string comparison: runs of digits are compared by their numeric value,
     *  other characters one by one. Returns true if s1 is less than or equal to s2.
     *  An empty or null s1 is always less or equal.
    */
	public static boolean naturalLessOrEqual( String s1, String s2) {
		// An empty or null s1 is less-or-equal even to an empty s2; otherwise an empty s2 makes s1
		// greater.
		if (s1 == null || s1.length() == 0) return true;
		if (s2 == null || s2.length() == 0) return false;
		boolean lessThan = true;
		boolean firstLessThan = true;
		int p1 = 0, first1 = 0;
		int p2 = 0, first2 = 0;
		final int len1 = s1.length();
		final int len2 = s2.length();
		while (p1 < len1 && p2 < len2) {
			final char c1 = s1.charAt(p1);
			final char c2 = s2.charAt(p2);
			// Digit runs compare by value, so "R9" sorts before "R10", where compareTo would put
			// "R10" first.
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				first1 = p1;
				p1 = endOfDigits(s1, p1+1);
				first2 = p2;
				p2 = endOfDigits(s2, p2+1);
				final int val1 = parseNumber(s1, first1, p1);
				final int val2 = parseNumber(s2, first2, p2);
				if (val1 != val2) {
					lessThan = (val1 < val2);
					firstLessThan = false;
					break;
				}
				// Equal values continue past both runs, so "A007" and "A7" count as equal up to
				// here.
				continue;
			}
			if (c1 != c2) {
				lessThan = (c1 < c2);
				firstLessThan = false;
				break;
			}
			p1++;
			p2++;
		}
		// No difference found: the shorter string comes first
		if (firstLessThan)
			lessThan = len1 <= len2;
		// With no difference found, the length decides: "A007" against "A7" gives 4 <= 2, which is
		// false.
		return lessThan;
	}

	/**
	 * Returns the index of the first non-digit at or after pos, or the length if the run reaches
	 * the end.
	 */
	private static int endOfDigits( String s, int pos) {
		final int len = s.length();
		while (pos < len) {
			final char c = s.charAt(pos);
			if (!Character.isDigit(c)) break;
			pos++;
		}
		return pos;
	}

	/**
	 * last is exclusive, matching substring.
	 */
	private static int parseNumber( String s, int first, int last) {
		return Integer.parseInt(s.substring(first, last));
	}
}
