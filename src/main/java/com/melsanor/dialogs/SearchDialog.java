package com.melsanor.dialogs;

import com.melsanor.core.GUIElement;
import com.melsanor.core.Property;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.VueFrame;

import java.awt.Container;

/**
 * The SearchDialog provides a user interface for managing search attributes and displays search results.
 * <p>
 * When a user executes a search the criteria are passed to the dialog listener, which does the search. The
 * search results are then loaded into the SearchPanel.
 */
public class SearchDialog extends ElementFormDialog {

	/** Indicates which buttons on the results panel are active. */
	private static final boolean cActive[] = { true, true };
	/** The buttons on the main dialog. */
	private static final String[] buttonLabels = { "DMS_SEARCH", "CLOSE" };
	/** The buttons on the results panel. */
	private static final String[] resultButtons = { "DMS_FILE_LOAD" };

	/** Panel showing the search results. */
    private SearchPanel resultsPanel = null;
	/** Performs the search. */
    private DialogListener searchSource;

	/** The initial search criteria */
    private Property criteria = null;

	/** The headers to be passed into the search panel */
    private String searchPanelHeaderFirst = null;
	/** The headers to be passed into the search panel */
    private String searchPanelHeaderSecond = null;

	/** Used to display all the items in the search results */
    private boolean showAll = false;


	/**
	 * Creates a new SearchDialog
	 */
    public SearchDialog( VueFrame owner, DialogListener listener, Property criteria,
	                     String searchHeaderTitle, String searchHeaderSubtitle ) {

        // The dialog is modal with the DMS_SEARCH title.
        super( owner, "DMS_SEARCH", null, buttonLabels, true );
        searchSource = listener;
        searchPanelHeaderFirst = searchHeaderTitle;
        searchPanelHeaderSecond = searchHeaderSubtitle;
        this.criteria = criteria;
		setResizable( true );
    }

	/**
	 * Create the dialog components, including the search results panel.
	 */
	protected void createBody() {
		// This builds the criteria form, so applyEditElements must be called before createBody.
		super.createBody();

        CPanel searchPanel = GUIFactory.createPanel();
        addPanel( searchPanel );

		// The criteria, headers, listener and showAll must all reach the panel before its first
		// refresh below.
		resultsPanel = new SearchPanel( (Container)searchPanel, this, cActive, resultButtons, "DMS_SEARCH_RESULTS" );
		resultsPanel.setCriteria( criteria );
		resultsPanel.setHeaderTitle( searchPanelHeaderFirst );
		resultsPanel.setHeaderSubtitle( searchPanelHeaderSecond );
        resultsPanel.setListener( searchSource );
		resultsPanel.setShowAll( isShowAll() );
		// The dialog opens with an empty CSI_Search result.
		refreshResults( (Property)null );
	}

	/**
	 * Configure the form used to collect the search criteria.
	 */
	public boolean applyEditElements( Property DF ) {
		boolean seTs = false;

		if( DF == null ) {
			return seTs;
		}

		Property[] P = DF.getChildren();
		if( P == null ) {
			return seTs;
		}

		int N = P.length;
		boolean found = false;

		// Only the first child named Edit is used. With none, false is returned and the elements
		// stay as they were.
		for( int i = 0; i < N; i++ ) {
			found = P[ i ].getName().equals( "Edit" );
			if( found ) {
				Property[] DK = P[ i ].getChildren();
				GUIElement D[] = new GUIElement[ DK.length ];

				for( int j = 0; j < DK.length; j++ ) {
					// Every child is cast, so a child that is not a GUIElement throws
					// ClassCastException here.
					D[ j ] = (GUIElement) DK[ j ];
				}

				setElements( D );
				seTs = true;
				break;
			}
		}

		return seTs;
	}

    /**
	 * Sets the search results on the results panel.
	 */
    private void refreshResults( Property results ) {
		if( results == null ) {
			results = new Property( "CSI_Search" );
		}

        // Failures are logged and not thrown, so the panel may keep showing earlier results.
        try {
			super.refresh();
			resultsPanel.setTreeProperties( results );
			resultsPanel.refresh();
        } catch( Exception E ) {
            Messages.debugMsg( "Could not set tree properties", E );
		}
    }

	/**
	 * Returns true if a search has been performed and results exist
	 */
	public final boolean hasResults() {
		// Returns false until createBody has created the panel.
		if( resultsPanel == null ) {
			return false;
		}
		else {
			return resultsPanel.hasResults(); // Does it have results
		}
	}

	/**
	 * Returns the results of the search attributes
	 */
	public Property[] getResultProperties() {
		// Requires createBody to have run first.
		return resultsPanel.getResultProperties();
	}

	//-------------------------------------------------------------------------------------------------------------
	// VueDialog interface
	//-------------------------------------------------------------------------------------------------------------

	/**
	 * Button pressed. The first button runs a search; any other button closes the dialog.
	 */
	protected final void buttonPressed( int opt ) {

		switch( opt ) {
			case 0: // Search
				runSearch();
				break;
			default:
				// Any button other than Search, including CLOSE at index 1, closes the dialog as
				// not accepted.
				setAccepted( false );
				close();
				break;
		}
	}

	/**
	 * Executes a search based on the current search criteria.
	 */
	private final void runSearch() {
       
		try {
            // This is null when the form has no editable rows.
            Property[] fields = collectValues();
            Property criteria  = new Property("CSI_Search", fields);
            Property results = searchSource.loadProperty(criteria);
            Property searchResults = null;
            // A null answer from the listener leaves the previous results shown. Otherwise the
            // result children are rewrapped as CSI_ListItems.
            if (results != null) {
                Property[] sets = results.getChildren();
                searchResults = new Property("CSI_ListItems", sets);
				refreshResults( searchResults );
            }
            
		} catch( Exception E ) {
			// Errors are logged and the dialog stays open.
			Messages.debugMsg( "Could not Execute Search", E );
		}
	}
   
   /**
	 * Gets the search criteria.
	 */
	public Property[] getCriteria() {
        
		return collectValues();
	}
    
    // Handles file events.
    public void onFileEvent(VueEvent E) {
    }

	/**
	 * Sets showAll and delegates to the search panel.
	 */
	public void setShowAll( boolean showAll ) {
        // Stored so that createBody can pass it on if the panel does not exist yet.
        this.showAll = showAll;

		if( resultsPanel != null ) {
			resultsPanel.setShowAll( showAll );
		}
	}
    
    public boolean isShowAll() {
        return showAll;
    }

}
