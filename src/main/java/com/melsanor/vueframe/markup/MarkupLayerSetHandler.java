package com.melsanor.vueframe.markup;

import com.melsanor.core.LayerSet;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.NoteIoHelper;
import com.melsanor.markupbean.UserDataSerializer;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.VueFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**LayerSetHandler stores LayerSet information to/from Markup Bean.
 It will synchronize Layerset between Markup Bean and VUE Bean.*/
public class MarkupLayerSetHandler implements UserDataSerializer, MarkupEventListener, VueFileListener,
												VueMarkupListener, VueViewListener { 
	private VueFrame frame;
	private Markup markup;
	/**
	 * Maps an Integer page to a NamedVector of that page's LayerSets; the vector's name is the
	 * page's active layer set.
	 */
	private Hashtable layerSetsByPage = new Hashtable();
	private final static String CURRENT_LAYERSET_KEY = "_CURRENT_LAYERSET_";
	private final static String USER_LAYERSET_KEY = "UserLayerset";
	
	public MarkupLayerSetHandler(VueFrame in_frame) { 
		this.frame = in_frame;
		// The starting table gets the current page's sets only when the active page is ECAD;
		// otherwise it starts empty.
		if (in_frame.getActiveVueBean().isEcadPage()) {
			layerSetsByPage = withCurrentLayerSet(layerSetsByPage);
		}
		frame.getMarkupBroadcaster().addMarkupEventListener(this);
		frame.getVueBroadcaster().addFileListener(this);
		frame.getVueBroadcaster().addMarkupListener(this);
		frame.getVueBroadcaster().addViewListener(this);
	}

	/**Reads information from a byte array into a Hashtable of NamedVector of LayerSet.
	 Different pages have different sets of layer sets; the table is keyed by page.*/
	public Object readUserData(byte[] b) {
		ConvertedInputStream in = new ConvertedInputStream(new ByteArrayInputStream(b));
		Hashtable layerSetsByPage = new Hashtable();

		try { 
			// Stream layout, matching writeUserData: an int page count, then per page an int page
			// and the active name; then an int total of layer set records, then per record an int
			// page, the set name, a short layer count and the layers.
			int numLayerSets = in.readInt();
			//get number of declared sets
			for(int i=0; i<numLayerSets; i++) {
				//the first Integer is the page
				Integer page = new Integer( in.readInt() );
				
				//the next String is the name of the active LayerSet
				String aInputName = NoteIoHelper.readText(in, true, false);
				
				//Set structure for the page
				NamedVector pageLayerSets = new NamedVector(aInputName);

				//Hashtable to manage page, layerset relationship
				layerSetsByPage.put(page, pageLayerSets);
			}

			//read in the LayerSets records
			numLayerSets = in.readInt();
			//get number of declared sets
			for(int i=0; i<numLayerSets; i++) {
				//the first Integer is the page
				Integer page = new Integer( in.readInt() );

				//the next String is the name of the LayerSet
				String aLSName = NoteIoHelper.readText(in, true, false);

				//Layerset structure for the page, read
				NamedVector pageLayerSets = (NamedVector) layerSetsByPage.get( page );
				
				//mark the active layer set
				String activeLS = pageLayerSets.getName();
				
				//and that means how many layers?
				PAN_LAYER[] panLayers = new PAN_LAYER[ in.readShort() ]; 
				//get the layers
				for(int j=0; j<panLayers.length; j++) {
					// Java evaluates arguments left to right, so the reads run in the order
					// writeUserData writes them: int id, name, int color, state, thawed state,
					// read only, printable.
					panLayers[j] = new PAN_LAYER( in.readInt(),
													NoteIoHelper.readText(in, true, false),
													in.readInt(),
													(in.readBoolean() ? 1 : 0),
													(in.readBoolean() ? 1 : 0),
													in.readBoolean(),
													in.readBoolean()); 
				}

				// Sets are appended in stream order, so a page keeps the order its sets were
				// written in.
				Messages.debugMsg("read in " + aLSName + " active is " + activeLS + " for page " + page);
				//create the layerset and stick it on the vector
				LayerSet aLS = new LayerSet(aLSName, panLayers);
				//to the vector associated with the page
				pageLayerSets.addElement(aLS);
			}
		}
		catch ( IOException ioe ) {
			Messages.debugMsg("Error reading coordinate system table from Markup", ioe);
		}
			
		// On an IOException the pages and sets read before the error are returned; no exception
		// reaches the caller.
		return (Object) layerSetsByPage;
	}

	/**Writes Hashtable of NamedVectors to a given byte array.*/
	public byte[] writeUserData(Object o) {
		byte[] retVal = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConvertedOutputStream cout = new ConvertedOutputStream(out, false);
		Hashtable layerSetsByPage = null;

		if ( o != null && o instanceof Hashtable) {
			layerSetsByPage = (Hashtable) o;
		}
		else {
			// Null or a non-Hashtable gives null, not an empty array.
			return retVal;
		}

		//update Hashtable if this is the layersets for this page
		if( markup == null || markup != null && 
			markup.getUserData(USER_LAYERSET_KEY) == o ) {
				// withCurrentLayerSet puts into the table it is given, so the caller's table is
				// changed too, not only the bytes written.
				layerSetsByPage = withCurrentLayerSet(layerSetsByPage);
		}	

		try {
			//how many pages?
			cout.writeInt(layerSetsByPage.size());
			//how many layersets?
			int numRecords = 0;
			Enumeration hashEnum = layerSetsByPage.keys();
			while( hashEnum.hasMoreElements() ) {
				Integer aPageKey = (Integer) hashEnum.nextElement();
				NamedVector allLayerSetsForPage = (NamedVector) layerSetsByPage.get(aPageKey);
				//write out pages' data
				//page id
				cout.writeInt(aPageKey.intValue());
				//primary LayerSet -- declare like a string
				NoteIoHelper.writeText(cout, allLayerSetsForPage.getName(), true, false);
				//saving the count for the next section
				numRecords += allLayerSetsForPage.size();
			}
			
			//write out the layerset records
			cout.writeInt(numRecords);
			// Pages may be visited in any order, since the reader finds each record's page by key
			// among those declared in the first pass.
			hashEnum = layerSetsByPage.keys();
			while( hashEnum.hasMoreElements() ) {
				Integer aPageKey = (Integer) hashEnum.nextElement();
				NamedVector allLayerSetsForPage = (NamedVector) layerSetsByPage.get(aPageKey);
				//write out layerset data of the page
				for( int i=0; i<allLayerSetsForPage.size(); i++) {
					LayerSet layerSet = (LayerSet) allLayerSetsForPage.elementAt(i);
					//page id
					cout.writeInt(aPageKey.intValue());
					//LayerSet name
					NoteIoHelper.writeText(cout, layerSet.getName(), true, false);
					//that means how many layers?
					PAN_LAYER[] panLayers = layerSet.getLayers();
					// Written as a short because readUserData reads the count with readShort.
					cout.writeShort(panLayers.length);
					//get the layers
					for(int j=0; j<panLayers.length; j++) {
						cout.writeInt( (int) panLayers[j].getID() );
						NoteIoHelper.writeText(cout, panLayers[j].getName(), true, false);
						cout.writeInt( (int) panLayers[j].getColor() );
						// Any nonzero state is written as true and read back as 1, e.g. a state of
						// 2 returns as 1.
						cout.writeBoolean( panLayers[j].getState() != 0 );
						cout.writeBoolean( panLayers[j].getThawedState() != 0 );
						cout.writeBoolean( panLayers[j].isReadOnly() );
						cout.writeBoolean( panLayers[j].isPrintable() );
					}
				}
			}
		} 
		catch (IOException ioe) {
			Messages.debugMsg("Error while writing out coordinate system user data", ioe);
		}
		// After a write error the bytes already written are still returned.
		retVal = out.toByteArray();
		return retVal;
	}

	/**On event 12001, reapplies the stored layer sets of the current page
	 and stops listening to all events.*/
	public void onMarkupEvent(VueEvent e) {
		if( e.getEvent() == 12001) {
			 // Hashtable compares the boxed page by value, so a new Integer finds the stored key.
			 NamedVector layerSets = (NamedVector) layerSetsByPage.get( new Integer( frame.getActiveVueBean().getPage() ) );
			 if ( layerSets != null ) {
				 //get rid of the custom layer sets in the current presentation
				removeCustomLayerSets();

				applyLayerSet(layerSets);
			}

			//drop off from any events
			frame.getMarkupBroadcaster().removeMarkupEventListener(this);
			// After this the handler receives no more events of any of the four kinds, so event
			// 12001 is acted on at most once.
			frame.getVueBroadcaster().removeMarkupListener(this);
			frame.getVueBroadcaster().removeFileListener(this);
			frame.getVueBroadcaster().removeViewListener(this);
		}	
	}
	
	/**Set up all layer sets associated with the current page*/
	public void onMarkupEvent(MarkupEvent e) {
		VueBean vue = frame.getActiveVueBean();
		vue.getController().get2DController();
		
		NamedVector layerSets;
		switch( e.getEvent() ) {
			//store the current layer sets with the new markup
			case 8 :
				// The new markup gets a fresh table holding only the current page's sets.
				markup = (Markup) e.getParameter();
				if(vue.isEcadPage()) {
					markup.setUserData(USER_LAYERSET_KEY, withCurrentLayerSet(null));
				}
				break;

			//markup replaced: apply the layer sets stored with the new markup
			case 10: 
			case 12 : 

				Markup newMarkup = (Markup) e.getParameter();
				if ( vue.isEcadPage() ) {
					//do nothing, there is no change to the markup
					if(markup != null) {
						if (newMarkup == markup) {
							// The markup field already holds this markup, so nothing needs to
							// change.
							return;
						} else {
							//get rid of the previous primary layer set records,
							//which can be restored from the markup object later
							removeCustomLayerSets();
						}
					}
					//if the layer set data is available, use it
					if (newMarkup != null) {
						Object obj = newMarkup.getUserData(USER_LAYERSET_KEY);
						if(obj == null || !(obj instanceof Hashtable)) {
							return;
						} 
						// A page with no stored entry passes null, and applyLayerSet then restores
						// the default layer state.
						layerSets = (NamedVector) ((Hashtable) obj).get( new Integer(vue.getPage()) );
						applyLayerSet(layerSets);
					}
				}
				// Kept for non-ECAD pages as well, so later view events attach data to this
				// markup.
				markup = newMarkup;
				break;
		}
	}

	/**Creates custom LayerSets from the array of LayerSet and markes the active LayerSet.*/
	private void applyLayerSet(NamedVector layerSets) {
		//restore the original layer state if nothing is stored for the page
		if (layerSets == null) { 
			restoreLayersState();
			return;
		}
		//get 2D controller
		Vue2DController controller = frame.getActiveVueBean().getController().get2DController();
		//get active layer set name
		String activeLayerSetName = layerSets.getName();
		
		//copy the fragile data
		NamedVector aLocalSets = new NamedVector(activeLayerSetName);
		for(int i=0; i<layerSets.size(); i++) { 
			LayerSet aLocalSet = new LayerSet( (LayerSet) layerSets.elementAt(i) );
			aLocalSets.addElement(aLocalSet);
		}
		
		//custom layer set list from local layerset
		boolean isApplied = false;
		for( int j=0; j<aLocalSets.size(); j++) {
			LayerSet localSet = (LayerSet) aLocalSets.elementAt(j);
			// "User Defined" is never added as a custom set, but it can still be applied below
			// when it is the active one.
			if( !localSet.getName().equals("User Defined") ) {
				controller.addCustomLayerSet(localSet.getName(), localSet.getLayers()); 
			}
			if(localSet.getName().equals(activeLayerSetName)) {
				controller.applyLayerSet( localSet ); 
				isApplied = true;
			}
		}
			
		//no stored layer set has the active name: look it up in the drawing
		if( isApplied == false ) {
			// findLayerSet returns null when the drawing has no set of that name.
			controller.applyLayerSet( findLayerSet(activeLayerSetName) ); 
		}

		//Defining the current layer set name as active has to come last
		controller.setCurrentLayerSet(activeLayerSetName);
		
		Messages.debugMsg("Applied layer set " + activeLayerSetName);
	}

	/**On event 3023 for a 2D page, stores the current layer sets with the attached markup.*/
	public void onViewEvent(VueEvent e) {
		VueBean myVue = frame.getActiveVueBean();
		
		// 3D pages are skipped.
		if (e.getEvent() == 3023 && !myVue.is3dPage()) {
			myVue.getController().get2DController().getCurrentLayerSet();
			//the layerset should be attached to the markup
			if( markup != null ) {
				Hashtable layerSets = (Hashtable)markup.getUserData(USER_LAYERSET_KEY);
				// A null stored value gets a new table from withCurrentLayerSet.
				markup.setUserData(USER_LAYERSET_KEY, withCurrentLayerSet(layerSets));
			}
		}
	}

	/**MarkupLayerSetHandler to handle file open*/
	public void onFileEvent(VueEvent e) {
		VueBean vue = frame.getActiveVueBean();
		if ( e.getEvent() == 17 ) {
			// The event source is the new bean; one without a parent is ignored.
			VueBean newVue = (VueBean) e.getSource();
			//is there no parent VUE associated?
			if (newVue.getParent() == null)
				return;
			
			//run through the saved information and apply it to this new vue, if any exists
			int activePage = vue.getPage();
			//do we have layersets?
			if( markup != null) {
				Object obj = markup.getUserData(USER_LAYERSET_KEY);
				//is there anything there?
				if(obj == null || !(obj instanceof Hashtable)) {
					return;
				}
				//use it to apply the re-joined page
				NamedVector layerSets = (NamedVector) ((Hashtable) obj).get( new Integer( activePage ) );
				if ( layerSets != null ) {
					applyLayerSet(layerSets);
				}
			}
		}	
	}

	/**Removes all the custom layer sets.*/
	private void removeCustomLayerSets() {
		VueBean vue = frame.getActiveVueBean();
		Vue2DController con2D = vue.getController().get2DController();
		LayerSetCollector collector = new LayerSetCollector(this);
		collector.addType("LAYERSET");
		con2D.getCustomEntities().enumEntities(collector);
		Vector EntityList = collector.getEntities();
		for(int i = 0; i < EntityList.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) EntityList.elementAt(i);
			// Removes the custom sets by the names of their LAYERSET entities.
			con2D.removeCustomLayerSet(e.getName());
		}
	}
	
	/**Update the states of all LayerSets for the current ECAD page.*/
	private Hashtable withCurrentLayerSet(Hashtable layerSetsByPage) {
		VueBean vue = frame.getActiveVueBean();
		//not an ecad page: leave the table as it is
		if (!vue.isEcadPage()) {
			// Returned unchanged, which may be null.
			return layerSetsByPage;
		}
		NamedVector layerSets = captureCurrentLayerSets();
		if( layerSetsByPage == null) {
			layerSetsByPage = new Hashtable();
		}
		// When nothing is captured the table is returned without an entry for this page.
		if (layerSets != null)
			layerSetsByPage.put(new Integer(vue.getPage()), layerSets);
		return layerSetsByPage;
	}

	/**Copies all the LayerSets applied to the current ECAD page.*/
	private NamedVector captureCurrentLayerSets() {
		VueBean vue = frame.getActiveVueBean();
		if (!vue.isEcadPage())
			return null;
		Vue2DController con2D = vue.getController().get2DController();
		//Get the list of LayerSet entities
		LayerSetCollector collector = new LayerSetCollector(this);
		collector.addType("LAYERSET");
		con2D.getCustomEntities().enumEntities(collector);
		Vector EntityList = collector.getEntities();

		Vector names = new Vector();
		// Without a current layer set nothing is captured.
		String secondPassLS = con2D.getCurrentLayerSet();
		if(secondPassLS == null) { 
			return null;
		}
		NamedVector layerSets = new NamedVector(secondPassLS);
		for(int i = 0; i < EntityList.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) EntityList.elementAt(i);
			String lsName = e.getName();
			PAN_LAYER layers[] = null;
			// This entity stands for the live layer state; it is stored under the active set's
			// name.
			if(lsName.equals(CURRENT_LAYERSET_KEY)) {
				layers = vue.getLayersState();
				lsName = secondPassLS;
			} else	 {
				//get the LS names
				LayerSet ls = con2D.getCustomLayerSet(lsName);
				layers = ls.getLayers();
			}
			// Drops repeated names and any name containing "(Default)", e.g. "(Default)" and "Top
			// (Default)"; the drawing's default set is looked up by findLayerSet instead of being
			// stored.
			if(!names.contains(lsName) && lsName.indexOf("(Default)") < 0) {
				names.addElement(lsName);
				LayerSet newLS = new LayerSet(lsName, layers);
				layerSets.addElement(newLS);
			}
		}
		return layerSets;
	}
	
	/**Restores the original state of LayerState for the current page.*/
	private void restoreLayersState() {
		frame.getActiveVueBean().setLayersState(getDefaultLayerSet().getLayers());
	}

	/**Returns the (Default) LayerSet of the drawing.*/
	private LayerSet getDefaultLayerSet() { 
		return findLayerSet("(Default)"); 
	}
	
	private LayerSet findLayerSet(String lsName) {
		VueBean vue = frame.getActiveVueBean();
		Vue2DController con2D = vue.getController().get2DController();
		LayerSetCollector collector = new LayerSetCollector(this);
		collector.addType("LAYERSET");
		// Searches all LAYERSET entities of the controller, not only the custom ones, and returns
		// the first with that exact name.
		con2D.enumEntities(collector);
		Vector EntityList = collector.getEntities();
		if(EntityList == null) {
			return null;
		}
		//Search for the target LayerSet name in the entity list.
		for(int i = 0; i < EntityList.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) EntityList.elementAt(i);
			String layerSetName = e.getName();
			if(layerSetName.equals(lsName)) {
				return con2D.getLayerSet(layerSetName);
			}
		}
		return null;
	}
}
