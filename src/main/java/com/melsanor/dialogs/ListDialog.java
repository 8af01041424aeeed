package com.melsanor.dialogs;

import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

/**
 * Creates a dialog which contains a set of strings which can be selected.
 */
public abstract class ListDialog extends VueBasicDialog {
    /**
     * The list is created in the constructor, so items can be set or selected before createBody
     * runs.
     */
    protected CList list;
    private String title = null;

    /**
     * Creates a new ListDialog
     */
	public ListDialog( VueFrame frame, String dialogTitle, String title, String[] buttonTitle ) {
		// This constructor always makes the dialog non-modal.
		super(frame, dialogTitle, buttonTitle, false );
		list = GUIFactory.createList();
		this.title = title;
	}

	/**
	 * Creates a new ListDialog
	 */
	public ListDialog( VueFrame frame, String dialogTitle, String listTitle, String[] buttonTitle,
	                   String[] buttonSubLabels, boolean isModal ) {
		super( frame, dialogTitle, buttonTitle, buttonSubLabels, isModal );
		list = GUIFactory.createList();
		title = listTitle;
	}

	/**
	 * Builds the dialog.
	 */
	protected void createBody() {
        super.createBody();

        CScrollPane sPane = GUIFactory.createScrollPane();
        sPane.setViewportView((Component)list);
        // The scroll pane keeps the list at a fixed preferred size of 128 by 128, whatever the
        // item count.
        sPane.setPreferredSize(new Dimension(128, 128));

        CPanel panel = createTitledPanel(title);
        panel.setLayout( new BorderLayout() );
        panel.add((Component)sPane, BorderLayout.CENTER);
        setContent(panel);
    }

    /**
     * Sets the contents of the list.
     */
    public void setListItems(Vector listItems) {
        list.setListData(listItems);
    }

    /**
     * Sets the contents of the list
     */
    public void setListItems(Object[] listItems) {
        list.setListData(listItems);
    }

    /**
     * Selects the specified item from the list. The item must be an exact match.
     */
    public void selectItem(String item) {
        // The item must equal a list entry exactly; true asks the list to scroll to it.
        list.setSelectedValue(item, true);
    }

    /**
     * Returns the selected (highlighted) object in the list.
     */
    public Object getSelectedItem() {
        return list.getSelectedValue();
    }

    /**
     * Returns the position of the selected item in the list. The first element is position zero.
     */
    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }
}
