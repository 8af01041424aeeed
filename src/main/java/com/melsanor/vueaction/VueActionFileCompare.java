/*
 * Picks a second document and hands it to the frame's compareFile. choiceAction calls
 * chooseDocument until the user cancels (null) or fileExist accepts the pick, and each failed
 * check warns and asks again. chooseDocument lists the file names of the other open views in a
 * CompareFileDialog when there are any; otherwise it uses an OpenDocumentDialog with the server's
 * browse and search settings and, for non-archive files, the versions parsed from CSI_Versions.
 * loadVersions fills versionNames and versionTable, which are read as soon as that dialog closes.
 * Enablement depends on product compare support and the file type.
 */
package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.util.Messages;
import com.melsanor.util.PropertyUtil;
import com.melsanor.util.UrlParsing;
import com.melsanor.vueaction.dialogs.CompareFileDialog;
import com.melsanor.vueaction.dialogs.OpenDocumentDialog;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.VueInternalFrame;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VueActionFileCompare extends VueActionMultiMenu
    implements VueFileListener, DialogListener
{

    public VueActionFileCompare()
    {
        super(null, null, menuKeys, null);
        setItemView((byte)0, 1);
        setCheckboxes(false);
        setExclusion(false);
        setViewListener(true);
    }

    public void choiceAction(int choice)
    {
        DocID compareDocID;
        // The dialog repeats until a chosen document exists or the user backs out.
        do
            compareDocID = chooseDocument();
        while(compareDocID != null && !fileExist(compareDocID));
        if(compareDocID != null)
            getFrame().compareFile(compareDocID);
    }

    protected boolean fileExist(DocID compareDocID)
    {
        String url = compareDocID.getOriginalUrl();
        // The scheme test ignores case, but only the exact lower-case prefix is stripped below; a
        // URL that matches only without case goes to the else branch and is reported not found.
        if(url != null && url.toLowerCase().startsWith("upload://"))
        {
            String fileName = url;
            if(fileName.startsWith("upload://"))
            {
                fileName = fileName.substring("upload://".length());
                String userString = getPerformer().getUserStr();
                if(userString != null && fileName.startsWith(userString))
                    fileName = fileName.substring(userString.length());
                if(!(new File(fileName)).exists())
                {
                    super.showWarningMessage(loadResourceString("FILE_NOTFOUND"));
                    return false;
                } else
                {
                    return true;
                }
            } else
            {
                super.showWarningMessage(loadResourceString("FILE_NOTFOUND"));
                return false;
            }
        }
        // All other URLs are checked by the frame's server control.
        if(getFrame().getServerControl().fileExist(compareDocID))
        {
            return true;
        } else
        {
            super.showWarningMessage(loadResourceString("FILE_NOTFOUND"));
            return false;
        }
    }

    private DocID chooseDocument()
    {
        DocID compareDocID = null;
        String comparePath = null;
        String browseDialogNames[] = getOtherFileNames();
        Property browseProperty = new Property("GUI", "Browse");
        try
        {
            // If the browse property cannot be read, the error is logged and the dialog gets a
            // null property rather than the action stopping.
            browseProperty = getPerformer().getController().getProperty(browseProperty);
        }
        catch(Exception e)
        {
            browseProperty = null;
            Messages.error("Error from the server while reading DMS display properties.", e);
        }
        // A non-null list means at least one other view is open, so the user picks from those
        // files.
        if(browseDialogNames != null)
        {
            CompareFileDialog browseDialog = new CompareFileDialog(getFrame(), this);
            browseDialog.setFileNames(browseDialogNames);
            browseDialog.setGuiProperty(browseProperty);
            browseDialog.show();
            if(browseDialog.isAccepted())
            {
                String name = browseDialog.getSelectedFileName();
                // An empty or null name counts as cancel; the null result ends the loop in
                // choiceAction.
                if(name != null && name.length() > 0)
                    compareDocID = new DocID(name);
            }
        } else
        {
            com.melsanor.vueaction.dialogs.OpenDocumentDialog browseDialog = new OpenDocumentDialog(getFrame(), this);
            browseDialog.setGuiProperty(browseProperty);
            try
            {
                browseDialog.applyProperties(getPerformer().getController().getProperties(new String[] {
                    "CSI_AllowBrowse", "CSI_AllowSearch"
                }));
            }
            catch(Exception e)
            {
                Messages.error("Unexpected error while reading property from the server.", e);
            }
            // Cleared on every call, so archive files, which skip loadVersions, never get versions
            // left over from an earlier call.
            versionNames = null;
            versionTable = null;
            if(!UrlParsing.isArchiveFile(getPerformer().getFile()))
            {
                loadVersions();
                browseDialog.setVersions(versionNames);
            }
            browseDialog.show();
            if(browseDialog.isAccepted())
            {
                comparePath = browseDialog.getSelectedDocName();
                String versionName = browseDialog.getSelectedVersion();
                // With no version chosen, the dialog's DocID is used only if a document name was
                // entered; otherwise null is returned.
                if(versionName == null || versionName.length() == 0)
                {
                    if(comparePath != null && comparePath.length() != 0)
                        compareDocID = browseDialog.getDocID2();
                } else
                {
                    DocID currentDocId = getPerformer().getDocID();
                    // The chosen name is mapped to its version id, and a DocID is built with the
                    // current document's URL and DMS index plus that id.
                    String versionID = (String)versionTable.get(versionName);
                    compareDocID = new DocID(currentDocId.getOriginalUrl(), currentDocId.getDMSIndex(), versionID);
                }
            }
        }
        return compareDocID;
    }

    private void loadVersions()
    {
        try
        {
            versionTable = PropertyUtil.parseCSI_VersionsProperty(getPerformer().getProperty("CSI_Versions"));
        }
        catch(Exception pe)
        {
            Messages.error("Error while looking for other versions of this document", pe);
            versionTable = null;
        }
        if(versionTable != null)
        {
            // Names keep the Hashtable's enumeration order and are not sorted.
            int keyCount = versionTable.size();
            versionNames = new String[keyCount];
            Enumeration keys = versionTable.keys();
            for(int i = 0; i < keyCount; i++)
                versionNames[i] = (String)keys.nextElement();

        }
    }

    /**
     * Only VueInternalFrame entries add their bean, in the order the frames are listed; other
     * frame types are skipped.
     */
    Vector collectViewBeans(Vector frames)
    {
        Vector allViewBeans = new Vector();
        Enumeration enumeration = frames.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            AbstractInternalFrame frame = (AbstractInternalFrame)enumeration.nextElement();
            if(frame instanceof VueInternalFrame)
                allViewBeans.addElement(frame.getVueBean());
        } while(true);
        return allViewBeans;
    }

    private String[] getOtherFileNames()
    {
        Vector allViewBeans = collectViewBeans(getFrame().getViews());
        int viewCount = allViewBeans.size();
        // With one view or none there is nothing open to compare against, so null sends
        // chooseDocument to the open-document dialog; with 3 views the array has 2 slots, one for
        // each bean other than the performer.
        if(viewCount > 1)
        {
            String allFileNames[] = new String[viewCount - 1];
            int i = 0;
            Enumeration viewBeans = allViewBeans.elements();
            do
            {
                if(!viewBeans.hasMoreElements())
                    break;
                VueBean viewBean = (VueBean)viewBeans.nextElement();
                if(viewBean != getPerformer())
                    allFileNames[i++] = viewBean.getFileInfo().getFileName();
            } while(true);
            return allFileNames;
        } else
        {
            return null;
        }
    }

    public void onFileEvent(VueEvent ev)
    {
        // Same event handling as the other file actions: 1 recomputes the state, 6 and 16 disable.
        switch(ev.getEvent())
        {
        case 1:
            setEnabledByCurrentState();
            break;

        case 6:
        case 16:
            setEnabled(false);
            break;
        }
    }

    protected void setEnabledByCurrentState()
    {
        // Without product compare support the action is disabled; otherwise only file types 1 and
        // 2 enable it, and null file info leaves the state unchanged.
        if(!getProduct().isCompareSupported())
            setEnabled(false);
        else
        if(getPerformer().getFileInfo() != null)
        {
            int fileType = getPerformer().getFileInfo().getType();
            if(fileType == 1 || fileType == 2)
                setEnabled(true);
            else
                setEnabled(false);
        }
    }

    protected int getFeature()
    {
        return 22;
    }

    /**
     * After a conflicting operation, enablement is worked out again from the current state.
     */
    protected void onConflictOpPerformed(int opresult)
    {
        setEnabledByCurrentState();
    }

    public Property loadProperty(Property prop)
        throws Exception
    {
        // Any failure is swallowed and null is returned to the dialog.
        Property result = null;
        try
        {
            result = getPerformer().getController().getProperty(prop);
        }
        catch(Exception ex)
        {
            result = null;
        }
        return result;
    }

    private static final String menuKeys[] = {
        "FILE_COMPARE"
    };
    /**
     * Filled by loadVersions; null when versions were not loaded or could not be parsed.
     */
    private String versionNames[];
    private Hashtable versionTable;

}
