/*
 * Presents the entity definitions whose type is in the given vector and lets the user pick one,
 * then gathers the controller's entities of that type. The constructor runs every definition
 * through a DefinitionCollector, keeping the matching ones in the list's order, so list index i is
 * element i of definitions. OK records the chosen definition, and getEntities enumerates the
 * entities with a SingleTypeEntityCollector set to that type. Before any choice, getEntities
 * returns the collector's result without enumerating anything.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CList;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

/**
 * Picks one of the page's entity types (those named) and gives its entities.
 */
public class DefinitionListDialog extends VueBasicDialog
{
	private final Vue2DController controller;
	private final CList list = GUIFactory.createList();
	/**
	 * Parallel to the list's names: buttonPressed maps the selected index straight into this
	 * vector, so the two must be filled together.
	 */
	private final Vector definitions = new Vector();
	/**
	 * Stays null until OK is pressed with a row selected, or until setSelectedDefinition sets it.
	 */
	private Vue2DEntityDefinition selectedDefinition;

	/** Lists the definitions of the types, in the page's order. */
	public DefinitionListDialog(VueFrame frame, Vector types)
	{
		super(frame, "ECAD_SELECT_TYPE", false);
		controller = frame.getActiveVueBean().getController().get2DController();
		DefinitionCollector collector = new DefinitionCollector(this);
		controller.enumEntityDefinitions(collector);
		Vector names = new Vector();
		for (int i = 0; i < collector.getDefinitions().size(); i++) {
			Vue2DEntityDefinition def = (Vue2DEntityDefinition) collector.getDefinitions().elementAt(i);
			// Matching uses the vector's contains, that is equals on the type. Each definition
			// with a listed type gets its own row, even when several share a type.
			if (types.contains(def.getType())) {
				definitions.addElement(def);
				names.addElement(def.getType());
			}
		}
		list.setListData(names);
		list.addListSelectionListener(new ListSelectionClearer(this));
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane(list);
		pane.setPreferredSize(new Dimension(200, 150));
		setContent(pane);
	}

	/** OK takes the definition chosen in the list. */
	protected void buttonPressed(int id)
	{
		// OK with no row selected neither records a definition nor accepts. Every button, OK
		// included, closes the dialog.
		if (id == 0 && list.getSelectedIndex() >= 0) {
			selectedDefinition = (Vue2DEntityDefinition) definitions.elementAt(list.getSelectedIndex());
			setAccepted(true);
		}
		close();
	}

	public Vue2DEntityDefinition getSelectedDefinition()
	{
		return selectedDefinition;
	}

	/** The entities of the chosen type, none without a choice. */
	public Vector getEntities()
	{
		SingleTypeEntityCollector collector = new SingleTypeEntityCollector(this);
		if (selectedDefinition == null)
			return collector.getEntities();
		collector.setType(selectedDefinition.getType());
		controller.enumEntities(collector);
		return collector.getEntities();
	}

	static void setSelectedDefinition(DefinitionListDialog o, Vue2DEntityDefinition definition)
	{
		o.selectedDefinition = definition;
	}
}
