package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueaction.dialogs.ConfigPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Filter page of the markup authors: one row per author with a check box, unchecked authors are
 * hidden; clicking the check column's header checks or clears them all. The pages of entity types
 * and of layers work the same way on other names.
 */
class AuthorFilterPage extends ConfigPanel {
	private final String title;
	protected final String[] names;
	protected final boolean[] shown;
	protected final CTable table = GUIFactory.createTable();
	protected final Object[] titles;
	protected MrkFilterProperties properties;

	/** authors: the author names of the markup entities. */
	AuthorFilterPage(FilterEntitiesDialog owner, String title, Collection authors) {
		super(owner);
		this.title = title;
		// The TreeSet sorts the names and drops duplicates, so each author gets one row in
		// alphabetical order. A null name throws here.
		names = (String[]) new TreeSet(authors).toArray(new String[0]);
		// All false until setProperties fills them from the stored settings.
		shown = new boolean[names.length];
		// The check column's title is an array holding a Boolean, not text. The titles array is
		// also handed to the header listener.
		titles = new Object[] { new Object[] { Boolean.TRUE }, translate("NAME") };
		table.setModel(new Model());
		table.setColumnTitles(titles);
		Set checkColumn = new HashSet();
		// Only header clicks on column 0, the check column, are handled.
		checkColumn.add(new Integer(0));
		table.addTableHeaderMouseListener(createHeaderListener(checkColumn));
		getPanel().setLayout(new BorderLayout());
		getPanel().add((Component) GUIFactory.createScrollPane(table), BorderLayout.CENTER);
	}

	protected MouseListener createHeaderListener(Set columns) {
		return new AuthorPageColumnClickListener(this, table, titles, columns);
	}

	/** The text shown for a name. */
	protected String label(String name) {
		return name;
	}

	protected boolean isHidden(String name) {
		// A null set hides nothing.
		Set hidden = properties.getAuthorsToHide();
		return hidden != null && hidden.contains(name);
	}

	protected void store(Set hidden) {
		properties.setAuthorsToHide(hidden);
	}

	public String getTitle() {
		return title;
	}

	public void setProperties(Object o) {
		// Other objects are ignored, and the page keeps its previous properties.
		if (!(o instanceof MrkFilterProperties))
			return;
		properties = (MrkFilterProperties) o;
		for (int i = 0; i < names.length; i++)
			shown[i] = !isHidden(names[i]);
		table.updateLayout();
	}

	public boolean validateProperties() {
		return true;
	}

	public void updateProperties() {
		// The stored set is replaced by the unchecked names of this page only.
		Set hidden = new HashSet();
		for (int i = 0; i < names.length; i++)
			if (!shown[i])
				hidden.add(names[i]);
		store(hidden);
	}

	public void selectNotify() {
	}

	/** Check column, then the names. */
	private class Model implements CTableModel {
		public int getRowCount() {
			return names.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			// The check column has no title text.
			return column == 0 ? "" : (String) titles[1];
		}

		public Class getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? (Object) Boolean.valueOf(shown[row]) : label(names[row]);
		}

		public void setValueAt(Object value, int row, int column) {
			// Edits only change shown; nothing is stored until updateProperties.
			if (column == 0)
				shown[row] = ((Boolean) value).booleanValue();
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	}
}
