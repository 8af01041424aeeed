/*
 * Provides the markup File menu: its choices create, open, save, save as, save all, set active,
 * consolidate, show information for, close, import and export markups, and a combo lists the open
 * markups. Most choices pass work to the frame's controller or to the markup bean, then refresh
 * the combo. Consolidation copies the layers picked in a dialog into a new markup, along with each
 * source markup's view states, user coordinate systems and layer sets, saves it, and then keeps or
 * discards it. Markup, model, view and collaboration events re-run the rules that enable or
 * disable each choice.
 */
package com.melsanor.mrkaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.GUIElement;
import com.melsanor.core.LayerSet;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.Property;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.event.MarkupBroadcaster;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.MarkupUtil;
import com.melsanor.vueframe.VueFrame;
import com.melsanor.vueframe.markup.MarkupViewState;
import com.melsanor.vueframe.markup.NamedVector;
import com.melsanor.vueframe.markup.PageCoordSystems;
import com.melsanor.mrkaction.dialogs.ConsolidateDialog;
import com.melsanor.mrkaction.dialogs.MarkupOpenDialog;
import com.melsanor.mrkaction.dialogs.SetActiveMarkupDialog;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
*	The action to open and close markups.
*  Also supports Create Markup
*/
public class MrkActionFileMarkup extends MrkActionMultiMenuWithCombo
	implements MarkupActionHost
{
	/**
	 * Key in the "Markup Options" profile section. Its value is the dialog default when
	 * consolidating, and each confirmed consolidation that gets past saving writes back whether
	 * the result was kept.
	 */
	public static final String CONSOLIDATE_OPEN_AS_ACTIVE_KEY = "CONSOLIDATE_OPENASACTIVE";

	/**
	 * Combo of open markups, created in the constructor. updateMarkups rebuilds it after saves,
	 * consolidation, deletes and some markup events.
	 */
	private MrkActionMarkupsCombo	markupsCombo	= null;

	private String zeroLabel = "";

    /**
     * Each choice value is an index into menuKeys and menuLabels. The arithmetic works out to
     * INFORMATION_CHOICE 8-1=7 ("FILE_INFORMATION"), EXIT_CHOICE8 9-1=8 ("FILE_EXIT_MARKUP"),
     * IMPORT_CHOICE 11-2=9 and EXPORT_CHOICE 12-2=10.
     */
    private static final int NEW_MARKUP_CHOICE = 0;
    private static final int OPEN_CHOICE			=	1;
    private static final int SAVE_CHOICE			=	2;
    private static final int SAVE_AS_CHOICE		=	3;
    private static final int SAVE_ALL_CHOICE	=	4;
    private static final int SET_ACTIVE_CHOICE	=	5;
    private static final int CONSOLIDATE_CHOICE	=	6;
    private static final int INFORMATION_CHOICE		=	8-1;
    private static final int EXIT_CHOICE8			=	9-1;
    private static final int IMPORT_CHOICE	=	11-2;
    private static final int EXPORT_CHOICE	= 12 - 2;

	/**
	 * menuKeys and menuLabels are parallel arrays of 11 entries in the same order. Reordering
	 * either one means the choice constants above must change with it.
	 */
	private static final String[] menuKeys = { "NEW_MARKUP",
                                               "FILE_OPEN",
											   "FILE_SAVE",
                                               "MARKUP_SAVE_AS",
											   "MARKUP_SAVE_ALL",
											   "FILE_SETACTIVE",
											   "FILE_CONSOLIDATE",
											   "FILE_INFORMATION",
											   "FILE_EXIT_MARKUP",
											   "FILE_IMPORT_MARKUP",
											   "FILE_EXPORT_MARKUP"
                                               };
	private static final String[] menuLabels = { "New",
                                                 "Open",
												 "Save",
                                                 "Save As",
												 "Save All",
												 "Set Active",
												 "Consolidate",
												 "Information",
												 "Exit",
												 "Import",
												 "Export"
                                                 };
    private static final String MARKUP_INFO_KEY = "MARKUP_INFO";


    /**
     * User-data keys a markup stores per-markup data under: a MarkupViewState, and Hashtables
     * keyed by page Integer holding PageCoordSystems and NamedVector layer sets. Entities also
     * carry integers under the first two keys that refer into that data.
     */
    private static final String VIEW_STATE_KEY = "ViewState";
    private static final String USER_COORD_SYS_KEY = "UserCoordSys";
    private static final String USER_LAYERSET_KEY = "UserLayerset";



	public MrkActionFileMarkup () {
		super( null, null, menuKeys, menuLabels );
		setCheckboxes( false );
		setItemView( (byte)0, 1  );


		zeroLabel = loadResourceString ( "ZERO" );
		//  create markups combo
		markupsCombo = new MrkActionMarkupsCombo ();
		// Installs the markups combo and subscribes to collaboration, model and view events, so
		// the onXxxEvent handlers below are called.
		setCombo ( markupsCombo );
		setForceComboView (false);
		setCollaborationEventListener(true);
		setModelListener(true);
		setViewListener(true);
	}

	/**
	* Returns the markup property of the performer without creating it.
	*/
	private Property findMarkupProperty () {
		return getPerformer().getMarkupProperty( false, false );
	}

	/**
	* Returns the GUI child of the markup property if exactly one exists.
	*/
	private Property findGuiProperty () {
		Property	markup	=	findMarkupProperty();
		if ( markup != null ) {
			Property[] elems	=	markup.getChildrenWithName("GUI");
			// Null is returned both when there is no GUI child and when there are several.
			if ( elems != null && elems.length == 1 ) return elems[0];
		}
		return null;
	}

	/**
	* Returns the Edit element of the GUI element
	*/
	private GUIElement[]	findEditElements () {
		Property	gui	=	findGuiProperty();
		if ( gui != null ) {
			Property[]	elements	=	gui.getChildrenWithName( "Edit" );
			if ( elements != null && elements.length == 1 ) {
				Property[]	children	=	elements[0].getChildren();
				// The array is sized to all children, so a child that is not a GUIElement leaves a
				// null slot that callers must skip.
				GUIElement[]	result	=	new GUIElement[children.length];
				for ( int i = 0; i < children.length; i++ )
					if ( children[i] instanceof GUIElement ) result[i] = (GUIElement)children[i];
				return result;
			}
		}
		return null;
	}


    /**
    *  Choice action.
    */
    public void choiceAction( int choice ) {
        // Each case matches a menu index. Unknown values fall to default and do nothing.
        switch ( choice ) {
        case NEW_MARKUP_CHOICE:
            createMarkup();
            break;

        	case OPEN_CHOICE: {
				// Passing true for the first flag makes sure the markup property exists before the
				// open dialog reads its flags.
				getPerformer().getMarkupProperty( true, false );
				openMarkups();
				getPerformer().repaint();
				break;
			}

			case SAVE_CHOICE : {
	            // The combo is refreshed only when the save reports success.
	            if ( saveMarkup( getMarkupBean().getActiveMarkup() ) ) refreshMarkups();
				break;
			}

			case SAVE_AS_CHOICE : {
	            // Passes no target property, so saveMarkupAs gets null for the destination.
	            if ( saveMarkupTo( getMarkupBean().getActiveMarkup(), (Property)null ) ) refreshMarkups();
				break;
			}

			case SAVE_ALL_CHOICE : {
	            // Save results are ignored per markup. The markup that was active before the loop
	            // is made active again afterwards.
	            Markup	currMarkup	=	getMarkupBean().getActiveMarkup ();
	            Markup[]	markups	=	getMarkupBean().getMarkups();
	            for ( int i = 0; i < markups.length; i++ )
						saveMarkup( markups[i] );
				getMarkupBean().setActiveMarkup ( currMarkup );
				refreshMarkups();
		        break;
			}

			case SET_ACTIVE_CHOICE : {
				SetActiveMarkupDialog dialog	=	new SetActiveMarkupDialog( getFrame() );
				dialog.setMarkups( getMarkupBean().getMarkups(), getMarkupBean().getActiveMarkup() );
				dialog.show();
				// The active markup changes only on confirmation with a selection, but
				// notifyMarkupChanged fires even when the dialog is cancelled.
				if ( dialog.isConfirmed() && dialog.getSelectedMarkup() != null )
					getMarkupBean().setActiveMarkup( dialog.getSelectedMarkup() );
		        getMarkupBean().notifyMarkupChanged();
				break;
			}

            case CONSOLIDATE_CHOICE: {
		        consolidateMarkups();
				refreshMarkups();
				break;
			}

			case INFORMATION_CHOICE : {
		        Markup	currMarkup	=	getMarkupBean().getActiveMarkup ();
				MarkupUtil.showMarkupInfo( getFrame(), currMarkup, MARKUP_INFO_KEY, null );
				// Broadcasts event 24 for the active markup after the info dialog closes. The
				// broadcaster can be null, so the call is guarded.
				MarkupEvent	event	=	new MarkupEvent( getMarkupBean(), 24, currMarkup );
				MarkupBroadcaster	broadcaster	=	getMarkupBean().getMarkupBroadcaster();
				if ( broadcaster != null ) broadcaster.notifyListeners( event );	// sync views
		        getMarkupBean().notifyMarkupChanged();
		        break;
			}

			case EXIT_CHOICE8	: {
	            exitMarkups ();
		        break;
			}

			case IMPORT_CHOICE : {
				importMarkups();
				getPerformer().repaint();
				break;
			}

			case EXPORT_CHOICE : {
				// Export goes through the controller, and the combo is refreshed only when it
				// returns true.
				if ( saveActiveMarkupDirect( getMarkupBean().getActiveMarkup() ) ) refreshMarkups();
				break;
			}

			default:
				break;
		}
	}


    public void createMarkup() {
    	getFrame().getController2().newMarkup(getPerformer());
	}


	/**
	 * Returns null if the dialog is cancelled. Otherwise it returns a two-element array: [0] is
	 * the Property[] selection and [1] is the dialog's active Property.
	 */
	public static Object[] getSelectedMarkups(VueFrame frame, MarkupActionHost host, Property markupProperty) {
        return selectMarkups(frame, host, markupProperty, false);
    }


    private static Object[] selectMarkups(VueFrame frame, MarkupActionHost host, Property markupProperty,
            boolean importFlag) {
        MarkupOpenDialog dialog = new MarkupOpenDialog(frame, host);
        // Dialog options come from flags on the markup property. AllowImport defaults to true and
        // AllowBrowse to false, and New is offered only when the property is editable.
        dialog.setDeleteEnabled(MarkupUtil.getFlag(markupProperty, "AllowDelete"));
        dialog.setAllRevisionsEnabled(MarkupUtil.getFlag(markupProperty, "ShowPreviousVersions"));
        dialog.setImportEnabled(MarkupUtil.getFlag(markupProperty, "AllowImport", true));
        dialog.setDmsMode(MarkupUtil.getFlag(markupProperty, "AllowBrowse", false));
        dialog.setNewEnabled(MarkupUtil.isEditable(markupProperty));
        dialog.showMarkups(markupProperty);
        // With importFlag set, the file chooser is opened directly instead of the dialog.
        // Confirmation is still read from the dialog either way.
        if (importFlag) dialog.chooseImportFile();
        else dialog.show();
        if (!dialog.isConfirmed()) return null;
        else return new Object[]{dialog.getSelectedProperties(), dialog.getActiveProperty()};
    }


    private final boolean isMarkupFrameReady() {
        return getFrame().getController2().isReady();
    }


	/**
	*	Opens markup files.
	*	In a collaboration session the selected markup replaces the current one,
	*	after a confirmation unless it is a session markup.
	*/
	private void openMarkups () {
		// Open does nothing while the controller reports it is not ready.
		if ( !isMarkupFrameReady() ) return;
		if( isInCollaborationSession() ) {
			MarkupOpenDialog dialog	=	new MarkupOpenDialog( getFrame(), this );
			Property markupProperty = findMarkupProperty();
			dialog.setAllRevisionsEnabled( MarkupUtil.getFlag(markupProperty, "ShowPreviousVersions" ) );
			dialog.setImportEnabled(MarkupUtil.getFlag(markupProperty, "AllowImport", true));
			dialog.setDmsMode(MarkupUtil.getFlag(markupProperty, "AllowBrowse", false));
			// Only the first selected property is used below.
			dialog.setSingleSelectMode( false );
			dialog.setSessionMarkupEnabled( true );
			dialog.showMarkups( markupProperty );
			dialog.show();
			if ( dialog.isConfirmed() ) {
				Property[] propertys	=	dialog.getSelectedProperties();
				if ( propertys != null && propertys.length > 0 ) {
					Property	selectedMarkupProperty	=	propertys[0];
					if ( selectedMarkupProperty != null ) {
						// A session markup replaces the current one without prompting. Any other
						// markup first asks with CLB_MERGELAYERSMSG, formatted with its document
						// name, and declining returns with nothing changed.
						boolean	browsedSessionMarkup	=	dialog.isSessionMarkupSelected();
						if ( !browsedSessionMarkup ) {
							String	filename	=	MarkupUtil.getDocumentName( selectedMarkupProperty );
							String	msg	=	Resources.loadDialogString( "CLB_MERGELAYERSMSG" );
							if ( !this.askConfirmation( MessageFormat.format( msg, new String[] {filename} ) ) )	return;
						}
						getFrame().getController2().replaceMarkup(selectedMarkupProperty, browsedSessionMarkup);
					}
				}
			}
		} else {
			// Outside a session the shared selection dialog is used. A null result on cancel is
			// handled by openSelectedMarkups.
			Object[] propertys	=	getSelectedMarkups( getFrame(), this, findMarkupProperty() );
			openSelectedMarkups( propertys );
		}
	}

	/**
	*	Imports markups chosen from a file and opens them
	*/
	private void importMarkups () {
		if ( !isMarkupFrameReady() ) return;
		Object[] propertys	=	selectMarkups( getFrame(), this, findMarkupProperty(), true );
        openSelectedMarkups(propertys);
	}


    /**
     * Runs the static delete, notifies the bean, refreshes the combo, and returns the markup
     * property, created anew when markupRefresh is true.
     */
    public Property deleteMarkups(Component frame, Property[] propertys, boolean markupRefresh) {
        deleteMarkups(frame, getPerformer(), propertys);
        getMarkupBean().notifyMarkupChanged();
        return refreshMarkupsAndGet(markupRefresh);
    }

    public Property getMarkupProperty(boolean createIt) {
    	return getPerformer().getMarkupProperty(createIt);
    }


	/**
	* Deletes the given markups after confirmation
	*/
	public static void deleteMarkups ( Component dialogParent, VueBean vueBean, Property[] propertys ) {
		// Each property is handled in turn. If reading CSI_DocName throws or gives null, that
		// property is skipped without asking. The first failed delete reports a message and stops
		// the remaining ones.
		if ( propertys != null && propertys.length > 0 ) {
			for ( int i = 0; i < propertys.length; i++ ) {
				String	filename	=	null;
				try { filename = propertys[i].getSinglePropertyValue( "CSI_DocName" ); }
				catch ( Exception e ) {}
				if ( filename != null && MarkupUtil.confirmAction( dialogParent, "DELETE_MARKUP", filename ) ) {
					Messages.debugMsg( 10, "Deleting markup " + filename );
					if ( !vueBean.deleteMarkup( propertys[i] )	) {
						Messages.msg( "Failed to delete markup " +	filename );
						return;
					}
				}
			}
		}
	}

    private void openSelectedMarkups(Object[] list) {
        // Null means the dialog was cancelled, so the open markups and child frames are left
        // untouched.
        if (list == null) return;
  		//	delete all existing child frames
  		getFrame().disposeChildFrames();
  		getMarkupBean().clearAll ();
        Property[] propertys = (Property[])list[0];
        // A confirmed empty selection creates a new markup instead.
        if (propertys.length == 0) {
            // Create markup
            createMarkup();
        } else {
            Property markupProperty = (Property)list[1];
            getFrame().getController2().openMarkupFiles(propertys, markupProperty, true);
        }
    }


	/**
	* Updates the markups combo and returns the markup property.
	*/
	private Property refreshMarkups() {
        return refreshMarkupsAndGet(false);
	}

    /**
     * The property is read before the combo update. With refreshMarkup true,
     * getMarkupProperty(true) is returned in its place.
     */
    private Property refreshMarkupsAndGet(boolean refreshMarkup) {
        Property markupProperty = getPerformer().getMarkupProperty();
        markupsCombo.updateMarkups();
        return refreshMarkup ? getPerformer().getMarkupProperty(true) : markupProperty;
    }


	/**
	 * Any exception becomes null, so a failing lookup looks the same as a missing value.
	 */
	private String getPropertyValue( Property prop, String name ) {
		try {
			return prop.getSinglePropertyValue( name );
		}
		catch ( Exception e ) {}
		return null;
	}


	private String getDocName( Property prop ) {
		return getPropertyValue( prop, "CSI_DocName" );
	}


	/**
	 * Only a case-insensitive "true" counts; null or any other text means not read-only.
	 */
	private boolean isDocReadOnly( Property prop ) {
		return "true".equalsIgnoreCase( getPropertyValue( prop, "CSI_DocReadOnly" ) );
	}


	/**
	* Consolidates markups
	*/
	private void consolidateMarkups () {
        // Defaults to true when the profile has no entry.
        boolean openAsActive = getProfile().getBoolean("Markup Options",
                CONSOLIDATE_OPEN_AS_ACTIVE_KEY, true);
    	ConsolidateDialog dialog = new ConsolidateDialog(getFrame());
        dialog.setModal(true);
        dialog.setOpenAsActive(openAsActive);
        Markup[] markups = getMarkupBean().getMarkups();
        Property guiProperty = findGuiProperty();
        dialog.setProperty(guiProperty);
		// Suggests "consolidated" as the markup type, but only when a GUI property exists.
		if ( guiProperty != null ) dialog.setDefaultValue( "CSI_MarkupType", "consolidated" );
		dialog.setMarkups(getMarkupBean().getMarkups());
		Markup	activeMarkup	=	getMarkupBean().getActiveMarkup();
        dialog.show();
        if (dialog.isConfirmed()) {
            boolean choice = dialog.getOutputChoice();
            // The dialog's output choice decides whether the markup property is fetched again with
            // creation allowed.
            Property markupProperty = refreshMarkupsAndGet(choice);
            MarkupLayer[] layers = dialog.getSelectedLayers();
            // Returning here skips the profile write below, so the stored preference is unchanged.
            if (layers == null || layers.length <= 0 || markupProperty == null) return;
            // Each selected layer is copied into one new markup, together with the per-markup data
            // of the layer's source markup.
            Markup markup = getMarkupBean().createMarkup();
            for (int i=0; i<layers.length; i++) {
            	MarkupLayer layer = getMarkupBean().copyLayer(markup, layers[i]);
            	copyLayerData( layers[i].getMarkup(), layer );
            }
            // If saving fails, the new markup is removed, SAVE_FAILURE is shown, and the
            // preference is left as it was.
            boolean saved = saveMarkupTo( markup, markupProperty );
            if (!saved) {
                getMarkupBean().deleteMarkup(markup);
                Messages.debugMsg("Could not write output file for consolidation.");
				MarkupUtil.showMessage( getPerformer(), Resources.loadDialogString( "SAVE_FAILURE" ), Resources.loadFrameString( "JVUE_SHORTNAME" ), 0 );
                return;
            }
            // Action value 3 keeps the consolidated markup and hides every markup that was open
            // when the dialog was set up. Any other value deletes the new markup and restores the
            // previously active one.
            switch (dialog.getActionChoice()) {
            case 3:
                saved = true;
                // hide the source markups
                for (int i=0; i<markups.length; i++) {
                    markups[i].setVisible(false);
                }
    			notifyConsolidated( saved );
                getMarkupBean().repaint();
                break;
        	default:
                saved = false;
                getMarkupBean().deleteMarkup(markup);
                getMarkupBean().setActiveMarkup(activeMarkup);
    			notifyConsolidated( saved );
                break;
        	}
			// Stores the kept/discarded outcome, so the next dialog opens with the last choice.
			WIN_INIENTRY	entry	=	new WIN_INIENTRY( "Markup Options", CONSOLIDATE_OPEN_AS_ACTIVE_KEY,
				saved );
			getProfile().add(entry);
        }
	}


	/**
	*	Notifies listeners that markups were consolidated into a file
	*	and whether the consolidated markup is kept open.
	*/
	private void notifyConsolidated ( boolean openConsolidated ) {
		// Event 26 carries a Boolean telling listeners whether the consolidated markup stays open.
		MarkupEvent	event	=	new MarkupEvent( getMarkupBean(), 26, new Boolean( openConsolidated ) );
		getMarkupBean().getMarkupBroadcaster().notifyListeners( event );
	}

	/**
	* Copies view states, user coordinate systems and layer sets
	*/
	private void copyLayerData(Markup fromMarkup, MarkupLayer toLayer) {
    	// View states and coordinate systems remap IDs on toLayer's entities. Layer sets are
    	// merged per markup.
    	copyViewState( fromMarkup, toLayer );
    	copyCoordSystems( fromMarkup, toLayer );
    	copyLayersets( fromMarkup, toLayer.getMarkup() );
	}

	/**
	 * Copy the ViewState information associated with the specified markup layer
	 *
	 * @param toLayer - Destination markup layer
	 */
	private void copyViewState(Markup fromMarkup, MarkupLayer toLayer) {
		// Creates the target view state on first use, so entity state indexes can be remapped into
		// it.
		MarkupViewState toViewState = (MarkupViewState)toLayer.getMarkup().getUserData(VIEW_STATE_KEY);
		if (toViewState == null) {
			toViewState = new MarkupViewState();
			toLayer.getMarkup().setUserData(VIEW_STATE_KEY, toViewState);
		}
		Messages.debugMsg("Copying ViewState information from " + fromMarkup + " to " + toLayer);
		MarkupViewState fromViewState = (MarkupViewState)fromMarkup.getUserData(VIEW_STATE_KEY);
		if (fromViewState != null) {
			// Copy all reserved states in this layer
			for (MarkupEntity entity : toLayer.getEntities()) {
				int fromState = entity.getUserDataInteger(VIEW_STATE_KEY);
				int toState = toViewState.addState(fromViewState.getState(fromState));
				entity.setUserDataInteger(VIEW_STATE_KEY, toState);
			}
			// Take over the view state count
			toViewState.setCount(fromViewState.getCount());
			// Copy all the view state information
			for (int key : fromViewState.getKeys()) {
				PAN_CtlImportFile[] files = fromViewState.getFiles(key);
				if (files != null) {
					for (int i=0; i<files.length; i++)
						toViewState.addFile(key, files[i]);
				}
			}
		}
	}

	/**
	 * Copy the UserCoordSys information associated with the specified markup
	 * layer.
	 *
	 * @param toLayer - Destination markup layer
	 */
	private void copyCoordSystems(Markup fromMarkup, MarkupLayer toLayer) {
		Hashtable tables = (Hashtable)toLayer.getMarkup().getUserData(USER_COORD_SYS_KEY);
		if (tables == null) {
			tables = new Hashtable();
			toLayer.getMarkup().setUserData(USER_COORD_SYS_KEY, tables);
		}
		Messages.debugMsg("Copying ViewState information from " + fromMarkup + " to " + toLayer);
		Hashtable fromTables = (Hashtable)fromMarkup.getUserData(USER_COORD_SYS_KEY);
		if (fromTables != null) {
			// Restarts at 1 on each call and grows past every clash. Example: an entity uses
			// system 4 on page 2, and the target page already holds 4 and 1. The copy is tried as
			// 1, which clashes, then 2, which is free. The entity gets ID 2, 2 is reserved, and
			// minCoordSysId becomes 3.
			int minCoordSysId = 1;
			for (MarkupEntity entity : toLayer.getEntities()) {
				int id = entity.getUserDataInteger(USER_COORD_SYS_KEY);
				int page = entity.getPage();
				// Entities on pages with no source systems keep their stored ID unchanged.
				PageCoordSystems fromPage = (PageCoordSystems) fromTables.get(new Integer(page));
				if (fromPage != null) {
					PageCoordSystems toPage = (PageCoordSystems) tables.get(new Integer(page));
					if (toPage == null) {
						toPage = new PageCoordSystems(page);
						tables.put(new Integer(page), toPage);
					}
					// Copy all systems in this page and renumber if necessary to make the system
					// ID is still unique in the corresponding page on the target markup
					CoordinateSystem[] fromSystems = fromPage.getSystems();
					for (int j=0; j<fromSystems.length; j++) {
						if (id == fromSystems[j].getID()) {
							boolean redo;
							CoordinateSystem toSystem = new CoordinateSystem(fromSystems[j]);
							do {
								redo = !toPage.isAvailable(toSystem);
								if (redo) {
									toSystem = new CoordinateSystem(minCoordSysId++, fromSystems[j]);
								}
							} while (redo);
							entity.setUserDataInteger(USER_COORD_SYS_KEY, toSystem.getID());
							toPage.reserve(toSystem.getID());
						}
					}
				}
			}
		}
	}

	/**
	 * Merges layer sets per page by name. A name already present in the target is not copied
	 * again, and new ones are added as copies made by the LayerSet copy constructor.
	 */
	private void copyLayersets (Markup fromMarkup, Markup toMarkup) {
		Hashtable	table	=	(Hashtable)toMarkup.getUserData( USER_LAYERSET_KEY );
		// A freshly created table is stored on toMarkup only when the source markup has a
		// layer-set table.
		if ( table == null ) table = new Hashtable();
		Messages.debugMsg( "Copying LayerSet information from " + fromMarkup + " to " + toMarkup );
		Hashtable fromTable = (Hashtable)fromMarkup.getUserData(USER_LAYERSET_KEY);
		if (fromTable  != null ) {
			Enumeration enumProp = fromTable.keys();
			while ( enumProp.hasMoreElements() ) {
				Integer	page	=	(Integer)enumProp.nextElement();
				NamedVector	namedVector	=	(NamedVector)fromTable.get( page );
				if ( namedVector != null ) {
					NamedVector	auxVector	=	(NamedVector)table.get( page );
					if ( auxVector == null ) {
						auxVector	=	new NamedVector ( namedVector.getName () );
						table.put( page, auxVector );
					}
					for ( int i = 0; i < namedVector.size(); i++ ) {
						LayerSet	layerset = (LayerSet)namedVector.elementAt( i );
						boolean	found = false;
						for ( int j = 0; j < auxVector.size(); j++ ) {
							LayerSet	elem = (LayerSet)auxVector.elementAt( j );
							if ( layerset.getName().equals( elem.getName() ) ) {
								found = true;
								break;
							}
						}
						if ( !found ) auxVector.addElement( new LayerSet( layerset ) );
					}
				}
		    }
		    toMarkup.setUserData( USER_LAYERSET_KEY, table );
		}
	}

	/**
	 * Exit markups
	 */
	private void exitMarkups () {
		// Closes the markups through the controller, passing false.
		getFrame().getController2().closeMarkups(false);
	}


	/**
	* Resolves the given property against the performer.
	*/
    private Property resolveMarkupProperty( Property prop ) {
		return MarkupUtil.findInPerformer( getPerformer(), prop );
    }

	/**
	* Saves sel markup to its original location
	*/
	public boolean saveMarkup( Markup markup ) {
        // A markup with no property yet goes the Save As route with no target.
        if (markup.getProperty() == null) {
            return saveMarkupTo( markup, (Property)null );
        } else {
            return getFrame().getController2().saveMarkupFile(getPerformer(), markup);
        }
    }

	/**
	*	Saves the markup to the given property
	* @param:		markup	-	markup to save
	* @param:		property	-	target property, may be null
	*/
	private boolean saveMarkupTo( Markup markup, Property property ) {
		// The markup must be one of the bean's markups; otherwise, or when none are open, the
		// result is false.
		Markup[]	markups	=	getMarkupBean().getMarkups();
		if ( markups != null && markups.length > 0 ) {
			//	check if markup is in the markup bean array
			int		index	=	-1;
			for ( int i = 0; i < markups.length; i++ ) {
				if ( markup == markups[i] ) {
					index	=	i;
					break;
				}
			}
			if ( index < 0 ) return false;
			boolean	changed	= getFrame().getController2().saveMarkupAs(getPerformer(), markup, property);
			// After a successful save, the first other open markup with the same name is deleted.
			// For example, saving B as A while A is open closes the old A.
			if ( changed )
				//	if a markup with same name is open, delete it
				for ( int i = 0; i < markups.length; i++ ) {
					if ( i != index && markups[i].getName().equals( markup.getName() ) ) {
				        getMarkupBean().deleteMarkup ( markups[i] );
				        break;
					}
				}
			return changed;
		}
		return false;
	}


	private boolean saveActiveMarkupDirect( Markup markupToSave ) {
		//	Exports the markup
		return getFrame().getController2().exportMarkup(getPerformer(), markupToSave);
	}


	/**
	* Return number of modified markups
	*/
	private int countModifiedMarkups () {
		// Counts isModified alone, without the read-only check that isMarkupDirty applies.
		Markup[]	markups	=	getMarkupBean().getMarkups();
		int	numDirty	=	0;
		for ( int i = 0; i < markups.length; i++ ) if ( markups[i].isModified() ) ++numDirty;
		return numDirty;
	}

    /**
     * New needs an editable markup property. Consolidate needs that plus at least two markups, and
     * Set Active needs at least two.
     */
    public void viewActivated() {
        super.viewActivated();
		MarkupBean	markupBean	=	getMarkupBean();
		boolean		moreThanOne	=	false;
		boolean		enabled		=	MarkupUtil.isEditable( findMarkupProperty() );
		if ( markupBean != null ) {
			Markup[] markups = getMarkupBean().getMarkups();
			moreThanOne	=	(markups != null && markups.length > 1 );
		}
        setEnabledChoice( NEW_MARKUP_CHOICE, enabled );
        setEnabledChoice( CONSOLIDATE_CHOICE, enabled && moreThanOne );
        setEnabledChoice( SET_ACTIVE_CHOICE, moreThanOne );
        updateChoiceStates();
    }


	private static final boolean isMarkupDirty(Markup markup) {
        // Dirty means non-null, modified and not read-only.
        return (markup != null && markup.isModified() && !markup.isReadOnly());
	}


	/**
	* Updates enablement state of choices
	*/
	private void updateChoiceStates () {
		boolean	someMarkupsDirty = false, currMarkupDirty = false;
		MarkupBean	markupBean	=	getMarkupBean();
		if ( markupBean != null ) {
			Markup[] markups = markupBean.getMarkups();
			Markup currMarkup = getMarkupBean().getActiveMarkup();
			// Save All is considered only with more than one markup. With a single markup it stays
			// disabled even when that markup is dirty.
			someMarkupsDirty = ( markups != null && markups.length > 1 );
			if ( someMarkupsDirty ) {
				someMarkupsDirty = false;
				for ( int i = 0; i < markups.length; i++ ) {
	                if ( isMarkupDirty(markups[i]) ) { someMarkupsDirty = true; break; }
				}
			}
			currMarkupDirty = isMarkupDirty(currMarkup);
		}
        setEnabledChoice(SAVE_ALL_CHOICE, someMarkupsDirty);
        setEnabledChoice(SAVE_CHOICE, currMarkupDirty);
		setEnabledByCurrentState();
  	}

    /**
     * Events 8, 10, 11 and 12 rebuild the combo and the choices that depend on the markup count.
     * Every event then updates the save choices.
     */
    public void onMarkupEvent(MarkupEvent e) {
        if (getMarkupBean() == null) return;
        switch (e.getEvent()) {
        case 8:
        case 10:
        case 11:
        case 12: {
            markupsCombo.updateMarkups();
			Markup[] markups = getMarkupBean().getMarkups();
			boolean moreThanOne = ( markups != null && markups.length > 1 );
	        setEnabledChoice( CONSOLIDATE_CHOICE, MarkupUtil.isEditable( findMarkupProperty() ) && moreThanOne );
	        setEnabledChoice( SET_ACTIVE_CHOICE, moreThanOne );
	  		setEnabledByCurrentState();
        }
            break;
        }
  		updateChoiceStates();
	}


	public void onModelEvent( VueModelEvent event ) {
		switch ( event.getType() ) {
			// Model events 21 and 29 re-evaluate the session-dependent choices.
			case 21 :
			case 29 :
	  			setEnabledByCurrentState();
				break;
		}
	}

	/**
	* Returns the security feature of this action
	*/
	protected int getFeature () {
		return 14;
	}


	/**
	* Disables choices while a conflicting operation is performed
	*/
    protected void onConflictOpPerforming(int opType) {
		// Save choices are left as they are while the conflicting operation runs.
		setEnabledChoice( NEW_MARKUP_CHOICE, false );
		setEnabledChoice( CONSOLIDATE_CHOICE, false );
		setEnabledChoice( SET_ACTIVE_CHOICE, false );
		setEnabledChoice( OPEN_CHOICE, false );
	}


	/**
	* Re-enables choices once the conflicting operation is performed
	*/
    protected void onConflictOpPerformed(int opType) {
		// Re-applies the same rules as viewActivated once the operation is done.
		Markup[] markups = getMarkupBean().getMarkups();
		boolean moreThanOne = ( markups != null && markups.length > 1 );
		boolean enabled	=		MarkupUtil.isEditable( findMarkupProperty() );
        setEnabledChoice( NEW_MARKUP_CHOICE, enabled );
		setEnabledChoice( CONSOLIDATE_CHOICE, enabled && moreThanOne );
		setEnabledChoice( SET_ACTIVE_CHOICE, moreThanOne );
 		setEnabledByCurrentState();
    }


    public void onViewEvent(VueEvent e) {
        // View event 3023 is handled here only when a markup bean exists; everything else goes to
        // the superclass.
        if ((e.getEvent() == 3023) && (getMarkupBean() != null)) {
            setEnabledByCurrentState();
        } else {
            super.onViewEvent(e);
        }
    }


    private boolean isInCollaborationSession() {
		CollaborationBean	collabBean	=	getPerformer().getCollaborationBean();
		return collabBean != null && collabBean.isInSession();
    }

	protected void setEnabledByCurrentState() {
		CollaborationBean	collabBean	=	getPerformer().getCollaborationBean();
		boolean	activeMarkupIsDirty		=	false;
		if ( getMarkupBean() != null) activeMarkupIsDirty = isMarkupDirty(getMarkupBean().getActiveMarkup());
		// In a session only the host may open, save, save as or view information, and Exit is not
		// touched. Outside a session Open, Information and Exit are always enabled, and Save As
		// needs an editable markup property.
		if(collabBean != null  &&  collabBean.isInSession()) {
			boolean	isHost	= collabBean.isHost();
            setEnabledChoice( OPEN_CHOICE, isHost);
            setEnabledChoice( SAVE_CHOICE, isHost && activeMarkupIsDirty);
            setEnabledChoice( SAVE_AS_CHOICE, isHost);
            setEnabledChoice( INFORMATION_CHOICE, isHost);
		} else {
            boolean	isEditable		=	MarkupUtil.isEditable( findMarkupProperty() );
            setEnabledChoice( OPEN_CHOICE, true);
	            setEnabledChoice( SAVE_CHOICE, activeMarkupIsDirty);
	            setEnabledChoice( SAVE_AS_CHOICE, isEditable );
	            setEnabledChoice( INFORMATION_CHOICE, true );
	            setEnabledChoice( EXIT_CHOICE8, true );
	    	}
	}

	public void onCollaborationEvent(CollaborationEvent e) {
		switch(e.getEvent()) {
		// Collaboration events 6, 7 and 15 re-evaluate the choices that depend on the session.
		case 6:
		case 7:
		case 15:
			setEnabledByCurrentState();
			break;
		}
	}


    private boolean askConfirmation(String msg) {
        // True only when the option pane returns 0.
        return GUIFactory.createOptionPane().showConfirmDialog(getPerformersGraphicSource(),
                msg, Resources.loadFrameString("JVUE_SHORTNAME"), 0) == 0;
    }

    /**
     * Both getProperty overloads delegate to the performer's controller.
     */
    public Property getProperty(Property prop) {
        return getPerformer().getController().getProperty(prop);
    }

    public Property getProperty(String element) {
        return getPerformer().getController().getProperty(element);
    }
}
