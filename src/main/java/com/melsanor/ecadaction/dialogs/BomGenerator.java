package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The bill of materials of an ECAD design: one row per set of equal values of the attributes
 * chosen, with the quantity and the reference designators. Choosing rows selects and highlights
 * their parts; a double click shows them.
 */
public class BomGenerator extends VueBasicDialog
{
	private final VueBean bean;
	private final String[] attributes;
	private final CTable table = GUIFactory.createTable();
	RowTableModel tableModel;

	/** Generates the bill of materials of the attributes (BomDialog's choice) in a job. */
	public BomGenerator(VueFrame frame, String[] attributes)
	{
		super(frame, "ECAD_GENERATING_BOM", new String[] {"ECAD_CLOSE"}, null, false);
		bean = frame.getActiveVueBean();
		this.attributes = attributes;
		setModal(false);
		table.setSelectionMode(2);
		table.addActionListener(new SelectHighlightedAction(this, table));
		table.addMouseListener(new DoubleClickHandler(this));
		// Generation runs in a job; the table stays empty until setBomData gives it rows.
		bean.getRootJobGroup().add(new GenerateBomJob(this, "GenerateBOM"));
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setPreferredSize(new Dimension(420, 250));
		pane.setViewportView((Component) table);
		setContent(pane);
	}

	protected void buttonPressed(int id)
	{
		close();
	}

	/** The component instances of the design. */
	public Enumeration getEntities()
	{
		return bean.getController().get2DController().getEcadModel().getEntities("Component Instance").elements();
	}

	static VueBean getBean(BomGenerator o)
	{ return o.bean; }

	/** The attributes whose values group the entities: the columns before the quantity. */
	static String[] getEntities(BomGenerator o)
	{ return o.attributes; }

	/** Shows the rows (each the values, the quantity and the reference designators). */
	static void setBomData(BomGenerator o, Object[] rows)
	{
		Vector data = new Vector();
		// A null rows array gives an empty table.
		for (int i = 0; rows != null && i < rows.length; i++)
			data.addElement(rows[i]);
		// Two columns follow the attributes: the quantity, then RefDes. Example: {Value,
		// Footprint} gives Value, Footprint, quantity, RefDes.
		String[] names = new String[o.attributes.length + 2];
		System.arraycopy(o.attributes, 0, names, 0, o.attributes.length);
		names[names.length - 2] = o.getResourceString("ECAD_QUANTITY");
		names[names.length - 1] = "RefDes";
		// A new model replaces the old one on each call.
		o.tableModel = new RowTableModel(o, data, names);
		o.table.setModel(o.tableModel);
		o.table.updateLayout();
	}

	/** Shows the selected parts: the view goes to the range of their extents. */
	static void onRowDoubleClicked(BomGenerator o)
	{
		Vue2DEntity[] chosen = o.bean.getController().get2DController().getSelector().get();
		PAN_CtlRange range = null;
		for (int i = 0; chosen != null && i < chosen.length; i++) {
			PAN_CtlRange e = chosen[i].getExtents();
			// Extents with min.x above max.x are skipped and never widen the range.
			if (e.min.x > e.max.x)
				continue;
			// The range starts from the first extents kept and grows by each later one.
			if (range == null)
				range = new PAN_CtlRange(e);
			else
				range.add(e);
		}
		// With nothing selected, or only skipped extents, the view stays as it is.
		if (range != null)
			o.bean.setViewExtents(range);
	}

	static VueBean getSelectionViewer(BomGenerator o)
	{ return o.bean; }

	static VueBean getDefinitionViewer(BomGenerator o)
	{ return o.bean; }

	static void showMessage(BomGenerator o, String message)
	{
		GUIFactory.createOptionPane().showMessageDialog(o, message, o.getTitle(), 2);
	}
}
