package com.melsanor.vueaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.FileDialog;

/**
 * <p><code>VueActionFileUpload</code></p>
 * <p>
 * Handler for upload of documents from the client PC.
 * </p>
 */
public class VueActionFileUpload extends VueActionMultiMenu {
	/**
	 * Created lazily by createFileDialog and reused until removeViewFromContext disposes it.
	 */
	FileDialog fileDialog = null;

	private static final String itemKeys[] = { "FILE_UPLOAD" }; //$NON-NLS-1$

	/**
	 * Public constructor.
	 */
	public VueActionFileUpload() {
		super(null, null, itemKeys, null);
		setCollaborationEventListener(true);

		setItemView((byte) 0, 1);

		setCheckboxes(false);
		setExclusion(false);
	}

	/**
	 * Adds this action to a context.
	 * @param viewContext the view to which this action must be added
	 * @param viewId the ID of the view
	 */
	public void addViewToContext(Object viewContext, String viewId) {
		super.addViewToContext(viewContext, viewId);
		// Enabled on every add; onFileEvent may disable it later.
		setEnabled(true);
	}

	/**
	 * Removes this action from a context.
	 * @param viewContext the view from which this action must be removed
	 */
	public void removeViewFromContext(Object viewContext) {
		super.removeViewFromContext(viewContext);
		// Disposing releases the AWT dialog; the next choiceAction creates a new one.
		disposeFileDialog();
	}

	/**
	 * Creates the file dialog if it does not exist yet.
	 */
	private void createFileDialog() {
		if (fileDialog != null) {
			return;
		}
		// Dialog Title
		StringBuffer buf = loadResourceStringBuffer("OPEN", "VueDialog");
		String title = Resources.nextPart(buf);

		fileDialog = new FileDialog(getFrame().getParentFrame(), title, FileDialog.LOAD);
		// Modal, so show() blocks until the user picks a file or cancels, and getFile can be read
		// right after.
		fileDialog.setModal(true);
	}

	/**
	 * Ensures that the file dialog is disposed.
	 */
	private void disposeFileDialog() {
		if (fileDialog != null) {
			if (fileDialog.isVisible()) {
				fileDialog.setVisible(false);
			}
			fileDialog.dispose();
			fileDialog = null;
		}
	}

	// *****************************
	// Methods for event handling
	// *****************************

	/**
	 * Handler for menu and toolbar selection.
	 * @param selection the selected menu item
	 */
	public void choiceAction(int selection) {
		createFileDialog();

		final String OPENPATH = "LASTOPENPATH";//$NON-NLS-1$

		// Load last used directory
		String path = getProfile().getString("Options", OPENPATH, "");
		// Empty string when no directory has been stored yet.
		fileDialog.setDirectory(path);
		fileDialog.show();
		// getFile is null on cancel, and then nothing is stored or loaded.
		if (fileDialog.getFile() == null) {
			// Cancel
			return;
		}
		// Store
		getProfile().addString("Options", OPENPATH, fileDialog.getDirectory());

		// Build the upload URL
		StringBuffer url = new StringBuffer();
		url.append("upload://").append(fileDialog.getDirectory()).append(fileDialog.getFile());//$NON-NLS-1$

		// Open the document through the upload URL
		getFrame().getController2().openDocument(new DocID(url.toString()), true, false);
	}

	/**
	 * Handler for document and page events.
	 * @param vueEvent the event to process
	 */
	public void onFileEvent(VueEvent vueEvent) {
		if (getPerformer() == null) {
			Messages.debugMsg(10, "Null performer on file event !!"); //$NON-NLS-1$
			return;
		}
		int type = getPerformer().getFileType();
		if (vueEvent.getEvent() == 1) {
			if (type == 0) {
				return;
			}
			boolean enabled = true;

			// Disable in collaboration sessions when not controller
			if ((getPerformer().getCollaborationBean() != null) && getPerformer().getCollaborationBean().isInSession()) {
				enabled = getPerformer().getCollaborationBean().isController();
				// Never in a child window, even for the controller.
				if (getFrame().getParentFrame() != null) {
					enabled = false;
				}
			}

			// Disable in Compare mode
			try {
				if ((type == 2) || (type == 1)) {
					if (getFrame().getActiveView() instanceof CompareInternalFrame) {
						CompareInternalFrame comp = (CompareInternalFrame) getFrame().getActiveView();
						if (getPerformer() == comp.getSecondBean()) {
							enabled = false;
						} else if (getPerformer().is3dPage()) {
							// Compare 3D
							PAN_CtlCompareFile compFile = (PAN_CtlCompareFile) getPerformer().getController().get3DController().getVueEntity().getEntityAttributes()
									.getUserAttribute(VueModelAttributes.ATTRIB_COMPARE_MODEL);
							if ((compFile != null) && (compFile.getFirstSet() != null)) {
								// Active comparison : there IS a saved set !
								enabled = false;
							}
						}
					}
				}
			} catch (Exception e) {}
			// Failures while probing the compare or 3D state are ignored and keep the value
			// computed so far.
			setEnabled(enabled);
		}
		if (vueEvent.getEvent() == 7) {
			// The parameter is cast to String, so event 7 must carry a resource key string.
			showWarningMessage(loadResourceString((String) vueEvent.getParameter()));
		}
	}

	/**
	 * Handler for collaboration notifications.
	 * @param event the collaboration event
	 */
	public void onCollaborationEvent(CollaborationEvent event) {
		if (event.getEvent() == 11) {
			// Enable/disable according to the controller
			setEnabled(getPerformer().getCollaborationBean().isController());
		}

	}

}
