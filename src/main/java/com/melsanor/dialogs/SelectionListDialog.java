package com.melsanor.dialogs;

import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * A dialog with a list to select from, framed by the string of a key, above its other content.
 */
public class SelectionListDialog extends VueBasicDialog {

	/**
	 * The dialog's one list; subclasses fill and read it directly.
	 */
	protected CList list = GUIFactory.createList();
	private String m_listTitle;

	public SelectionListDialog(VueFrame frame, String key, String listTitle, String[] buttonKeys,
			String[] moreKeys, boolean hide) {
		super(frame, key, buttonKeys, moreKeys, hide);
		m_listTitle = listTitle;
	}

	protected void createBody() {
		super.createBody();
		createContents();
	}

	/** Puts the list above the content; subclasses call it first, then add their content. */
	protected void createContents() {
		CScrollPane pane = GUIFactory.createScrollPane(list);
		pane.setPreferredSize(new Dimension(200, 100));
		CPanel panel = createTitledPanel(m_listTitle);
		panel.setLayout(new BorderLayout());
		panel.add(pane, BorderLayout.CENTER);
		// The titled list panel becomes the main component; a subclass adds its content after
		// calling super.createContents.
		setMainComponent(panel);
	}
}
