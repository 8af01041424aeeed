package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * The layers of a layer manager as a matrix: one row per PLMATRIXROW value, one column per
 * PLMATRIXCOLUMN value, each cell the layers of that row and column, column 0 the whole row. A
 * change goes to the page in a job; a change made before that job ran is sent first.
 */
public class PinMatrixDialog extends VueBasicDialog
{
	private final LayerDialog layers;
	private final CTable table = GUIFactory.createTable();
	private final Object[] boxes;
	private final PinMatrixTableModel model;
	/** The model's layers are being changed. */
	private boolean edited;
	/** A change waits for its job. */
	private boolean queued;

	public PinMatrixDialog(LayerDialog layers)
	{
		super(layers.getFrame(), "ECAD_LAYER_MATRIX", new String[] {"ECAD_CLOSE"}, null, false);
		this.layers = layers;
		// layerModelOf reads this.layers, so the field must be set before this line.
		Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(layerModelOf(this));
		Vector rows = new Vector();
		Vector columns = new Vector();
		// Column 0 is the whole-row column, titled from ECAD_LAYERS. The attribute columns found
		// below start at index 1 and are checked against it too.
		columns.addElement(getResourceString("ECAD_LAYERS"));
		for (int i = 0; i < entities.length; i++) {
			Object row = entities[i].getAttribute("PLMATRIXROW");
			Object column = entities[i].getAttribute("PLMATRIXCOLUMN");
			if (row != null && !rows.contains(row))
				rows.addElement(row);
			if (column != null && !columns.contains(column))
				columns.addElement(column);
		}
		// There is one tri-state header box per column, column 0 included. Column values must be
		// Strings, or the casts here and the String[] toArray below throw.
		boxes = new Object[columns.size()];
		for (int i = 0; i < boxes.length; i++) {
			CTriStateCheckBox box = GUIFactory.createTriStateCheckBox();
			box.setText((String) columns.elementAt(i));
			boxes[i] = box;
		}
		model = new PinMatrixTableModel(this, (String[]) rows.toArray(new String[rows.size()]),
				(String[]) columns.toArray(new String[columns.size()]));
		model.updateAllColumns();
		table.setModel(model);
		table.setColumnTitles(boxes);
		table.setHeaderAutoCheck(true);
		table.addActionListener(this);
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setPreferredSize(new Dimension(360, 150));
		pane.setViewportView((Component) table);
		setContent(pane);
	}

	/** A cell was set: its change goes to the page in a job. */
	public void dialogAction(ActionEvent e)
	{
		// Only a table action after beginEdit counts. Clearing edited makes one edit queue one
		// job.
		if (e.getSource() != table || !edited)
			return;
		edited = false;
		// queued is set under the lock runPending uses, and before the job is added, so the job
		// sees it.
		synchronized (this) {
			queued = true;
		}
		getVueBean().getRootJobGroup().add(new RunPendingJob(this, "SetLayers"));
		LayerDialog.updateTable(layers);
	}

	protected void buttonPressed(int id)
	{
		close();
	}

	static LayerTableModel layerModelOf(PinMatrixDialog o)
	{ return (LayerTableModel) LayerDialog.getLayerTable(o.layers).getTableModel(); }

	static void beginEdit(PinMatrixDialog o)
	{ o.edited = true; }

	static boolean isPending(PinMatrixDialog o)
	{
		synchronized (o) {
			return o.queued;
		}
	}

	/** Sends the layers' states to the page when a change waits. */
	static void runPending(PinMatrixDialog o)
	{
		synchronized (o) {
			// When edits come fast, several jobs can be queued. Only the first one finding queued
			// set sends the states.
			if (!o.queued)
				return;
			o.queued = false;
		}
		LayerDialog.updateVisibility(o.layers);
	}

	static Object[] columnBoxes(PinMatrixDialog o)
	{ return o.boxes; }
}
