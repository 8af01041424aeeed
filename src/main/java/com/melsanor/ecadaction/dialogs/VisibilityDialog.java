package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows or hides, and makes printable or not, the entities of each type named: one row per type
 * with its visibility and printability.
 */
public class VisibilityDialog extends VueBasicDialog
{
	/** The page's definitions (DefinitionAdder). */
	Vector definitions = new Vector();
	private final Vector rows = new Vector();
	private final CTable table = GUIFactory.createTable();

	/**
	 * @param types the types listed, in the page's order of definitions
	 * @param states type -> Hashtable of VISIBILITY and PRINTABLE (Boolean); missing ones are true
	 */
	public VisibilityDialog(VueFrame frame, String[] types, Hashtable states)
	{
		super(frame, "ECAD_ENTITY_TYPES", false);
		// DefinitionAdder fills definitions here, and the loop below depends on that.
		frame.getActiveVueBean().getController().get2DController().enumEntityDefinitions(new DefinitionAdder(this));
		// Rows follow the page's definition order, not the order of types. A type with no
		// definition gets no row, and a type listed twice gets two rows.
		for (int i = 0; i < definitions.size(); i++) {
			String type = ((Vue2DEntityDefinition) definitions.elementAt(i)).getType();
			for (int k = 0; k < types.length; k++) {
				if (!types[k].equals(type))
					continue;
				Hashtable state = (Hashtable) states.get(type);
				Vector row = new Vector();
				row.addElement(type);
				// A missing state, or a missing key, counts as true.
				row.addElement(state == null || state.get("VISIBILITY") == null ? Boolean.TRUE : state.get("VISIBILITY"));
				row.addElement(state == null || state.get("PRINTABLE") == null ? Boolean.TRUE : state.get("PRINTABLE"));
				rows.addElement(row);
			}
		}
		table.setModel(new VisibilityTableModel(this, rows));
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setPreferredSize(new Dimension(320, 150));
		pane.setViewportView((Component) table);
		setContent(pane);
	}

	protected void buttonPressed(int id)
	{
		// Only button 0 accepts. Any other button closes without accepting.
		setAccepted(id == 0);
		close();
	}

	/** The types listed. */
	public String[] getTypes()
	{
		String[] types = new String[rows.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = (String) ((Vector) rows.elementAt(i)).elementAt(0);
		return types;
	}

	/** Per type listed: VISIBILITY and PRINTABLE (Boolean). */
	public Hashtable[] getValues()
	{
		// values[i] belongs to getTypes()[i].
		Hashtable[] values = new Hashtable[rows.size()];
		for (int i = 0; i < values.length; i++) {
			Vector row = (Vector) rows.elementAt(i);
			values[i] = new Hashtable();
			values[i].put("VISIBILITY", row.elementAt(1));
			values[i].put("PRINTABLE", row.elementAt(2));
		}
		return values;
	}
}
