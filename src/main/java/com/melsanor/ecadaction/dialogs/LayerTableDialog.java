package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A table of layers with their visibility and printability; a click on the check box of either
 * column header sets that column for every layer.
 */
public class LayerTableDialog extends VueBasicDialog
{
	private final PAN_LAYER[] layers;
	/** Column-major: visible, printable (Boolean), name per layer. */
	private final Object[][] data;
	/** Titles of the two check columns: {Boolean all set, label}. */
	private final Object[] columnStates;
	private final String nameTitle;
	private final CTable table = GUIFactory.createTable();

	public LayerTableDialog(VueFrame frame, PAN_LAYER[] layers)
	{
		super(frame, "ECAD_LAYERS", false);
		this.layers = layers;
		// The array is indexed data[column][row]: 0 visible, 1 printable, 2 name.
		data = new Object[3][layers.length];
		for (int i = 0; i < layers.length; i++) {
			data[0][i] = Boolean.valueOf(layers[i].getState() == 1);
			data[1][i] = Boolean.valueOf(layers[i].isPrintable());
			data[2][i] = layers[i].getName();
		}
		String[] names = {getResourceString("ECAD_VISIBILITY"), getResourceString("ECAD_PRINTABLE"), getResourceString("NAME")};
		// TRUE is only a start value; updateTitles sets both from the data.
		columnStates = new Object[] {new Object[] {Boolean.TRUE, names[0]}, new Object[] {Boolean.TRUE, names[1]}};
		nameTitle = names[2];
		table.setModel(new ArrayTableModel(this, data, names));
		table.addTableHeaderMouseListener(new ColumnToggleListener(this));
		updateTitles();
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setPreferredSize(new Dimension(320, 200));
		pane.setViewportView((Component) table);
		setContent(pane);
	}

	protected void buttonPressed(int id)
	{
		// Only button 0 accepts; any other button closes without accepting.
		setAccepted(id == 0);
		close();
	}

	/** A check column's title box is set when all its layers are. */
	private void updateTitles()
	{
		for (int col = 0; col < 2; col++) {
			// With no layers, all stays true and the box is set.
			boolean all = true;
			for (int i = 0; i < layers.length; i++)
				all &= ((Boolean) data[col][i]).booleanValue();
			((Object[]) columnStates[col])[0] = Boolean.valueOf(all);
		}
		// A new title array is built each time, holding the same two state arrays.
		table.setColumnTitles(new Object[] {columnStates[0], columnStates[1], nameTitle});
		table.updateLayout();
	}

	/** The layers with the visibility (state 1 or 0) and printability chosen. */
	public PAN_LAYER[] getLayers()
	{
		PAN_LAYER[] chosen = new PAN_LAYER[layers.length];
		for (int i = 0; i < chosen.length; i++) {
			chosen[i] = new PAN_LAYER(layers[i]);
			// State 1 means visible and 0 hidden. A new PAN_LAYER is built for each layer, so the
			// array given to the constructor is not changed.
			chosen[i].setState(((Boolean) data[0][i]).booleanValue() ? 1 : 0);
			chosen[i].printable = ((Boolean) data[1][i]).booleanValue();
		}
		return chosen;
	}

	static CTable getTable(LayerTableDialog o)
	{ return o.table; }

	static Object[] getColumnStates(LayerTableDialog o)
	{ return o.columnStates; }

	/** Sets the check column for every layer. */
	static void setColumnSelected(LayerTableDialog o, int column, boolean selected)
	{
		// The column must be 0 or 1; column 2 holds the names.
		for (int i = 0; i < o.layers.length; i++)
			o.data[column][i] = Boolean.valueOf(selected);
		o.updateTitles();
	}
}
