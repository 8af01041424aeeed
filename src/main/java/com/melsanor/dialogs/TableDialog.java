package com.melsanor.dialogs;

import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

/**
 * A basic dialog with a table. The table is displayed in a panel with the title given as a parameter.
 */
public abstract class TableDialog extends VueBasicDialog {
    protected CTable table = null;
    protected CPanel tablePanel = null;
    private String tableTitle = null;

    /**
     * Creates a new TableDialog
     */
    public TableDialog(VueFrame owner, String title, String tableTitle, String[] buttonTitles) {
        // Tables created through this constructor are modal.
        this(owner, title, tableTitle, buttonTitles, true);
    }

    /**
     * Create a new table dialog
     */
    public TableDialog(VueFrame owner, String title, String tTitle, String[] bTitles, boolean isModal) {
        super(owner, title, bTitles, isModal);
        tableTitle = tTitle;
    }

	/**
	 * Creates a new TableDialog
	 */
	public TableDialog( VueFrame owner, String id, String tTitle, String[] bTitles, String[] subLb,
	                    boolean isModal ) {
		super( owner, id, bTitles, subLb, isModal );
		tableTitle = tTitle;
	}

	/**
	 * Builds the dialog.
	 */
	protected void createBody() {
		super.createBody();

		// The table and panel are only created here, so they stay null until createBody runs.
		table = GUIFactory.createTable();
		tablePanel = createTablePanel( table, tableTitle );
		setContent( tablePanel );

		table.setSelectionMode( 0 );
		table.setAutoResizeMode( 0 ); // set after the table is added to the dialog
	}

    /**
     * Force the table to recalculate it layout. Use this method when the underlying model data has changed, so
     * the columns display properly.
     */
    protected void refreshTable() {
        // Invalidate comes before updateLayout so that the columns are measured again.
        table.invalidate();
        table.updateLayout();
    }
}
