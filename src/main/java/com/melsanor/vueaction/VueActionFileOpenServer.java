/*
 * Menu action that lets the user pick a file from the server and open it as a document. It sends
 * the last stored server path through the frame's server control, builds a file chooser over the
 * returned file tree, and opens the chosen path as a DocID. It then saves that file's parent
 * folder in the profile for the next call. The profile flag OPTIONS/SERVERBROWSEENABLE, false by
 * default, gates context registration, file events and collaboration events.
 */
package com.melsanor.vueaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.VueRemoteException;
import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.dialogs.RemoteFileChooserModel;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.io.File;

/**
 * Show a file chooser and let the user select a server file.
 */
public class VueActionFileOpenServer extends VueActionMultiMenu {
    private static final String actionNames[] =  new String[] { "FILE_OPEN_SERVER" };
    private static final String menuLabels[] =  new String[] { "Open" };
    
	/**
	 * Create and intialize resources.
	 */
	public VueActionFileOpenServer() {
		super(null, null, actionNames, menuLabels);
		this.setCollaborationEventListener(true);
		
		setItemView((byte) 0, 1);
		setCheckboxes(false);
		setExclusion(false);
	}

	/**
	 * One of choices of the menu selected.
	 * @param		itemValue index of selected menu item.
	 */
	public void choiceAction(int itemValue) {
		// Null when no path has been stored yet; the request then goes out without a starting
		// file.
		String lastOpenServerPath = getPerformer().getProfile().getString("Options", "LASTOPENSERVERPATH", null);
		RemoteFileData remoteFileData = new RemoteFileData();

		if (lastOpenServerPath != null)
			remoteFileData.setRemoteFiles(new RemoteFile [] { new RemoteFile( lastOpenServerPath )});

		try {
			// A remote failure is logged and ends the action before any dialog is shown.
			remoteFileData = getFrame().getServerControl().getServerFiles(remoteFileData);
		}
		catch(VueRemoteException vre) {
			Messages.error("Failed to get server files", vre);
			return;
		}

		// find current directory
		RemoteFile currentDir = null;
		// If the stored path is missing from the result, currentDir stays null and the chooser
		// gets no start folder.
		if( lastOpenServerPath != null ) {
			RemoteFile tmpFile = remoteFileData.getFile(lastOpenServerPath);
            if( tmpFile != null ) {
                currentDir = tmpFile;
            }
		}

		// load parent nodes
		RemoteFile mainRoot = remoteFileData.getRemoteFiles()[0];
		mainRoot.setupParents();

		// create file dialog with the server file model
		CFileChooser dlg = GUIFactory.createFileChooser(currentDir, new RemoteFileChooserModel(getFrame().getServerControl(), remoteFileData ));

		String title = Resources.loadFrameString("FILE_OPEN_SERVER_TITLE");

		int res = dlg.showOpenDialog(getFrame().getOwnerFrame(), title);
		// Any return value other than 0 counts as a cancel.
		if (res != 0)
			return;

		File selectedFile = dlg.getSelectedFile();
		File currentFileDir = dlg.getCurrentDirectory();
		// The current folder only decides whether to save anything. The stored value is the
		// selected file's parent, which is read back as LASTOPENSERVERPATH.
		String lastDir = (currentFileDir != null) ? currentFileDir.getPath() : null;
		if (lastDir != null) {
			getPerformer().getProfile().addString("Options", "LASTOPENSERVERPATH", selectedFile.getParent());
		}

		// The selected chooser path becomes the document name as it is.
		DocID docID = new DocID(selectedFile.getPath());
		getFrame().getController2().openDocument(docID, true, false);
	}
	
	public void addViewToContext(Object view, String key) {
		// With browsing off, or a version string that sorts below "15", super.addViewToContext is
		// never called, so the action does not join the view context.
		if (this.isServerBrowseEnabled()) {
			if (JavaVendor.getVersion().compareTo("15") < 0) {
		            Messages.debugMsg("For browsing server files please upgrate to Java 1.5 or later.");
		        }
			else {
				super.addViewToContext(view, key);
				setEnabled(true);
			}
		}
	}
	
	public void onFileEvent(VueEvent e) {
		if (this.isServerBrowseEnabled() && 
			e.getEvent() == 1 && getPerformer().getFileType() != 0) {
			boolean enable = true;
			// In a session only the controller may open files, and a frame with a parent frame
			// disables the action even for the controller.
			if (getPerformer().getCollaborationBean() != null && getPerformer().getCollaborationBean().isInSession()) {
				enable = getPerformer().getCollaborationBean().isController();
				if (getFrame().getParentFrame() != null)
					enable = false;
			}
			if (getFrame().getActiveView() instanceof CompareInternalFrame) {
				if (getPerformer() instanceof CompareVueBean)
					enable = false;
				else if (getPerformer().is3dPage()) {
					// A 3D page in a compare view disables the action once the compare model has a
					// first set.
					PAN_CtlCompareFile compareModel = (PAN_CtlCompareFile)getPerformer().getController()
							.get3DController().getVueEntity().getEntityAttributes()
							.getUserAttribute(VueModelAttributes.ATTRIB_COMPARE_MODEL);
					if (compareModel != null && compareModel.getFirstSet() != null)
						enable = false;
				}
			}
			setEnabled(enable);
		}
	}
	
	public void onCollaborationEvent(CollaborationEvent e) {
		// Event 11 sets the enabled state from controller status, but only while server browsing
		// is on.
		if (this.isServerBrowseEnabled() &&
			e.getEvent() == 11) {
			this.setEnabled(getPerformer().getCollaborationBean().isController());
		}
	}

        private boolean isServerBrowseEnabled() {
            // Defaults to false when the profile has no entry, so server browsing must be turned
            // on explicitly.
            boolean enableServerBrowsing = this.getPerformer().getProfile().getBoolean("OPTIONS", "SERVERBROWSEENABLE", false );
            return enableServerBrowsing;
        }

}
