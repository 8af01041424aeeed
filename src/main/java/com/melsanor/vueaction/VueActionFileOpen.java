/*
 * Menu action that shows a document open dialog and, if the user approves it, asks the frame's
 * controller to open the chosen DocID. The static showFileOpenDialog works for any frame; for DMS
 * documents it passes the browse and search properties into the dialog. The enabled state is set
 * again on file event 1 and on collaboration event 11. In a collaboration session only the
 * controller gets the action, and compare views turn it off.
 */
package com.melsanor.vueaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.Property;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.vueaction.dialogs.OpenDocumentDialog;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.VueFrame;

public class VueActionFileOpen extends VueActionMultiMenu {
	private static final String actionNames[] =  new String[] { "FILE_OPEN_URL" };
	private static final String menuLabels[] =  new String[] { "Open" };

	public VueActionFileOpen() {
		super(null, null, actionNames, menuLabels);
		this.setCollaborationEventListener(true);
		
		setItemView((byte) 0, 1);
		setCheckboxes(false);
		setExclusion(false);
	}

	public void choiceAction(int itemValue) {
		// Null means the dialog was cancelled, so nothing is opened.
		DocID docID = showFileOpenDialog(getFrame());
		if (docID != null)
			getFrame().getController2().openDocument(docID, true, false);
	}

	public static DocID showFileOpenDialog(VueFrame frame) {
		FileOpenDialogListener listener = new FileOpenDialogListener(frame);
		VueBean bean = frame.getActiveVueBean();
		OpenDocumentDialog dialog = new OpenDocumentDialog(frame, listener);
		// With no DocID, or a document not from a DMS, the dialog is shown without the extra
		// properties.
		DocID docID = bean.getDocID();
		//Documents from a DMS get the browse and search options ...
		if (docID != null && docID.isDMS()) {
			dialog.applyProperties(bean.getController().getProperties(new String[] { "CSI_AllowBrowse", "CSI_AllowSearch" }));
			// The GUI Browse property is fetched only when the applied properties allow browsing.
			if (dialog.isAllowBrowse()) {
				Property property = new Property("GUI", "Browse");
				dialog.setGuiProperty(bean.getController().getProperty(property));
			}
		}
		dialog.show();
		if (dialog.isApproved())
			return dialog.getDocID2();
		return null;
	}
	
	public void addViewToContext(Object view, String key) {
		super.addViewToContext(view, key);
		setEnabled(true);
	}
	
	public void onFileEvent(VueEvent e) {
		if (e.getEvent() == 1 && getPerformer().getFileType() != 0) {
			boolean enable = true;
			if (getPerformer().getCollaborationBean() != null && getPerformer().getCollaborationBean().isInSession()) {
				enable = getPerformer().getCollaborationBean().isController();
				if (getFrame().getParentFrame() != null)
					enable = false;
			}
			// In a compare view a compare bean always disables the action; a 3D page disables it
			// once its compare model has a first set.
			if (getFrame().getActiveView() instanceof CompareInternalFrame) {
				if (getPerformer() instanceof CompareVueBean)
					enable = false;
				else if (getPerformer().is3dPage()) {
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
	
	/**
	 * Event 11 makes the enabled state match controller status, whatever the file type.
	 */
	public void onCollaborationEvent(CollaborationEvent e) {
		if (e.getEvent() == 11) {
			this.setEnabled(getPerformer().getCollaborationBean().isController());
		}
	}

}
