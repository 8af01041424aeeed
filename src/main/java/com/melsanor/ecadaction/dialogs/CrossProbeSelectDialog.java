package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.dialogs.OpenDocumentDialog;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/** This class is the dialog for selecting the documents to cross-probe.
 */
public class CrossProbeSelectDialog extends VueBasicDialog
{

/**
 * The button keys at the bottom of the dialog box
 */
private static final String[] BUTTON_KEYS = {"OK", "CANCEL", "ADD_FILE", "HELP"};
/**
 * the listener passed to the open document dialog
 */
private DialogListener target = null;
/**
 * the Vector to store the dmsDocids
 */
private Vector dmsDocIds=null;
/**
 * the hashTable to store the dms DOcIDs
 */
private Hashtable dmsDocMap=null;
/**
 * the Scroll Pane where the JTable will be placed
 */
private CScrollPane scrollPane = GUIFactory.createScrollPane();
/**
 * the table used to view the frames
 */
private CTable table = GUIFactory.createTable();
/**
 * the Model holding the frames and the added documents
 */
private FrameTableModel model = null;
/** This constructor creates GUI with VueBasicDialog super class.
 * @param jvueFrame the JVueFrame in which the Dialog will be open;
 */
public CrossProbeSelectDialog(VueFrame jvueFrame)

{
	this(jvueFrame, (DialogListener)null);
}

public CrossProbeSelectDialog(VueFrame jvueFrame, DialogListener target)
{
	// With no action keys, the ids in performAction are the BUTTON_KEYS positions: 0 OK, 1 CANCEL,
	// 2 ADD_FILE, 3 HELP.
	super(jvueFrame,"ECAD_SELECTCROSSPROBE", null, BUTTON_KEYS, false);
	this.target = target;

}

/** This method will create the GUI of the dialog
    by placing the table in the main panel.
 */
public void buildContent()
{

	super.buildContent();
	scrollPane.setOpaque(true);
    	scrollPane.setPreferredSize(new Dimension(402, 200));
	scrollPane.setViewportView((Component) table);
	setContent(scrollPane);
}

public void setFrames(VueFrame[] frames)
{
	populateFrames(frames);
}

/** the Private method that will be responsible for populating the
 * table with data using the Frame Model
 * @param Frames the JVueFrames in the workspace of the parent Frame
 */
private void populateFrames(VueFrame[] frames)
{
	// A new model is built on each call, so documents added earlier through ADD_FILE are dropped.
	// This must run before ADD_FILE is used, since that case appends to the model.
	model = new FrameTableModel(this, frames);
	table.setModel(model);
	table.setSelectionMode(0);
	table.setPreferredColumnWidth(0, 50);
     	table.setPreferredColumnWidth(1, 350);
     	table.setAutoResizeMode(0);
}

/**
 * This method is responsible for dealing with the Actions performed when user
 * takes some action on panel.
 * @param id the dialog Action ID.
 *
 */
protected void buttonPressed(int id)
{

	switch(id)
	{
		case 0 :
		{
      	              setAccepted(true);
			close();
			break;
		}
		case 1 :
		{
			close();
			break;
		}
		case 2:
		{
			OpenDocumentDialog addDoc = new OpenDocumentDialog(getFrame(),target);
			try
			{
				 addDoc.applyProperties(getVueBean().getController().getProperties(new String[] { "CSI_AllowBrowse", "CSI_AllowSearch" }));
			}
			catch (Exception excep)
			{
	 	    		// A failure here is only reported, and the open dialog is still shown.
	 	    		Messages.error("Unexpected error while reading property from the server.", excep);
			}
			if (addDoc.isAllowBrowse())
			{
				Property dmsBrowserProperty;

				dmsBrowserProperty = new Property("GUI", "Browse");

				try
				{
					addDoc.setGuiProperty(getVueBean().getController().getProperty(dmsBrowserProperty));
				}
				catch (Exception excp)
				{
					addDoc.setGuiProperty((Property) null);
					Messages.error("Error from the server " + "while reading DMS display properties.", excp);
				}

		}
		addDoc.show();
		//now Check if user acquired document and accepted it

		if(addDoc.isAccepted())
				{
					// Added rows start checked. A DMS row is [TRUE, name, id], or [TRUE, id] when
					// the name is null; any other row is [TRUE, url].
					Vector mfgNamePart=new Vector();
					mfgNamePart.addElement(Boolean.TRUE);

					//now getting the DocID of original file
					DocID docId = addDoc.getDocID2();
					if (docId.isDMS())
				    	{
						if(dmsDocMap==null)
							dmsDocMap=new Hashtable();
				    		String dmsID=docId.getDMSDocID();
						// Keyed by DMS id so the full DocID can be looked up through getDmsDocMap.
						// Adding the same document twice keeps one map entry but gives two rows.
						dmsDocMap.put(dmsID,docId);
				    		if (dmsDocIds == null)
				    		{
							dmsDocIds = new Vector();
				    		}
				    		dmsDocIds.addElement(dmsID);
				    		String docName = docId.getDocName();
				    		if (docName != null)
				    			mfgNamePart.addElement(docName);

				    		String docID = dmsID;
				    		mfgNamePart.addElement(docID);

					 }
					else
					 {
						String urlString = docId.getOriginalUrl();
						mfgNamePart.addElement(urlString);
					 }
					// Rows are appended straight to the model's row vector, so the table layout
					// has to be updated here.
					FrameTableModel.getRows(model).addElement(mfgNamePart);
					table.updateLayout();
				}

			break;
		 }
		case 3:
		{
			//just show the help menu
			getFrame().showHelp();
			break;
		}
		default: break;
	}//switch
}//end of performAction method

/** Returns the checked state of each row. */

public boolean[] getCheckedRows()
{
    // This is null until setFrames has built a model.
    if(model == null)
	return null;

    int count = model.getRowCount();
    boolean[] checked = new boolean[count];
    for(int i = 0; i < count; i++)
    	checked[i] = ((Boolean)model.getValueAt(i, 0)).booleanValue();

    return checked;
}

public Hashtable getDmsDocMap()
{
	return dmsDocMap;
}

public String[] getSelectedDocIds() {
    if (model == null)
        return null;

    int count = model.getRowCount();
    String[] docIds = new String[count];
    // Every row gets an id, checked or not, and index i matches getCheckedRows. A DMS id such as
    // "123" comes back as "CSI_DocID123".
    for (int i = 0; i < count; i++) {
        docIds[i] = model.getRowName(i);
        if(dmsDocIds!=null) {
            for(int j=0;j<dmsDocIds.size();j++) {
                if (((String)dmsDocIds.elementAt(j)).equals(docIds[i])) {
                    docIds[i]="CSI_DocID"+docIds[i];
                    break;
                }
            }
        }
    }

    return docIds;
}

/** Removes the user prefix from an upload URL. */
String normalizeUploadUrl(String urlString)
{
	if (!urlString.startsWith("upload://"))
		return urlString;
	urlString = urlString.substring("upload://".length());
	String userStr = getVueBean().getUserStr();
	urlString = urlString.substring(userStr.length());
	urlString = "upload://" + urlString;
	return urlString;
}


}
