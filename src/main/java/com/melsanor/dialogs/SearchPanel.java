package com.melsanor.dialogs;

import com.melsanor.core.Property;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The results of a DMS search or browse, shown in a container of a dialog: the items of a property
 * tree. Items named like the documents (the header subtitle, e.g. "CSI_Document") are picked; the
 * others (named like the header title, any name when it is null) are folders that a double click
 * opens, their items coming from the listener when the tree holds none; the entry ".." goes back.
 * A picked document stands for its child properties (its "CSI_DocID" ...). The result buttons
 * hand the picked documents back and close the dialog.
 */
public class SearchPanel implements ActionListener {

	private final VueBasicDialog m_dialog;
	private final CScrollPane m_scroll = GUIFactory.createScrollPane();
	private CList m_list;
	private PropertyLoader m_listener;
	private String m_folderName;
	private String m_documentName;
	private Property[] m_columns;
	/**
	 * The open folders from the root down. The last element is the folder shown, and a size above
	 * 1 adds the ".." entry.
	 */
	private Vector m_path = new Vector();
	private Property[] m_items = new Property[0];
	private Property[] m_results;

	/** Fills the container: the list framed by the string of titleKey, and the result buttons. */
	public SearchPanel(Container parent, VueBasicDialog dialog, boolean[] active, String[] buttonKeys, String titleKey) {
		m_dialog = dialog;
		CPanel panel = dialog.createTitledPanel(titleKey);
		panel.setLayout(new BorderLayout());
		m_scroll.setPreferredSize(new Dimension(300, 150));
		// Builds the first list. A later setShowAll replaces it, dropping its items and selection.
		setShowAll(false);
		panel.add(m_scroll, BorderLayout.CENTER);
		CPanel buttons = GUIFactory.createPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttonKeys.length; i++) {
			CButton button = dialog.createButton(buttonKeys[i]);
			// active needs at least as many entries as buttonKeys.
			button.setEnabled(active[i]);
			button.addActionListener(this);
			buttons.add(button);
		}
		panel.add(buttons, BorderLayout.SOUTH);
		parent.setLayout(new BorderLayout());
		parent.add((Component) panel, BorderLayout.CENTER);
	}

	/** The search form; the children of its "Display" child name the values that label an item. */
	public void setCriteria(Property criteria) {
		Property[] display = (criteria != null) ? criteria.getChildrenWithName("Display") : new Property[0];
		// Columns are used only when exactly one "Display" child exists. Otherwise an item is
		// labelled by its value or name.
		m_columns = (display.length == 1) ? display[0].getChildren() : null;
	}

	public void setHeaderTitle(String folderName) {
		m_folderName = folderName;
	}

	public void setHeaderSubtitle(String documentName) {
		m_documentName = documentName;
	}

	public void setListener(PropertyLoader listener) {
		m_listener = listener;
	}

	/** Whether several documents can be picked at once. */
	public void setShowAll(boolean showAll) {
		// A fresh, empty list each call, so refresh must follow to show items again.
		m_list = GUIFactory.createList(showAll);
		m_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					open(m_list.getSelectedIndex());
			}
		});
		m_scroll.setViewportView(m_list);
	}

	/** Shows the items of the property. */
	public void setTreeProperties(Property root) {
		// Back at the root: there is no ".." entry until a folder is opened.
		m_path.removeAllElements();
		m_path.addElement(root);
	}

	/** Shows the items of the open folder again. */
	public void refresh() {
		Property folder = (Property) m_path.lastElement();
		m_items = folder.getChildren();
		// Only folders below the root are loaded. A root without children shows empty.
		if (m_items == null && m_path.size() > 1 && m_listener != null) {
			try {
				Property loaded = m_listener.loadProperty(folder);
				m_items = (loaded != null) ? loaded.getChildren() : null;
			} catch (Exception e) {
				// On failure the folder shows empty; the error is reported, not thrown.
				Messages.error("Cannot read the items of " + folder.getValue(), e);
			}
		}
		if (m_items == null)
			m_items = new Property[0];
		// For example, 3 items below the root give 4 labels: ".." at 0 and the items at 1 to 3.
		int offset = offset();
		String[] labels = new String[m_items.length + offset];
		if (offset > 0)
			labels[0] = "..";
		for (int i = 0; i < m_items.length; i++)
			labels[i + offset] = label(m_items[i]);
		m_list.setListData(labels);
	}

	private String label(Property item) {
		// Without columns, the value labels the item, or the name when the value is empty.
		if (m_columns == null)
			return (item.getValue() != null && item.getValue().length() > 0) ? item.getValue() : item.getName();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < m_columns.length; i++) {
			// For example, columns Name and Rev with values "A-100" and "B" give "A-100  B";
			// missing values are skipped.
			String value = item.getSinglePropertyValue(m_columns[i].getName());
			if (value != null)
				text.append((text.length() > 0) ? "  " : "").append(value);
		}
		return text.toString();
	}

	/** 1 when the list starts with the entry "..", else 0. */
	private int offset() {
		return (m_path.size() > 1) ? 1 : 0;
	}

	private boolean isDocument(Property item) {
		return item.getName().equals(m_documentName);
	}

	private boolean isFolder(Property item) {
		return !isDocument(item) && (m_folderName == null || m_folderName.equals(item.getName()));
	}

	private void open(int index) {
		if (index < 0)
			return;
		// Below the root, index 0 is "..": the open folder is dropped and its parent shown.
		// Documents and other non-folders are ignored.
		if (index < offset())
			m_path.removeElementAt(m_path.size() - 1);
		else if (isFolder(m_items[index - offset()]))
			m_path.addElement(m_items[index - offset()]);
		else
			return;
		refresh();
	}

	/** The child properties of the documents picked in the list. */
	public Property[] getSelectedProperties() {
		Vector picked = new Vector();
		int[] selected = m_list.getSelectedIndices();
		for (int i = 0; i < selected.length; i++) {
			// List indices are shifted by the ".." entry: with it, list index 2 is item 1, and
			// ".." itself gives -1 and is skipped.
			int index = selected[i] - offset();
			// Documents without children add nothing to the result.
			if (index >= 0 && isDocument(m_items[index]) && m_items[index].getChildren() != null) {
				Property[] children = m_items[index].getChildren();
				for (int j = 0; j < children.length; j++)
					picked.addElement(children[j]);
			}
		}
		Property[] result = new Property[picked.size()];
		picked.copyInto(result);
		return result;
	}

	/** A result button: hands the picked documents back and closes the dialog. */
	public void actionPerformed(ActionEvent e) {
		Property[] picked = getSelectedProperties();
		// With nothing picked, the dialog stays open and earlier results stay.
		if (picked.length == 0)
			return;
		m_results = picked;
		// Accepted is set first, so the dialog closes as accepted.
		m_dialog.setAccepted(true);
		m_dialog.close();
	}

	public boolean hasResults() {
		return m_results != null;
	}

	/** The documents handed back by a result button, or null. */
	public Property[] getResultProperties() {
		return m_results;
	}
}
