package com.melsanor.vueaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DocID;
import com.melsanor.util.CSI_JNIWrapper;
import com.melsanor.util.LibraryLoader;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.FileDialog;

/**
 * Show FileDialog and let the user select a file that is opened by its UNC name.
 */
public class VueActionFileOpenUNC extends VueActionMultiMenu {
	/**
	 * Built on the first choice, reused after that, and set back to null by disposeFileDialog.
	 */
	FileDialog fileDialog = null;

	private static final String actionNames[] =  new String[] { "FILE_OPEN" };
	private static final String menuLabels[] =  new String[] { "Open" };
	/**
	 * Static, so it is shared by every instance; once true, no further load is tried, while a
	 * failed load is tried again on the next addViewToContext.
	 */
	private static boolean libraryLoaded = false;

	/**
	 * Create and initialize resources.
	 */
	public VueActionFileOpenUNC() {
		super(null, null, actionNames, menuLabels);
		this.setCollaborationEventListener(true);
		
		setItemView((byte) 0, 1);
		setCheckboxes(false);
		setExclusion(false);
	}
	
	private static boolean loadUncLibrary() {
		if (libraryLoaded) return true;
		// The loader's static settings must be in place before init is called.
		LibraryLoader.setDataLoader(null);
		LibraryLoader.setName("UNC_conv");
		LibraryLoader.setExtension(".dll");
		LibraryLoader.setPackage("/com/melsanor/util/");
		//Initialize the library and return success/failure flag ...
		libraryLoaded = LibraryLoader.init();
		return libraryLoaded;	
	}
	
	public void addViewToContext(Object view, String key) {
		// The library is loaded first so that the setEnabled call below sees the current flag.
		loadUncLibrary();
		super.addViewToContext(view, key);
		setEnabled(true);
	}
	
	/** Stays disabled without the native library, which converts the chosen name. */
	protected void setEnabled(boolean enable) {
		// Every enable request is ANDed with the library flag, including those from file and
		// collaboration events.
		super.setEnabled(enable && libraryLoaded);
	}

	public void removeViewFromContext(Object view) {
		super.removeViewFromContext(view);
		disposeFileDialog();
	}

	private void createFileDialog() {
		if (fileDialog != null) return;
		
		StringBuffer buffer = loadResourceStringBuffer("OPEN", "VueDialog");
		String title = Resources.nextPart(buffer);
		fileDialog = new FileDialog(getFrame().getOwnerFrame(), title, FileDialog.LOAD);
		// Because the dialog is modal, show blocks until the user closes it, so choiceAction can
		// read the selection right after.
		fileDialog.setModal(true);
	}
	
	private void disposeFileDialog() {
		if (fileDialog != null) {
			if (fileDialog.isVisible()) fileDialog.setVisible(false);
			fileDialog.dispose();
			fileDialog = null;
		}
	}

	/**
	 * One of choices of the menu selected.
	 * @param		itemValue index of selected menu item.
	 */
	public void choiceAction(int itemValue) {
		createFileDialog(); //Create the dialog
		fileDialog.show();
		
		// getFile is null when the user cancels.
		if (fileDialog.getFile() == null) {
			return;
		}
		Messages.debugMsg(100, "Selected file: " + fileDialog.getFile());
		Messages.debugMsg(100, "Directory: " + fileDialog.getDirectory());
		String uncName = CSI_JNIWrapper.UNC_conv(fileDialog.getDirectory() + fileDialog.getFile());
		// For example, \\Srv\Share\dir\a.txt becomes \\srv\share\dir\a.txt. Names without a
		// backslash after the share, or names that do not start with two backslashes, are left as
		// they are.
		if (uncName.startsWith("\\\\")) {
			//UNC path starts with two back-slashes(\\)
			int i = uncName.indexOf("\\", 2);
			if (i != -1) {
				i = uncName.indexOf("\\", i+1);
			}
			if (i != -1) {
				//This is the index of the back-slash after the second path part.
				String serverPart = uncName.substring(0, i);
				String fileNamePart = uncName.substring(i);
				uncName = serverPart.toLowerCase() + fileNamePart;
			}
		}
		Messages.debugMsg(100, "UNC name: " + uncName);
		
		String fullDocName = "server://@0/" + uncName;
		getFrame().getController2().openDocument(new DocID(fullDocName), true, false);
	}
	
	public void onFileEvent(VueEvent e) {
		if (getPerformer() == null) {
			Messages.debugMsg(10, "Null performer on file event!!");
			return;
		}
		// Unlike the other open actions, this one skips the parent-frame and 3D compare checks;
		// only a compare bean disables it.
		if (e.getEvent() == 1 && getPerformer().getFileType() != 0) {
			boolean enable = true;
			if (getPerformer().getCollaborationBean() != null && getPerformer().getCollaborationBean().isInSession()) {
				enable = getPerformer().getCollaborationBean().isController();
			}
			if (getPerformer() instanceof CompareVueBean)
				enable = false;
			setEnabled(enable);
		}
	}
	
	public void onCollaborationEvent(CollaborationEvent e) {
		if (e.getEvent() == 11) {
			this.setEnabled(getPerformer().getCollaborationBean().isController());
		}
	}
}
