package com.melsanor.dialogs;

import com.melsanor.core.Property;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Container;
import java.awt.Frame;

/**
 * Dialog for picking documents of a DMS by browsing its folders, from the root property the
 * server gives for "GUI"/"Browse" (see SearchPanel for the tree it shows). OK hands back the
 * properties of the picked documents; it does nothing while none is picked.
 */
public class BrowseDialog extends VueBasicDialog {

	private final PropertyLoader m_loader;
	private final String m_folderName;
	private final String m_documentName;
	private Property m_root;
	private SearchPanel m_panel;
	private Property[] m_selected;
	protected boolean m_multiSelect = false;

	/** Browses documents named "CSI_Document", asking the listener for folder items. */
	public BrowseDialog(VueFrame frame, DialogListener listener) {
		// No folder name, so every item not named "CSI_Document" counts as a folder. The listener
		// serves as the loader.
		this(frame.getOwnerFrame(), listener, null, "CSI_Document");
	}

	/**
	 * Browses the documents of the given name; folders are the items of folderName (of any other
	 * name when null), their items come from the loader.
	 */
	public BrowseDialog(Frame owner, PropertyLoader loader, String folderName, String documentName) {
		super(null, owner, "BROWSE", new String[] { "OK", "CANCEL" }, null, true);
		m_loader = loader;
		m_folderName = folderName;
		m_documentName = documentName;
	}

	/** The root of the tree to browse; set before the dialog is shown. */
	public void setRootProperty(Property root) {
		m_root = root;
	}

	protected void createBody() {
		super.createBody();
		CPanel panel = GUIFactory.createPanel();
		// No result buttons (empty arrays); picks are handed back only through the dialog's OK.
		m_panel = new SearchPanel((Container) panel, this, new boolean[0], new String[0], null);
		m_panel.setListener(m_loader);
		m_panel.setHeaderTitle(m_folderName);
		m_panel.setHeaderSubtitle(m_documentName);
		// Replaces the list made by the SearchPanel constructor. It must come before refresh,
		// which fills the list that is current.
		m_panel.setShowAll(m_multiSelect);
		// m_root must be set before the body is built.
		m_panel.setTreeProperties(m_root);
		m_panel.refresh();
		setContent(panel);
	}

	protected void buttonPressed(int index) {
		if (index == 0) {
			m_selected = m_panel.getSelectedProperties();
			// OK with nothing picked keeps the dialog open. Any other button goes on as usual.
			if (m_selected.length == 0)
				return;
		}
		super.buttonPressed(index);
	}

	/** The properties of the picked documents, or null when none was handed back. */
	public Property[] getSelectedProperties() {
		return isAccepted() ? m_selected : null;
	}
}
