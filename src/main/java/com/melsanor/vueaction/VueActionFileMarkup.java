package com.melsanor.vueaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.Property;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CStatusBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.mrkaction.MarkupActionHost;
import com.melsanor.mrkaction.MrkActionFileMarkup;
import com.melsanor.mrkaction.dialogs.MarkupOpenDialog;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.MarkupUtil;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.VueInternalFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Menu action for opening markups of the current document; it also owns the status bar red light
 * button and keeps it in step with file, view and markup events.
 */
public class VueActionFileMarkup extends VueActionMultiMenu implements MarkupEventListener, VueViewListener, MarkupActionHost {
	private CButton redLightButton = null;
	private String redLightLabel = "";
	/**
	 * Index 0 is shown normally, index 1 while markup is loading; both start empty until
	 * loadRedLightStrings fills them.
	 */
	private String redLightTooltips[] = new String[] {"", ""}; //0 - Default, 1 - Waiting for Markup to load

	private static final String actionNames[] = new String[] { "FILE_MARKUP" };

	private boolean fileOpened = false;
	
	/**
	 * Time of the last file open event of a document, or -1 when none is pending.
	 * View events use it to decide whether the markup property has to be queried again.
	 */
	private long lastFileEventTime = -1; 
	
	public VueActionFileMarkup() {
		super(null, null, actionNames, null);       
		
		// Shows a single menu item as a plain command, without checkbox or mutual exclusion.
		setItemView((byte) 0, 1);
		setCheckboxes(false);
		setExclusion(false);
		setMarkupListener(true);
		setViewListener(true);
		
		loadRedLightStrings();
	}
	
	public void register() {
		super.register();
		// The markup broadcaster is only joined when a markup bean exists, so events can't arrive
		// for a missing bean.
		if (getMarkupBean() != null)
			getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
	}
	
	public void unregister() {
		super.unregister();
		getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
	}
	
	public void addViewToContext(Object view, String key) {
		super.addViewToContext(view, key);
    if (view instanceof CStatusBar) {
    	// The button is created once and shared; later status bars get the same instance added.
    	if (redLightButton == null)  {
    		registerContext(view);
    		redLightButton = GUIFactory.createButton();
    		Messages.debugMsg(10, "adding red light action listener");
    		redLightButton.addActionListener(this);    		
    		setupAbstractButton(redLightButton, null, redLightLabel, redLightTooltips[0]);
    		// The light starts as not updating, so a new button never shows a stale loading state.
    		updateRedLightState(false);
    	}
    	((CStatusBar)view).add(redLightButton);
    }
    // The action stays disabled until a file event enables it for a loaded document.
    setEnabled(false);
	}
	
	public void removeViewFromContext(Object view) {
		super.removeViewFromContext(view);
		if (view instanceof CStatusBar)  {
			((CStatusBar)view).remove(redLightButton);
			// Clearing the field lets the next status bar build a fresh button.
			redLightButton = null;
		}
	}
	
  /***
   * This method loads red light labels and tooltips from resources.
   * Populates redLightLabel and redLightTooltips.
   *
   */
  private void loadRedLightStrings()
  {
    // The three parts are read in order: label, default tooltip, loading tooltip.
    StringBuffer resources = loadResourceStringBuffer("RED_LIGHT");
    redLightLabel = Resources.nextPart(resources);
    redLightTooltips[0] = Resources.nextPart(resources);
    redLightTooltips[1] = Resources.nextPart(resources);
  }   

	/**
	 * If the product lacks markup support, the profile flag decides whether markup is still
	 * allowed.
	 */
	private final boolean isMarkupAllowed() { 
		if (!getProduct().isMarkupSupported())  {
   		return !getProfile().getBoolean("Markup Options", "DisableIfNotAllowed", false);
		}
		return true;
	}

	/***
	 * This method returns the markups of the currently loaded markup property.
	 * 
	 * If there is no markup property loaded it returns null.
	 */
	protected Property[] getMarkups() {
    Property markupsProp = getPerformer().getMarkupProperty();
    if (markupsProp != null) 
    	return markupsProp.getChildrenWithName("Markup");
    return null;
  }
	
	private boolean isOldMarkupOpenEnabled() {
		return getProfile().getBoolean("Options", "EnableOldMarkupOpen", false);
	}
	
  private Property findMarkupProperty() {
  	return getPerformer().getMarkupProperty(false, false);
  }
  
  private final boolean isMarkupActive() {
  	return getFrame().getController2().isMarkupEnabled();
  }

	/***
	 * This method checks if the current document is in a Collaboration session.
	 * @return true if the current document using Collaboration Services is in session.
	 */
	private boolean isInCollaborationSession() {
		CollaborationBean col = getPerformer().getCollaborationBean();
		return col != null && col.isInSession();
	}

	/***
	 * Show Yes/No dialog with passed message and ask user for choice.
	 * @param msg - text question to show.
	 * 
	 * @return true if the answer to the question is Yes otherwise false.
	 */
	private boolean askConfirmation(String msg) {		
		return GUIFactory.createOptionPane()
				.showConfirmDialog(getPerformersGraphicSource(), msg, Resources.loadFrameString("JVUE_SHORTNAME"), 0) == 0;
	}

  public void unrecognizedAction(ActionEvent e) {
  	// Does nothing unless markup is enabled in the controller.
  	if (isMarkupActive()) {
  		if (isInCollaborationSession()) {
				MarkupOpenDialog dlg = new MarkupOpenDialog(getFrame(), this);
				//Set markup open dialog properties ...
				Property markupProp = findMarkupProperty();
				// Dialog options come from flags on the markup property; import defaults to
				// allowed and browse to not allowed.
				dlg.setAllRevisionsEnabled(MarkupUtil.hasFlag(markupProp, "ShowPreviousVersions"));
				dlg.setImportEnabled(MarkupUtil.getFlag(markupProp, "AllowImport", true));
				dlg.setDmsMode(MarkupUtil.getFlag(markupProp, "AllowBrowse", false));
				dlg.setSingleSelectMode(false);
        dlg.setSessionMarkupEnabled(true);
						
				dlg.showMarkups(markupProp);
				dlg.show();
				//Now check what is selected ...
				if (dlg.isAccepted()) {
					Property[] selection = dlg.getSelectedProperties();
					// Only the first selected markup is loaded, even in multi select mode.
					if (selection != null && selection.length > 0) {
						Property markup = selection[0];
						if (markup != null) {
              boolean isSessionMarkup = dlg.isSessionMarkupSelected();
              
              // Loading a non-session markup merges it into the session, so the user must confirm
              // first; a No answer loads nothing.
              if (!isSessionMarkup) {
            	  String userName = MarkupUtil.getUserName(markup);
            	  String msg = MessageFormat.format(Resources.loadDialogString("CLB_MERGELAYERSMSG"), new String[] {userName});
            	  if (!askConfirmation(msg)) {
            		  return;  
            	  }
              }
              getFrame().getController2().replaceMarkup(markup, isSessionMarkup);
						}
					}
				}
  		} else {
  			//Open the markups ...
  			openMarkupDialog(true);  			
  		}
  	}
  }

	public void buttonPressed() {
		openMarkupDialog(isOldMarkupOpenEnabled());
	}
	
	public void choiceAction(int itemValue) {
		openMarkupDialog(isOldMarkupOpenEnabled());
	}
	
	private void openMarkupDialog(boolean checkExistingMarkups) {
		// The error is shown later on the GUI thread rather than inside this call.
		if (!getProduct().isMarkupSupported()) {
			String errMsg = loadResourceString("ERROR_MRKP_ONLYPRO");
			GUIFactory.createUtilities().invokeLater(new ShowMarkupErrorTask(this, errMsg));
			return;
		}
		// Only document views can receive markups; other views are ignored silently.
		if (getFrame().getActiveView() instanceof VueInternalFrame == false) return;

		Property markupProp = getPerformer().getMarkupProperty(true, false);
		Property[] markups = getMarkups();

		//Without existing markups (or when they are not checked) a new markup is started if allowed.
		boolean isNewMarkupAllowed = MarkupUtil.isEditable(markupProp);
		Object[] result = null;
		// With no existing markups, or when they are not to be checked, an empty selection starts
		// a new markup, if allowed.
		if (markups == null || markups.length == 0 || !checkExistingMarkups) {
			if (isNewMarkupAllowed) {
				result = new Object[] {new Property[0], null};
			} else {
				Messages.error("New markups are not allowed ...");
			}
		} else {
			//There are some markups show available markups to the user ...
			result = MrkActionFileMarkup.getSelectedMarkups(getFrame(), this, markupProp);		    			
		}
		//...and if the result is not null we will start a new job to load the markups.
		if(result == null) {
			return;
		}
		
		// A result is expected as {selected markups, markup set}; any other shape is ignored.
		if (result.length == 2) {
     createMarkupJob((Property[])result[0], (Property)result [1]);
		}
	}
	
	private void createMarkupJob(Property[] markups, Property markupSet) {
 		 // Loading runs as a job in the root job group, not on the calling thread.
 		 getPerformer().getRootJobGroup().add(new OpenMarkupsJob(this, markups, markupSet));
	}
	
	private void selectMasterMarkups(Property[] markups) {
		if (markups == null) return;
		
    Vector masters = new Vector();
    //Now loop over markups and find the master markups .
    for (int i = 0; i < markups.length; i++) {
    	try {
        	// A markup whose type can't be read is skipped instead of stopping the scan.
        	String type = markups[i].getSinglePropertyValue("CSI_MarkupType");
          if (type.equalsIgnoreCase("master")) masters.addElement(markups[i]);
        } catch (Exception ex) {
        	
        }
		}
		// No job is queued when no master markup is found.
		if (masters.size() > 0) {
			Property[] markupArray = new Property[masters.size()];
      masters.copyInto(markupArray);
      createMarkupJob(markupArray, null);
		}
	}
	
	/***
	 * This method will get markups property of the current document.
	 * @see #getMarkupProperty(boolean)
	 */
	public Property getMarkupProperty() {
		return getMarkupProperty(false);
	}

	public Property getMarkupProperty(boolean getIfMissing) {
		return getPerformer().getMarkupProperty(getIfMissing);
	}

	/***
	 * A callback method used by the Markup Manager dialog to delete passed markups.
	 * @param parentWindow Used for dialog as parent.
	 * @param markups Markups to delete.
	 * @return The markup property after the refresh.
	 */
	public Property deleteMarkups(Component parentWindow, Property[] markups, boolean cachedOnly) {
		MrkActionFileMarkup.deleteMarkups(parentWindow, getPerformer(), markups);
		return refreshMarkupProperty(cachedOnly);
	}
	
	/***
	 * This method will request a refresh of the current markup properties.
	 * @return The loaded markup property.
	 */
	private Property refreshMarkupProperty(boolean cachedOnly) {
		// Forces a reload of the markup property before reading it back.
		getPerformer().getMarkupProperty(true, false);
		return getMarkupProperty(cachedOnly);
	}

	private final void updateRedLightState(boolean isUpdating) {
		if (redLightButton != null) {
      // The button is changed on the GUI thread; nothing happens while no button exists.
      GUIFactory.getUtilities().invokeLater(new RedLightUpdateTask(this, isUpdating));
		}
	}
	
	public void onViewEvent(VueEvent e) {
		switch (e.getEvent()) {
			case 3011:
				//Nothing to do shortly after a file event ...
				if (lastFileEventTime >= 0 && (System.currentTimeMillis() - lastFileEventTime) <= 10000) {
					break;
				}
				//fall through
			case 3012:
				// With no pending file open there's nothing to refresh, and the superclass isn't
				// called either.
				if (lastFileEventTime == -1) {
					return;
				}
				//Reset modified tick to -1 ...
				lastFileEventTime = -1;
				//Here we need to query the markup property again ...
				getPerformer().getRootJobGroup().add(new FileMarkupRefreshJob(this, "Get Markup Property"));
				//fall through
			default:
				super.onViewEvent(e);
		}
	}
	
	public void onFileEvent(VueEvent e) {
		if (getPerformer() == null) return;
		// File type 0 means no document is loaded.
		boolean isNoFile = getPerformer().getFileType() == 0;
		switch (e.getEvent()) {
			case 1:
				if (isNoFile)
					setEnabled(false);
				else {
					setEnabled(false);
					updateRedLightState(false);
					// Marks a pending file open so the next view event can refresh the markup
					// property.
					lastFileEventTime = System.currentTimeMillis();
				}
			break;
			case 4:
				if (!isNoFile)
					fileOpened = true;
				break;
			case 6:
			case 16:
				setEnabled(false);
				updateRedLightState(false);
				break;
		}
	}
	
	public void onMarkupEvent(VueEvent e) {
		// While markup loads the loading tooltip is shown, and the listener is added again so it
		// stays registered with the current broadcaster.
		if (e.getEvent() == 12000 && redLightButton != null) {
			redLightButton.setToolTipText(redLightTooltips[1]);
      //Change the markup listeners ...
      if (getMarkupBean() != null) {
        getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
        getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
      }
    }
		if (e.getEvent() == 12001 && redLightButton != null) {
			// Removing before adding keeps exactly one copy of this listener on the button.
			redLightButton.removeActionListener(this); //Remove ...
			//And add it back ...
			redLightButton.addActionListener(this);
			redLightButton.setToolTipText(redLightTooltips[0]);
			//We must remove loading listener as well ...
      if (getMarkupBean() != null) {
        // Once loading ends, markup events are no longer wanted.
        getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
      }
		}
	}
	
	public void onMarkupEvent(MarkupEvent e) {
		switch(e.getEvent()) {
			case 11: case 12: case 16:
				// The light shows updating only while a markup property is loaded.
				updateRedLightState(getMarkups() != null);
				break;
		}
	}
	
	protected int getFeature() {
		return 15;
	}

	//Disable the markup menu and button while conflict operation is performing.
	protected void onConflictOpPerforming(int opType) {
		this.setEnabled(false);
		if (redLightButton != null) {
			// Only a visible button is changed; a hidden one keeps its state.
			if (redLightButton.isVisible()) {
				redLightButton.setEnabled(false);
			}
		}
	}
	
	//Enables the markup menu and button after completing conflict operation.
	protected void onConflictOpPerformed(int opType) {
		this.setEnabledByCurrentState();
		if (redLightButton != null) {
			if (redLightButton.isVisible()) {
				redLightButton.setEnabled(true);
			}
		}
	}

	/***
	 * This method must be implemented by the markup action to satisfy the interface.
	 * @param prop Property to look up through the controller.
	 * @return The matching property.
	 */
	public Property getProperty(Property prop) {
    return getPerformer().getController().getProperty(prop);
	}
	
  /***
   * This method must be implemented by the markup action to satisfy the interface.
   * @param name Name of the property to get.
   * @return The matching property.
   */
	public Property getProperty(String name) {
	  return getPerformer().getController().getProperty(name);
	}

	static CButton getRedLightButton(VueActionFileMarkup act) {
		return act.redLightButton;
	}

	static boolean isMarkupAllowedFor(VueActionFileMarkup act) {
		return act.isMarkupAllowed();
	}

	static void setMarkupUpdating(VueActionFileMarkup act, boolean isUpdating) {
		act.updateRedLightState(isUpdating);
	}

	static boolean isFileOpenedFlag(VueActionFileMarkup act) {
		return act.fileOpened;
	}

	static boolean setFileOpenedFlag(VueActionFileMarkup act, boolean value) {
		return act.fileOpened = value;
	}

	static void selectMasterMarkupsFor(VueActionFileMarkup act, Property[] markups) {
		act.selectMasterMarkups(markups);
	}

	
}
