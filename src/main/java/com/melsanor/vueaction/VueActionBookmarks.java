package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.InfoDialog;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.VueFrame;
import com.melsanor.vueframe.VueInternalFrame;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Action processing bookmarks.
 * Adds bookmarks to a TabbedPane or other container.
 * The bookmarks manage links by two modes.
 * <ul>
 * <li> Tooltip mode
 * <li> Tree mode
 * </ul> 
 */
public class VueActionBookmarks extends VueActionMultiMenu implements VueViewListener  {
	private static final String viewKey = "VIEW_BOOKMARKS";
	private static final String[] goBackKeys = { "HYPERLINK_GO_BACK" };
	private static final String[] goBackIds = { "HYPERLINK_GO_BACK" };
	private static final String[] backLabels = { "Back" };
	private static final int noneIndex = 0;
	
	private static final int SMALL_DELTA = 50;
	private static final int LARGE_DELTA = 750;
	private static final int MAX_QUEUE = 5000;
	private static final int TREE_SIZE = 160;

	/** Toolbar container for tree */
	private CToolBar toolBar = null;
	/** Tree container */
	private CScrollPane scrollPane = null;
	/** Tree view of bookmarks */
	private CTableTree bookmarkTree = null;
	/** Tree root node */
	private CMutableTreeNode rootNode = null;

	private LinkTooltip jobQueue;
	
	/** Tell if the bookmark container is already built */
	private boolean loaded = false;
	
	/** Constructor */
	public VueActionBookmarks() {
		super( viewKey, null, null, goBackKeys, goBackKeys, goBackIds, backLabels );
		setExclusion(false);
		setCheckboxes(false);
		setItemView( (byte) noneIndex, 1 );
		setViewListener(true);
		setExclusion(false);	
	}

	/** Process add to view event */
	public void addViewToContext(Object context, String vtid) {
	  if ( context instanceof CPopupMenu ) {
			super.addViewToContext(context, vtid);
			updateMenuItems();
	  }
	  else if ( context instanceof CToolBar ) {
			// The tree and its scroll pane are built once and then reused for every later toolbar.
			if ( bookmarkTree == null ) {
				
				super.addViewToContext(null, null);
				
			  rootNode = GUIFactory.createMutableTreeNode();
			  
			  String root = fileName( getPerformer().getFile() );

				rootNode.setUserObject(
					new BookmarkRow( this, new PAN_BOOKMARK(-1L, -1, 0, root, null)));

				rootNode.setExpanded(true);
				
				bookmarkTree = GUIFactory.createTableTree(rootNode);
				
				String title;
				try {
					// Part 2 of the VIEW_BOOKMARKS resource is the column title. Any failure falls
					// back to "Bookmarks".
					title = (String) loadResourcePart( "VIEW_BOOKMARKS", 2);
				}
				catch (Exception e) {
					 title = new String("Bookmarks");
				}
				
        bookmarkTree.setRootVisible(false);	
				bookmarkTree.setAutoResizeMode( 0 );
				bookmarkTree.setColumnTitles(new String[] { title });
				bookmarkTree.setPreferredColumnWidth(0, TREE_SIZE);

				bookmarkTree.addActionListener(this);
				scrollPane = GUIFactory.createScrollPane( bookmarkTree );
				scrollPane.setPreferredSize( new Dimension(TREE_SIZE, TREE_SIZE) );
				((Component) scrollPane).setName(title);
			}

			// The scroll pane is detached from the previous toolbar before the new one becomes its
			// host.
			if ( toolBar != null ) {
		  	try {
		  		if ((toolBar != null) && (toolBar.getComponentCount() > 0)) toolBar.remove((Component) scrollPane);				  	
				}
				catch( Exception e ) {;}
			}

   		toolBar = (CToolBar) context;
	  	setTreeVisible( hasBookmarks() );
	  }
	}

	/** Process remove from view event */
	public void removeViewFromContext(Object context) {
		if ( context instanceof CMenu ) super.removeViewFromContext(context);
	  else if ( context instanceof CToolBar ) {
	  	clearTree();
	  	setTreeVisible(false);
	  }
	}

	/** Enable bookmarks */
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		if ( scrollPane != null ) scrollPane.setEnabled(state);
	}

	/** Process select row in the tree */
	public void unrecognizedAction(ActionEvent e) {
		// Tree clicks are ignored in Clb mode while the view is locked. They navigate without a
		// history entry, unlike link events.
		if ( e.getSource() instanceof CTableTree && !isInClbModeAndViewLocked() ) {
			try {
				PAN_BOOKMARK pan = null;
				int row = bookmarkTree.getSelectedRow();			
				if ( row >= 0 ) {
					pan = (PAN_BOOKMARK) 
						((BookmarkRow) bookmarkTree.getNodeAt(row).getUserObject()).getValue();
				}
				if( pan != null ) {
					navigateTo( pan.getTarget(), false );
				}
			}
			catch ( Exception ex ) {
				Messages.debugMsg("Failed to process bookmark target... ", ex);
			}
		}
	}
	
	/** Loads one part of a bookmark resource
	 * @param resourceKey	defines bookmark view
	 * @param index	position in resource string
	 */
	private final Object loadResourcePart( String resourceKey, int index ) {
		// All three parts are read in order whatever the index. Part 1 is a path that is turned
		// into an icon.
		Object[] values = new Object[3];
		StringBuffer myResource = loadResourceStringBuffer( resourceKey );
		values[0] = Resources.nextPart(myResource);
		values[1] = getIconFromPath(Resources.nextPart(myResource));
		values[2] = Resources.nextPart(myResource);
		return values[index];
	}

	/** 
	 * Navigate to target 
	 * @param target	Navigation commands
	 * @param xref	Push a history entry before the first navigation step
	 */
	private void navigateTo(String target, boolean xref) {
		
		if ((target == null) || (target.length() == 0)) return;
		Messages.debugMsg( "Bookmarks target :"+ target);

		// Iterate the expected target fragments
		// Navigating one fragment at a time.

		StringTokenizer targetTokenizer = 
			new StringTokenizer( target.trim() , "\n"); 
		
		String action = null;
		while ( targetTokenizer.hasMoreTokens() ) {
			action = targetTokenizer.nextToken();
			
			int index = action.indexOf('=');
			String param = null;
			if ( index >= 0 ) {
				param = action.substring(index+1);
				action = action.substring(0, index);
			}
			if ( action.equalsIgnoreCase("DOC") ) {
			  // This is the last instruction process.
			  if ( param == null ) continue;
				String action2 = null;
				// The opened document receives everything after this DOC command and its newline.
				// For "PAGE=2\nDOC=a.pdf\nZOOM=2", docIndex is 7, docLen is 9 and action2 is
				// "ZOOM=2". Commands after DOC never run in this document because of the break
				// below.
				int docIndex = target.indexOf("DOC="+param);
				int docLen = ("DOC=").length() + param.length();
				if ( docIndex >= 0 && target.length() > docIndex + docLen + 1 ) {
					action2 = target.substring(docIndex + docLen + 1);
				}
				fireHyperlink( param, true, true, action2 );
				break;
			}
			else {
				if ( action.equalsIgnoreCase("PAGE") && param != null ) {
			  	int page = -1;
			  	try {
			  		// Pages are 1-based. An unparsable value becomes -1 and, like any out-of-range
			  		// page, is ignored.
			  		page = (new Integer(param)).intValue();
			  	} 
			  	catch (NumberFormatException ex) {
			  		page = -1;
			  	}
		  		int pageCount = getPerformer().getFileInfo().getPagesNumber();
					// No need to set page if it's the same as current
					if ( page != getPerformer().getPage() ) {
				  	// The page change is queued on the performer's root job group rather than
				  	// applied here.
				  	if (page > 0 && page <= pageCount) {
				  		// History is pushed at most once per navigation, before the first command
				  		// that changes the view. Clearing xref stops later commands from pushing
				  		// again.
				  		if ( xref ) { 
								addHistoryEntry();
								xref = false;
				  		}
						
							// Set page as an external Job
							getPerformer().getRootJobGroup().add(
								new BookmarkPageJob(this, "Set Page", page) );
				  	}
					  
					}
					
				}
				else if ( action.equalsIgnoreCase("FIT") ) {
						// Do xrefs if necessary
				  	if ( xref ) { 
							addHistoryEntry();
							xref = false;
				  	}
					// Fit in window
					getPerformer().getController().zoomFit();
				}
		  	else if ( action.equalsIgnoreCase("POS")) {
					// Set position
					StringTokenizer posTokenizer = 
						new StringTokenizer(param, ",");
					
					double[] point = { 0.0, 0.0 };
					
					try {
						// Missing coordinates stay 0.0, so "POS=5" pans to (5, 0).
						for ( int i=0; i< 2 && posTokenizer.hasMoreTokens(); i++) {
							point[i] = Util.parseDouble(posTokenizer.nextToken(), false);
						}
						PAN_CtlPoint pan = new PAN_CtlPoint( point );
						getPerformer().panTo(pan);
					}
					catch (Exception ex) {
						Messages.debugMsg(20, "Failed to process POS target = "+param, ex);
					}
				}
				else if ( action.equalsIgnoreCase("RANGE")) {
				  // Set range
					StringTokenizer rangeTokenizer = 
						new StringTokenizer(param, ",");
					
					double[] range = { 0.0, 0.0, 0.0, 0.0 };
					
					try {
						int i;
						for ( i=0; i< 4 && rangeTokenizer.hasMoreTokens(); i++) {
							// Values past the fourth are ignored. Fewer than four abort the
							// command at the check below.
							range[i] = Double.valueOf(rangeTokenizer.nextToken()).doubleValue();
						}
						// Check if correct number of parameters are found
						if (i == 4) {
							PAN_CtlRange pan = new PAN_CtlRange( range[0], range[1], range[2], range[3]);
							// Check if Y is flipped
							double pageHeight = getPerformer().getPageSize().height();
							// A negative product means the range and the page run in opposite Y
							// directions, so Y is swapped to follow the page.
							if(pageHeight*pan.height()<0)pan.swapY(); 
							getPerformer().setViewExtents(pan);
						}
						else {
							Messages.debugMsg(20, 
								"Invalid range "+param+" aborting processing target");
						}
					}
					catch (Exception ex) {
						Messages.debugMsg(20, "Failed to process range target = "+param, ex);
					}
				}
				else if ( action.equalsIgnoreCase("VIEW") && param != null ) {
					// View numbers are 0-based. A non-numeric value throws here, leaves navigateTo
					// and lands in the caller's catch.
					int vnum = (Integer.valueOf(param)).intValue();
					PAN_VIEW[] views = getPerformer().getViewNames();
					if (vnum >= 0 && vnum < views.length) {
						if ( xref ) { 
							addHistoryEntry();
							xref = false;
						}
						getPerformer().setView( views[vnum],0);
					}
					
				}
				else if ( action.equalsIgnoreCase("ROTATE") && param != null ) {
				
					try {
						int rotate = (Integer.valueOf(param)).intValue();
						if ( xref ) {
							addHistoryEntry();
							xref = false;
						}
						getPerformer().setRotate(rotate);							
					}
					catch ( NumberFormatException ex ) { ; }
				}
				else if ( action.equalsIgnoreCase("FLIP") && param != null ) {
					// Flip must be one of the 4 constrained values
					if (param.equals("NONE")) {
						getPerformer().setFlip( 0 );
					}
					else if ( param.equalsIgnoreCase("X") ) {
						if ( xref ) {
							addHistoryEntry();
							xref = false;
						}
							getPerformer().setFlip( 1 );	
					}
					else if ( param.equalsIgnoreCase("Y") ) {
						if ( xref ) {
							addHistoryEntry();
							xref = false;
						}
						getPerformer().setFlip( 2 );				
					}
					else if ( param.equalsIgnoreCase("XY") ) {
						if ( xref ) {
							addHistoryEntry();
							xref = false;
						}
						getPerformer().setFlip( 3 );										
					}
				}
				else if ( action.equalsIgnoreCase("ZOOM") && param != null ) {
					double zoom = 0;
					try {
						zoom = (Double.valueOf(param)).doubleValue();
					} catch (NumberFormatException ex) {
						zoom = 0;
					}
					// Zero, which includes an unparsable value, leaves the zoom unchanged.
					if ( zoom != 0 ) {
						if ( xref ) {
							addHistoryEntry();
							xref = false;
						}
						getPerformer().setZoom(zoom);
					}
					
				}
				else if ( action.equalsIgnoreCase("NOTE") && param != null ) {
					InfoDialog dialog = new InfoDialog( getFrame() );
				
					String[] info = parseNoteFields( param );
					dialog.setInfo( info[0], info[1], info[2], info[3] );

					// The link tooltip is hidden before the note dialog is shown.
					getJobQueue().hide();
					dialog.show();
				}
				else if ( action.equalsIgnoreCase("PAGETITLE") && param != null ) {
					PAN_BOOKMARK[] bookmarks = getPerformer().getBookmarks();
					for (int i=0; i < bookmarks.length; i++) {
						if (param.equalsIgnoreCase(bookmarks[i].getName())) {
							// Recurses into the named bookmark's own target with the current xref
							// state. Only the first case-insensitive name match is followed.
							navigateTo( bookmarks[i].getTarget(), xref );		
							break;
						}
					}
				}
				else if ( action.equalsIgnoreCase("VIEWNAME") && param != null ) {
					PAN_VIEW[] views = getPerformer().getViewNames();
					for ( int i=0; i< views.length; i++ ) {
						// View names match case-sensitively, and the matching index is passed
						// along with the view.
						if ( param.equals( views[i].getName() ) ) {
							if ( xref ) {
								addHistoryEntry();
								xref = false;
							}
							getPerformer().setView( views[i],i);
							break;							
						}
					}
				}
			}
		}
	}
	
	/**
	 * utility function to filter out the file name from a file path.
	 * The path can either be in backslash or forward slash format. If
	 * no path delimiter is found, the entire argument is returned.
	 * else the last part of the path is returned
	 * 
	 * @param filepath the path from which the file name is to be
	 * extracted
	 */
	private String fileName( String filepath ) {
		// When any backslash is present, forward slashes are not looked at. A delimiter at index 0
		// does not count, so "/a" is returned whole.
		int slash = filepath.lastIndexOf("\\");
		if ( slash < 0 ) slash = filepath.lastIndexOf("/");
		if ( slash > 0 ) {
			return filepath.substring( slash + 1 );
		}
		return filepath;
	}

	/**
	 * utility function to filter out the directory from a file path.
	 * The path can either be in backslash or forward slash format. If
	 * no path delimiter is found, an empty string is returned,
	 * else the path up to and including the last delimiter is returned
	 * 
	 * @param filepath the path from which the directory is to be
	 * extracted
	 */
	private String directoryOf( String filepath ) {
		int slash = filepath.lastIndexOf("\\");
		if ( slash < 0 ) slash = filepath.lastIndexOf("/");
		if ( slash > 0 ) {
			return filepath.substring(0,slash+1);
		}
		return "";
	}

	/**
	 * Perform the actual linking
	 * 
	 * @param file link target
	 * @param applet Get in a new applet - don't use external browser
	 * @param xrefs if set opens the link in a new window
	 * @param target navigation target applied in the opened document
	 */
	private void fireHyperlink(String file, boolean applet, boolean xrefs, String target)
	{
		// Opening is queued as a job on the root job group rather than done directly.
		getPerformer().getRootJobGroup().add(new BookmarkOpenJob(
			this, "Fire Hyperlink", file, applet, xrefs, target));
	}
		
	private void openLink(String file, boolean applet, boolean xrefs, String target)
	{
	 	String filename = fileName( file );
	 	if ( applet )  {
	 		if (xrefs) {
	 			if ( file == null || file.equals("") ) {
	 				showWarningMessage( loadResourceString("HYPERLINK_NOT_ESTABLISHED"),
	 					loadResourceString("JVUE_SHORTNAME") );
	 				return;
	 			}
				// Resolve the link relative to the current document
				try {
						DocID baseID = getPerformer().getDocID();
						PAN_RESOURCEINFO resourceInfo = new PAN_RESOURCEINFO(
							3, "", file, true);
						resourceInfo.setSearchPaths("$(Direct);$(BaseFile);$(PATHS=XREFPATHS)");
						String urlRelativePrefix = baseID.getOriginalUrl();
						resourceInfo = getPerformer().getController().resolveResource(
								resourceInfo,
								urlRelativePrefix);
				
						DocID doc;
						// A resolved path opens directly. An unresolved http, https, mailto,
						// upload or ftp link goes to the browser. Anything else opens as a
						// cross-reference document. The current document is the parent of either.
						if(!resourceInfo.isMissing())
						{
							doc = new DocID(resourceInfo.getResolvedPath());	
						}else{
							if(isExternalUrl(file)){
								openInBrowser(file);
								return;
							}
							doc = new DocID( file );
							doc.setXRef(true);
						}
						doc.setParent(baseID);
						
						// The opening state is set before the new frame is created, and the
						// finally block restores it even when opening fails.
						getPerformer().setState( "STATE_OPENING", "CLIENT_IDLE" );									
						VueFrame frame = new VueFrame( getFrame(), doc );								
						// The remaining navigation commands reach the new frame as a 3050 event,
						// the same event id that onViewEvent treats as a link.
						if (target!=null){
							VueEvent event = new VueEvent(2,
										3050, this, 
										 new PAN_LINK(0, 0, null, target, null));
							frame.getVueBroadcaster().notifyListeners(event);									
						}
	   				} 
	   			catch (Exception e) {
					Messages.msg("Firing hyperlink in a new window failed.", e);
	   			}
	   			finally{
					getPerformer().setState( "CLIENT_IDLE", "STATE_OPENING" );	
	   			}
	   						
	 		}
	 		else {
	 			// Replace the current window file name
		   		if ( getFrame().getActiveView() instanceof VueInternalFrame ) {
					getFrame().getActiveView().attachBean(getPerformer());
		   		}
		   		// Only the file name part of the link is kept; the path is dropped.
		   		getPerformer().setFile(new DocID(filename));	   				
	 		}
	 	}	 	
	 	else {
			URL appletURL = getFrame().getApplet().getDocumentBase();
			URL targetURL;
	
			// Only absolute URLs are accepted
			try {
				targetURL = new URL(filename); // absolute URL.
			}
			catch( MalformedURLException mue ) {
				GUIFactory.createOptionPane().showMessageDialog(
					getPerformersGraphicSource(), 
					loadResourcePart("MALFORMED_URL", 0),
					null,
					2);
				return;
			}
	 			
			AppletContext ac = getFrame().getApplet().getAppletContext();
			if ( xrefs ) {
				// Cross-reference links open in a new browser window; other links replace the
				// current page.
				ac.showDocument( targetURL, "_blank" ); // open in new browser window.
			}
			else {
				ac.showDocument( targetURL );
			}
	 	}
	}

	/**
	 * Check if the given URL is external
	 * 
	 * @param file URL
	 * @return true if the url protocol is external from swing
	 */
	private boolean isExternalUrl(String file) {
		// The prefix checks ignore case.
		return (file.toLowerCase().startsWith("http://")||file.toLowerCase().startsWith("https://")
				||file.toLowerCase().startsWith("mailto:")||file.toLowerCase().startsWith("upload://")
				||file.toLowerCase().startsWith("ftp://"));
	}
	
	
	/*
	 * Choice management
	 */  
	/** Process choice event */
	public void choiceAction(int outcome) {
		switch (outcome) {
			case noneIndex:
				// Back first pops this frame's history. With no history, a child frame brings its
				// parent's owner frame to the front and then removes itself.
				if ( getFrame().hasHistory() ) {
					getFrame().popHistory();
					updateMenuItems();	
				}
				else if ( hasFrame() ) {
					getFrame().getParentFrame().getOwnerFrame().toFront();
					getFrame().getParentFrame().removeChildFrame( getFrame() );
				}
				break;
		}
	}

	/** Returns true if the frame has a parent frame */
	private boolean hasFrame() {
		return getFrame()!=null && getFrame().getParentFrame() != null;
	}

	/** Update menu items */
	private void updateMenuItems() {
	  Enumeration contexts = getContexts();
	  while (contexts.hasMoreElements()) {
	  	Object context = contexts.nextElement();
	  	if (context instanceof CPopupMenu && getMenuChild(context)!=null) {
				CMenuItem item = (CMenuItem) getChildItem(context, noneIndex);
				if (item != null) {										
					// Back is shown and enabled only when there is history to pop or a parent
					// frame to return to.
					boolean enable = ( getFrame().hasHistory() || hasFrame() );
					item.setVisible( enable ); 
					item.setEnabled( enable );
				}									
			}
		}
	}
	
	/** Push view in history */
	public void addHistoryEntry() {
			getFrame().pushHistory();
			updateMenuItems();
	}
	
	/** Use to process events received from the observed view */
	public void onViewEvent( VueEvent event ) {
		switch (event.getEvent()) {
			case 3050:
				try {
					// Link events push a history entry before the first navigation step.
					navigateTo( ((PAN_LINK) event.getParameter()).getTarget(), true);					
				} 
				catch (Exception e) {
					Messages.debugMsg("Exception while processing link bookmark ... ", e);
				}
				break;
			case 3053:
				// Show the link tooltip
				if ( event.getParameter()!= null && event.getParameter() instanceof Object[] ) {
					// The parameter is expected as an array of a PAN_CtlPoint followed by a
					// PAN_LINK.
					Object[] parameters = (Object[]) event.getParameter();
					PAN_CtlPoint p = (PAN_CtlPoint) parameters[0];
					PAN_LINK link = (PAN_LINK ) parameters[1];
					getJobQueue().update( link, p, true );
				}
				break;
			case 3054:
				// Hide the link tooltip
				getJobQueue().hide();
				break;
		}		
	}
	
	/** This second listener manages the file opening */
	public void onFileEvent( VueEvent event ) {
		// Events 6 and 16 disable the action and hide the tree. Event 4 forces a rebuild.
		switch (event.getEvent()) {
			case 4 :
				loaded = false;
				refreshBookmarks();
				updateMenuItems();
				break;
			case 6 :
			case 16 :
			  setEnabled(false);
		  	setTreeVisible(false);
				updateMenuItems();
		  	break;
			case 17:
				refreshBookmarks();
				break;
		}
	}

	/**
	 * loaded is set only after a tree is built, so a later event 17 does not rebuild it. Event 4
	 * clears the flag first and so always rebuilds.
	 */
	private final void refreshBookmarks() {
		// Avoid calling twice this method each time the file is open
		if (loaded) return;
		try {
			if ( hasBookmarks() ) {
				setEnabled(true);
			  clearTree();
			  buildTree();
			  setTreeVisible(true);
			  updateTree();
				loaded = true;
			}
			else {
				setTreeVisible(false);
			}
		}
		catch (Exception e) {
			Messages.debugMsg("No bookmarks ... ");
		}
	}
	
	/** Returns true if the document has bookmarks */
	private final boolean hasBookmarks() {
		PAN_BOOKMARK[] bookmarks = getPerformer().getBookmarks();
		return (bookmarks!=null && bookmarks.length>0);
	}

	/**
	 * Builds the bookmark shortcut tree
	 */
	private void buildTree() {
		
		PAN_BOOKMARK[] bookmarks = getPerformer().getBookmarks();
		
		CMutableTreeNode previous = rootNode;
		CMutableTreeNode current = null;
		
		for (int i = 0; bookmarks != null && i < bookmarks.length; i++) {
			current = GUIFactory.createMutableTreeNode();
			// Climb up to the parent of the new bookmark level
			while (true) {
				try {
					if (previous == null ||
						((PAN_BOOKMARK) ((BookmarkRow) previous.getUserObject()).getValue()).getLevel() < bookmarks[i].getLevel()) {
						break;
					}
				}
				catch (Exception e) {
					Messages.debugMsg(10, "Invalid user data in parent recursion", e);
				}
				previous = previous.getParentNode();						
			}
			
			if (previous==null) {
				previous = rootNode;
			}
			previous.add(current);
			current.setUserObject( new BookmarkRow(this, bookmarks[i]) );
			current.setParentNode( previous );
			previous.setExpanded( true );		
			previous = current;
		}
	}
	
	/** Clear the shortcut tree */
	private void clearTree(){
		if ( bookmarkTree != null ) bookmarkTree.clearSelection();
		if ( rootNode != null ) {
			// Children are removed from the last index down so the remaining indices stay valid.
			for ( int i= rootNode.getChildCount()-1; i>=0 ; i--  ) {
				rootNode.remove( i );						
			}
		}
	}
	
	/** Add or remove tree from view */
	private void setTreeVisible( boolean state ) {
		if ( toolBar != null && scrollPane != null ) {
			if (state) {									
				boolean isshown = false;										 
				// Only a CTabbedPane is checked for an existing tab. Any other toolbar gets the
				// scroll pane added each time the tree is shown.
				if (toolBar instanceof CTabbedPane) {
					for ( int i=0; i< ((CTabbedPane)toolBar).getTabCount(); i++ ) {
						if ( ((CTabbedPane)toolBar).getComponentAt(i) == scrollPane ) {
							isshown = true;
							break;
						}
					}
				}
				if ( !isshown ) {
					// The profile option Options/ShowTree defaults to true and is passed to add.
					boolean showTree = getProfile().getBoolean("Options", "ShowTree", true);
					toolBar.add(scrollPane, showTree );
					Component toolBarComp = (Component)toolBar;
					if(toolBarComp.getParent()!=null)
				    	toolBarComp.setBackground(toolBarComp.getParent().getBackground());					
					bookmarkTree.setBackground(Color.white);
				    ((Component)bookmarkTree).getParent().setBackground(Color.white);
				}

				
			}
			else {
				try {
					if (toolBar.getComponentCount() > 0) toolBar.remove((Component) scrollPane);				  	
				}
				catch( Exception e ) {;}				
			}	
			// The owner frame is revalidated so the added or removed pane gets laid out.
			getFrame().getOwnerFrame().validate();			
		}
	}

	/** Update the shortcut tree */
	private void updateTree() {
		bookmarkTree.update();						
	}

	/**
	 * The tooltip queue is created on first use with LARGE_DELTA and MAX_QUEUE.
	 */
	private LinkTooltip getJobQueue() {
		if ( jobQueue == null ) {
			jobQueue = new LinkTooltip( this, LARGE_DELTA, MAX_QUEUE );
		}
		return jobQueue;	
	}
	
	private String[] parseNoteFields( String comment ) {
		String subject = "";
		String author = "";
		String modified = "";
		String notes = "";
		// Only one leading and one trailing double quote are stripped.
		if ( comment.startsWith("\"") ) {
			comment = comment.substring(1);
		}
		if ( comment.endsWith("\"") ) {
			comment = comment.substring(0,comment.length()-1);
		}
		StringTokenizer noteTokenizer = 
			new StringTokenizer(comment, "\001"); 
		// Records are split on \001, and each record is split on \002 into tag/value pairs. A tag
		// with no following value is skipped, and a later record overrides an earlier one. Fields
		// never found stay empty.
		while ( noteTokenizer.hasMoreTokens() ) {
			
			String record = noteTokenizer.nextToken();
			StringTokenizer fieldTokenizer = 
				new StringTokenizer( record, "\002" );
			while ( fieldTokenizer.hasMoreTokens() ) {	
				String tag = fieldTokenizer.nextToken();
				if ( tag.equalsIgnoreCase("Subject") && 
					 fieldTokenizer.hasMoreTokens() ) {
					subject = fieldTokenizer.nextToken(); 
				}
				else if ( tag.equalsIgnoreCase("Author") && 
			    		  fieldTokenizer.hasMoreTokens() ) {
					author = fieldTokenizer.nextToken(); 
				}
				else if ( tag.equalsIgnoreCase("Modified") && 
					 	  fieldTokenizer.hasMoreTokens() ) {
					modified = fieldTokenizer.nextToken(); 
				}
				else if ( tag.equalsIgnoreCase("Notes") && 
						  fieldTokenizer.hasMoreTokens() ) {
					notes = fieldTokenizer.nextToken();
					if ( notes != null ) {
						if (notes.length() > 0) {
							// Make sure every carriage return is followed by a line feed
							int is = notes.indexOf('\r', 0);
							while (is > 0) {
								if ( is + 1 >= notes.length() || notes.charAt(is+1) != '\n' ) {
									notes = notes.substring(0, is+1) 
										+ '\n' + notes.substring(is+1, notes.length());
									is = notes.indexOf('\r', is+1);
								}
								else is = notes.indexOf('\r', is+1);
							}
						}
					}
				}						
			}
		}
		// This order matches the setInfo call in navigateTo.
		String[] result = { subject, author, modified, notes };
		
		return result;
	}

	/** Open link in new browser window */
	private void openInBrowser(String uri) {
		Messages.debugMsg("Open link in browser "+uri);
		java.applet.AppletContext ac = null;
		try {
			// Open link in a new window in applet mode
			try{
				 ac = getFrame().getApplet().getAppletContext();				
			}catch(Exception e){
				//ignore
			}
			if(ac!=null){
				 ac.showDocument(new URL(uri), "__blank");	
			}else if(JavaVendor.isWindows()){
				 String link = new URI(uri).toASCIIString();
				 if (!isExternalUrl(link)) {
					 throw new MalformedURLException("Unsupported link: " + uri);
				 }
				 Runtime.getRuntime().exec(new String[] {
					 "rundll32", "url.dll,FileProtocolHandler", link });			
			}
		} catch (Exception e1) {
			Messages.error("Error opening link in browser", e1);
		}
	}

	/** Gives the helper classes access to {@link #loadResourcePart(String, int)} */
	static Object accessResourcePart( VueActionBookmarks action, String resourceKey, int index ) {
		return action.loadResourcePart( resourceKey, index );
	}

	/** Gives the helper classes access to {@link #openLink(String, boolean, boolean, String)} */
	static void accessOpenLink( VueActionBookmarks action, String file, boolean applet, boolean xrefs, String target ) {
		action.openLink( file, applet, xrefs, target );
	}

	/** Gives the helper classes access to {@link #parseNoteFields(String)} */
	static String[] accessNoteFields( VueActionBookmarks action, String comment ) {
		return action.parseNoteFields( comment );
	}
}
