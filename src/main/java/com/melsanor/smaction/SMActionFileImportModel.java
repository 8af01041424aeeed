package com.melsanor.smaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.Property;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vueaction.dialogs.DocumentListDialog;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.text.MessageFormat;

/**
 * SMActionFileImportModel.java is subclass of VueActionMultiMenu that
 * handles import file menu items.
 */
public class SMActionFileImportModel extends VueActionMultiMenu implements DialogListener {

	private static final String[] menuKeys = {"FILE_MOCKUP"};

	/**
	  * Constructor
	  */
	public SMActionFileImportModel() {
		super(null, null, menuKeys, null);   
		setItemView((byte) 0, 1);
		setCheckboxes(false);
		setExclusion(false); 
		setCollaborationEventListener(true);
		setViewListener(true);  
	}

	/**
	 * Returns null, not an empty array, when importFiles is null. Otherwise there is one DocID per
	 * import file, in the same order.
	 */
	private DocID[] toDocIds(PAN_CtlImportFile[] importFiles) {
		DocID[] docIds = null;
		if (importFiles != null) {
			docIds = new DocID[importFiles.length];
			for (int i = 0; i < importFiles.length; i++)
				docIds[i] = importFiles[i].getDocID();
		}
		return docIds;
	}

	/**
	 * Action initiated on choice of menu item.  
	 * @param i choice index
	 */
	public void choiceAction(int i) {
		// The operation change is signalled before the modal prompt opens.
		notifyOperationChanged(0);
		// Prompt for models to import
		PAN_CtlImportFile[] importedModels = getPerformer().getController()
			.get3DController().getImportedModels();
		// The models imported so far are shown as the initial list. The same array is later handed
		// to the job as the models to replace.
		DocumentListDialog dlg = new DocumentListDialog(getFrame(), "IMPORT_DESIGN",
			"MSG_IMPORTMODEL", toDocIds(importedModels), this);
		dlg.setModal(true);
		dlg.show();
		// A job is queued only when the dialog is confirmed. Cancelling changes nothing.
		if (dlg.isConfirmed()) {
			addImportJob(importedModels, dlg.getDocIDs());
		}
	}

	/**
	 * Add the import job to the root job group
	 * @param importedModels the existing imported models to replace
	 * @param selectedModelIds list of the new models to import
	 */
	private void addImportJob(PAN_CtlImportFile[] importedModels, DocID[] selectedModelIds) {
		Vue3DController vue3DControl = getPerformer().getController().get3DController();
		FileImportJob importJob = new FileImportJob(this,
			"Import file", importedModels, selectedModelIds, vue3DControl);
		getPerformer().getRootJobGroup().add(importJob);
	}

	private void showNot3DModelDialog(DocID docId) 
	{
		if (docId == null)
			return;
		String warnDocName = docId.getDocName();
		if (warnDocName == null) {    // no name, maybe Upload? Try to strip off prefix
			warnDocName = docId.getOriginalUrl();
			int uploadIndex = warnDocName.indexOf("upload://");
			if (uploadIndex >= 0)
				warnDocName = warnDocName.substring(uploadIndex + "upload://".length());
		}
		String title = Resources.loadFrameString("JVUE_SHORTNAME");
		String msg = Resources.loadDialogString("MOCKUP_NOT3DMODEL");
		// The message template takes the document name as its only argument, {0}.
		msg = new MessageFormat(msg).format(new Object[] {warnDocName});
		GUIFactory.createOptionPane().showMessageDialog(getPerformer(), msg, title, 2);
	}

	/**
	 * Catch view change events and enable/disable any required menu items.
	 */
	public void onFileEvent(VueEvent e) {
		// Events 1 and 4 recompute the enabled state from scratch. Events 6 and 16 always disable
		// the item. Any other event leaves it as it is.
		switch (e.getEvent()) {
			case 1:
			case 4:
				setEnabledByCurrentState();
				break;
			case 6:
			case 16:
				setEnabled(false);
				break;
		}
	}

	protected void setEnabledByCurrentState() {
		// make menu item enabled only when DMU module on and collab is not in locked mode
		boolean enable = false;
		// Enabling requires DMU support, no locked collaboration view, and a 3D page. Failing any
		// of these leaves enable false.
		if (getProduct().isDMUSupported() && !isInClbModeAndViewLocked()) {
			VueBean vue = getPerformer();
			if (vue.is3dPage()) {
				CollaborationBean clb = getPerformer().getCollaborationBean();
				enable = true;
				// Inside an active collaboration session, only the controller may import. Outside
				// a session, any user may.
				if (clb != null && clb.isInSession()) {
					enable = clb.isController();
				}
			}
		}
		setEnabled(enable);
	}

	/**
	 * Get the feature key required for this action.
	    */
	protected int getFeature() {
		return 13;
	}

	public Property loadProperty(Property p) throws Exception {
		// Properties are read from the controller; a failure yields null.
		Property record = null;
		try {
			record = getPerformer().getController().getProperty(p);
		}
		catch (Exception e) { }
		return record;
	}

	/**
	 * Lets the import job report a document that is not a 3D model.
	 */
	static void accessShowNot3DModelDialog(SMActionFileImportModel model, DocID docId) {
		model.showNot3DModelDialog(docId);
	}
}
