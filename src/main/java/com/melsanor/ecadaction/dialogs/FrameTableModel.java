package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.gui.CTableModel;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/****************************************************************************
 *
 *	This class is used as a table model by the table that displays the
 *	frames with a status flag and their names.
 *
 ****************************************************************************/

class FrameTableModel implements CTableModel
{
	/**
	 * Titles for the status and name columns, in that order.
	 */
	String[] columnNames;
	private final Vector rows;
	private final CrossProbeSelectDialog owner;

	public FrameTableModel(CrossProbeSelectDialog owner, VueFrame[] vueFrames)
	{
		this.owner = owner;
		columnNames = new String[2];
		columnNames[0] = Resources.loadDialogString("STATUS");
		columnNames[1] = Resources.loadDialogString("NAME");
		rows = new Vector();

		// create a vector for each row identifying the frame with a boolean,
		// and store it in the rows vector.
		for (int i = 0; i < vueFrames.length; i++) {
			// Each row is [status, display name], and every frame starts with its status set to
			// TRUE.
			Vector row = new Vector();
            row.addElement(Boolean.TRUE);
			VueBean bean = vueFrames[i].getActiveVueBean();
            DocID docID = bean.getDocID();
            // Frames with a DMS document ID show the document name. All others, including those
            // with a null DocID, show the formatted file name.
            if (docID != null && docID.isDMS()) {
                row.addElement(bean.getFileInfo().getDocName());
            } else {
                row.addElement(owner.normalizeUploadUrl(vueFrames[i].getActiveVueBean().getFile()));
            }
			rows.addElement(row);
		}
	}

	public int getColumnCount()
	{ return columnNames.length; }
	public int getRowCount()
	{ return rows.size(); }
	public String getColumnName(int col)
	{ return columnNames[col]; }
	public Object getValueAt(int row, int col)
	{ return ((Vector)rows.elementAt(row)).elementAt(col); }

	public String getRowName(int row)
	{
		Vector vec = (Vector) rows.elementAt(row);
		if (vec.size() > 2) {
			return (String) vec.elementAt(2);
		} else {
			return (String) vec.elementAt(1);
		}
	}
	/**
	 * The class is read from row 0, so this needs at least one frame.
	 */
	public Class getColumnClass(int c)
	{ return getValueAt(0, c).getClass(); }
	public boolean isCellEditable(int row, int col)
	// only the boolean column 0 is editable.
	{ return ((col < 1) ? true : false); }
	public void setValueAt(Object value, int row, int col)
	{ ((Vector)rows.elementAt(row)).setElementAt(value, col); }

	/**
	 * Returns the model's own row vector, not a copy, so changes made through it show in the
	 * table.
	 */
	static Vector getRows(FrameTableModel model)
	{ return model.rows; }
}
