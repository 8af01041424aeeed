package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;
import com.melsanor.dialogs.ElementFormDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JList;

/**
 * Chooses the layers of the open markups to copy into one consolidated markup, with the fields
 * of its markup record (the GUI "Edit" elements) and what happens after it is saved.
 */
public class ConsolidateDialog extends ElementFormDialog {
	/** getActionChoice: keep the consolidated markup open as the active one. */
	public static final int OPEN_AS_ACTIVE = 3;

	private final CList layerList = GUIFactory.createList();
	/**
	 * Element i is the layer of list row i; getSelectedLayers depends on both being filled in the
	 * same order.
	 */
	private final Vector layers = new Vector();
	private CCheckBox outputBox;
	private CCheckBox activeBox;
	private boolean openAsActive;

	public ConsolidateDialog(VueFrame frame) {
		super(frame, "FILE_CONSOLIDATE");
	}

	protected void createBody() {
		super.createBody();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setViewportView((Component) layerList);
		pane.setPreferredSize(new Dimension(240, 140));
		CPanel panel = createTitledPanel("LAYERS");
		panel.setLayout(new BorderLayout());
		panel.add((Component) pane, BorderLayout.CENTER);
		setMainComponent(panel);
		outputBox = createCheckBox("OUTPUT");
		outputBox.setSelected(true);
		addOption(outputBox);
		activeBox = createCheckBox("SET_ACTIVE");
		// openAsActive is read only here, so a later setOpenAsActive does not change the box.
		activeBox.setSelected(openAsActive);
		addOption(activeBox);
		// Selects whatever layers were set before the body was created; it does nothing when there
		// are none.
		selectAll();
	}

	/** The markup record fields come from the GUI property (its "Edit" elements). */
	public void setProperty(Property gui) {
		if (gui != null)
			loadProperty(gui);
	}

	public void setOpenAsActive(boolean openAsActive) {
		this.openAsActive = openAsActive;
	}

	/** Lists the layers of the markups, all selected. */
	public void setMarkups(Markup[] markups) {
		Vector names = new Vector();
		// Cleared so that the rows and layers stay aligned when the markups are set again.
		layers.removeAllElements();
		for (int i = 0; i < markups.length; i++) {
			MarkupLayer[] l = markups[i].getLayers();
			for (int j = 0; j < l.length; j++) {
				layers.addElement(l[j]);
				// A row reads "markup name - layer name", for example "Plan - Notes".
				names.addElement(markups[i].getName() + " - " + l[j].getName());
			}
		}
		layerList.setListData(names);
		// Every layer starts selected.
		selectAll();
	}

	private void selectAll() {
		// The guard avoids the interval 0..-1 on an empty list. The cast requires the list to be a
		// JList.
		if (!layers.isEmpty())
			((JList) layerList).setSelectionInterval(0, layers.size() - 1);
	}

	public MarkupLayer[] getSelectedLayers() {
		int[] rows = layerList.getSelectedIndices();
		MarkupLayer[] result = new MarkupLayer[rows.length];
		for (int i = 0; i < rows.length; i++)
			result[i] = (MarkupLayer) layers.elementAt(rows[i]);
		return result;
	}

	/** True to save the consolidated markup as a new record of the markup list (read again first). */
	public boolean getOutputChoice() {
		return outputBox.isSelected();
	}

	/** OPEN_AS_ACTIVE, or 0 to close the consolidated markup once it is saved. */
	public int getActionChoice() {
		// 0 when the box is cleared.
		return activeBox.isSelected() ? OPEN_AS_ACTIVE : 0;
	}
}
