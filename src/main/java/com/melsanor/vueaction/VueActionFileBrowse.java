/*
 * Opens a modal BrowseDialog rooted at the server's GUI/Browse property, and if the user confirms
 * a selection whose first property is named CSI_DocID, opens that document through the second
 * controller. It also acts as the dialog's DialogListener and loads the properties the dialog asks
 * for from the performer's controller.
 */
package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.dialogs.BrowseDialog;
import com.melsanor.dialogs.DialogListener;

public class VueActionFileBrowse extends VueActionMultiMenu
    implements DialogListener
{

    public VueActionFileBrowse()
    {
        super(null, null, menuKeys, null);
        setItemView((byte)0, 1);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void choiceAction(int choice)
    {
        BrowseDialog browseDialog = new BrowseDialog(getFrame(), this);
        Property prop = new Property("GUI", "Browse");
        Property browseProperty = getPerformer().getController().getProperty(prop);
        // Without a browse property from the server, no dialog is shown.
        if(browseProperty != null)
        {
            browseDialog.setRootProperty(browseProperty);
            browseDialog.pack();
            browseDialog.setModal(true);
            browseDialog.show();
            if(browseDialog.isConfirmed())
            {
                Property returnProperties[] = browseDialog.getSelectedProperties();
                if(returnProperties != null && returnProperties.length > 0 && "CSI_DocID".equals(returnProperties[0].getName()))
                {
                    String resultDocId = returnProperties[0].getValue();
                    String base = String.valueOf(getFrame().getApplet().getCodeBase());
                    // The applet code base and the returned id are joined with no separator added,
                    // so the id must be relative to the code base.
                    String fileLocation = base + resultDocId;
                    getFrame().getController2().openDocument(new DocID(fileLocation), true);
                }
            }
        }
    }

    public Property loadProperty(Property prop)
        throws Exception
    {
        // Unlike the compare action, exceptions from the controller are passed on to the dialog
        // here.
        return getPerformer().getController().getProperty(prop);
    }

    private static final String menuKeys[] = {
        "BROWSE"
    };
}
