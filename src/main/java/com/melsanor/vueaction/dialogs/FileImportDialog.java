package com.melsanor.vueaction.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.dialogs.DialogListener;
import com.melsanor.dialogs.DmsBrowseDialog;
import com.melsanor.dialogs.SearchDialog;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.util.Vector;

/**
 *  Class FileImportDialog
 *          Creates a dialog which can browse for a local file to import.  If supplied with a 
 *          DialogListener and a Property which indicates the DMS, it can also browse or search on
 *          a DMS for a document to import.
 */
public class FileImportDialog extends VueBasicDialog {
    /**
     * Resource key for the "open" dialog string. It is the initial value of openMode.
     */
    private final static String OPEN_MODE_KEY = "OPEN";
    
	/**
	 * Names the dialog string whose first part is the local chooser title. browseDocuments also
	 * uses it in the DMS dialog title.
	 */
	private String openMode = OPEN_MODE_KEY;
	/**
	 * Kept in a field so close() can hide and dispose an AWT dialog that is still showing.
	 */
	private FileDialog fileDialog = null;

	// If true, enable "browse local file" button
	private boolean browseEnabled = true;

	private CButton browseButton = null;

	/** Source of properties. */
	private DialogListener propertySource = null;
	/** DMS property passed to the DMS browse dialog. */
	private Property guiProperty = null;

	/**
	 * The DMS browse button is created only when this is true and guiProperty is non-null. Both
	 * must be set before createButtons runs.
	 */
	private boolean allowBrowse = false;
	private CButton dmsBrowseButton = null;

	/**
	 * The search button needs only this flag. Without propertySource, searchDocuments finds
	 * nothing and returns an empty array.
	 */
	private boolean allowSearch = false;
	private CButton searchButton = null;

	/** DocIDs that were selected, could be more than one. */
	protected Vector selectedDocIds = new Vector();

	/** User can select multiple files if true. */
	private boolean multiSelect = false;

    /**
     * Creates a new Dialog with the specified title, displaying the specified
     * buttons.
     *
     * @param  f  parent frame reference
     * @param  title  title string
     * @param  buttonTexts  labels array for the buttons
     * @param  buttonKeys  key array for the buttons
     * @param  _modal  whether the dialog is modal or not
     * @param  ps  DialogListener reference
     */
    public FileImportDialog(VueFrame f, String title, 
            String[] buttonTexts, String[] buttonKeys, boolean _modal,
            DialogListener ps) {
        super(f, title, buttonTexts, buttonKeys, _modal);
        propertySource = ps;
    }

    /**
     * Creates the buttons of this dialog.  If a DMS name is specified, that
     * is appended to the labels of the DMS buttons.
     */
    protected void createButtons() {
        // Get the DMS from the propertySource
        String dmsName = getResourceString("DMS");
        // Same conditions that decide below whether any DMS button is created. The DMS name is
        // only looked up when a label will show it. Any failure keeps the default "DMS" dialog
        // string.
        if ((propertySource != null) && ((allowBrowse && (guiProperty != null))
                || allowSearch)) {
            try {
                Property dmsProp = propertySource.loadProperty(
                        new Property("GUI", "DMS"));
                if ((dmsProp != null) && (dmsProp.getValue() != null)) {
                    String ds = dmsProp.getValue().trim();
                    // A blank or whitespace-only DMS value is ignored and the default name is
                    // kept.
                    if (ds.length() > 0) {
                        dmsName = ds;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        // Shared prefix for both DMS button labels. For example, a DMS value "Docs" gives "Docs "
        // followed by the DMS_BROWSE string.
        String dmsPrefix = dmsName.trim() + " ";

        CPanel buttonPanel = getButtonPanel();

        // Import from local disk.
        browseButton = createButton("BROWSE");
        buttonPanel.add((Component) browseButton);
        // The local browse button always exists; browseEnabled only greys it out. The flag is read
        // here, so setBrowseEnabled must be called before the buttons are created.
        browseButton.setEnabled(browseEnabled);
        browseButton.addActionListener(this);

        // Must match the condition at the DMS name lookup above.
        if (allowBrowse && (guiProperty != null)) {
            // Import from DMS. 
            dmsBrowseButton = GUIFactory.createButton(dmsPrefix + getResourceString("DMS_BROWSE"));
            buttonPanel.add((Component) dmsBrowseButton);
            dmsBrowseButton.setEnabled(true);
            dmsBrowseButton.addActionListener(this);
        }

        if (allowSearch) {
            searchButton = GUIFactory.createButton(dmsPrefix + getResourceString("DMS_SEARCH"));            
            buttonPanel.add((Component) searchButton);
            searchButton.setEnabled(true);
            searchButton.addActionListener(this);
        }

        layoutButtons();
    }

    /**
     * Applies the properties given.
     * 
     * @param guiProps to apply.
     */
    public void applyProperties(Property[] guiProps) {
        // Only CSI_AllowBrowse and CSI_AllowSearch are read; null entries and other names are
        // skipped. Boolean.valueOf gives false for anything but "true" in any case, null included.
        // The flags only shape the buttons if applied before createButtons.
        try {
            if (guiProps != null) {
                for (int g = 0; g < guiProps.length; g++) {
                    if (guiProps[g] != null) {
                        if ("CSI_AllowBrowse".equals(guiProps[g].getName())) {
                            setAllowBrowse(Boolean.valueOf(
                                    guiProps[g].getValue()).booleanValue());
                        }
                        else if ("CSI_AllowSearch".equals(
                                guiProps[g].getName())) {
                            setAllowSearch(Boolean.valueOf(
                                    guiProps[g].getValue()).booleanValue());
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Flags set by entries before the failure are kept.
            Messages.error(
                    "Unexpected error while reading DMS property.", e);
        }
    }

    /**
     * Toggle the ability to browse for a local file.
     * 
     * @param value  true to enable.
     */
    public void setBrowseEnabled(boolean value) {
        browseEnabled = value;
    }

    /**
     * Toggle the ability to browse for a document in the DMS.
     * 
     * @param value boolean
     */
    public void setAllowBrowse(boolean value) {
        allowBrowse = value;
    }

    /**
     * Returns true if the DMS says browsing is allowed.
     * 
     * @return true if browse is allowed.
     */
    public boolean isAllowBrowse() {
        return allowBrowse;
    }

    /**
     * Toggle the ability to search in the DMS.
     * 
     * @param value  true to enable searching.
     */
    public void setAllowSearch(boolean value) {
        allowSearch = value;
    }

    /**
     * Returns true if the DMS says searching is allowed.
     * 
     * @return true if search is allowed.
     */
    public boolean isAllowSearch() {
        return allowSearch;
    }

    /**
     * Set the current DMS property.
     * 
     * @param property the DMS property.
     */
    public void setGuiProperty(Property property) {
        guiProperty = property;
    }

    /**
     * Return the first DocID, if any, in the selected list.
     * 
     * @return a DocID, may be null.
     */
    public DocID getDocID2() {
        DocID rtnId = null;

        // In single-select mode addDocID keeps at most one entry, so this is the whole selection.
        if (selectedDocIds.size() > 0) {
            rtnId = (DocID) selectedDocIds.elementAt(0);
        }

        return rtnId;
    }

    /**
     * Return the DocIDs that were selected, or null, if none were selected.
     * 
     * @return a DocID array, may be null.
     */
    public DocID[] getDocIDs() {
        DocID[] rtnIds = null;

        // Returns null rather than an empty array when nothing is selected.
        if (selectedDocIds.size() > 0) {
            rtnIds = new DocID[selectedDocIds.size()];
            // Fills a new array, so changing it does not alter the selection.
            selectedDocIds.copyInto(rtnIds);
        }

        return rtnIds;
    }

    /**
     * Handles the local browse, DMS browse and DMS search button actions.
     * 
     * @param ae  the action event.
     */
    public void dialogAction(ActionEvent ae) {
        Object source = ae.getSource();

        // Local browsing is queued as a DialogJob on the viewer's root job group. The DMS actions
        // below run inline instead.
        if (source == browseButton) {
            getVueBean().getRootJobGroup().add(
                    new DialogJob(this, "File Open"));
        }
        else if (source == dmsBrowseButton) {
            // addDocIDs ignores the null returned when the DMS dialog rejects guiProperty, and
            // also ignores empty results.
            addDocIDs(browseDocuments());
        }
        else if (source == searchButton) {
            addDocIDs(searchDocuments());
        }
    }

    /**
     * Display a dialog which allows the user to choose either a single local
     * file, or multiple local files.
     * 
     * @return the selected files, may be null.
     */
    private File[] chooseFiles() {
    	// The title is the first part of the openMode dialog string.
    	StringBuffer buf = Resources.loadDialogStringBuffer(openMode);
    	String title = Resources.nextPart(buf);
    	File[] wfiles = null; // return value
        // Multi-select uses the file chooser, starting in the last remembered folder. Single
        // select uses a modal AWT FileDialog.
        if (isMultiSelect()) {
            // Use the file chooser and allow multiple selections.
            String pathName = f_lastOpenPath();
            CFileChooser fileChooser = GUIFactory.createFileChooser(new File(pathName));

            fileChooser.setMultiSelectionEnabled(isMultiSelect());

            // Show a dialog.
            if (fileChooser.showOpenDialog(getFrame().getOwnerFrame(), title) 
            		== 0) {
                // Read the selected files.
                if (isMultiSelect()) {
                    wfiles = fileChooser.getSelectedFiles();
                }
                else {
                    File file = fileChooser.getSelectedFile();
                    if (file != null) {
                        wfiles = new File[] {file};
                    }
                }

                // Stores the chooser's current directory under Options/LASTOPENPATH, not the
                // selected file's folder. The next multi-select browse starts there.
                File file = fileChooser.getCurrentDirectory();
                String pathName2 = ((file != null) ? file.getPath() : null);
                if (pathName2 != null) {
                    getVueBean().getProfile().addString("Options", "LASTOPENPATH", file.getPath());
                }
            }
        } 
        else {
            // Use AWT and allow single file selection only.
            fileDialog = new FileDialog(getFrame().getOwnerFrame(), title, FileDialog.LOAD);
            fileDialog.setModal(true);
            // Blocks until the modal dialog closes.
            fileDialog.show();
            // getFile() is null when the user cancels, and the method then returns null.
            if (fileDialog.getFile() != null) {
                // Directory and file name are joined as they are, with no separator added.
                wfiles = new File[] {new File((new StringBuffer()).append(fileDialog.getDirectory())
                                .append(fileDialog.getFile()).toString())
                        };
            }
        }

        return wfiles;
    }

    /**
     * Reads the last used open path from the profile.
     * 
     * @return the path, empty if none was stored.
     */
    private String f_lastOpenPath() {
        return getVueBean().getProfile().getString("Options", "LASTOPENPATH", "");
    }

    /**
     * Convert an array of File objects to an array of DocID objects.
     * 
     * @param files
     * @return an array of DocID objects, may be null.
     */
    private DocID[] toDocIDs(File[] files) {
        // Returns null for null or empty input, never an empty array.
        DocID[] rtnIds = null;

        if (files != null) {
            if (files.length > 0) {
                rtnIds = new DocID[files.length];

                for (int i = 0; i < files.length; i++) {
                    String fileUrl = files[i].getPath();
                    String host = "UnknownHost/";

                    // The local address is looked up again for every file. If the lookup throws,
                    // "UnknownHost/" is kept.
                    try {
                        host = (new StringBuffer()).append(InetAddress
                                .getLocalHost().getHostAddress()).append("/")
                                .toString();
                    }
                    catch (Exception e) {
                    }

                    fileUrl = (new StringBuffer()).append("upload://").append(
                            host).append(fileUrl).toString();

                    DocID uploadDocId = new DocID(fileUrl);

                    rtnIds[i] = uploadDocId;
                }
            }
        }

        return rtnIds;
    }

    /**
     * Browse for a document on the DMS.
     * 
     * @return a DocID array, may be null.
     */
    private DocID[] browseDocuments() {
        // This dialog is disabled while the DMS dialog is up. Both return paths below re-enable
        // it.
        setEnabled(false);

        DmsBrowseDialog dmsFileDialog = new DmsBrowseDialog(
                getFrame().getOwnerFrame(), propertySource, null, "CSI_Document");

        String title = null;

        // Title reads "<DMS string>: <open string>". It is empty if either resource fails to load.
        try {
            title = (new StringBuffer()).append(Resources.loadDialogString(
                    "DMS")).append(": ").append(Resources.loadDialogString(
                    openMode)).toString();
        }
        catch (Exception e) {
            title = "";
        }

        dmsFileDialog.setTitle(title);
        dmsFileDialog.setMultiSelect(isMultiSelect());

        // A rejected guiProperty returns null, so the current selection is left untouched.
        if (dmsFileDialog.applyProperty(guiProperty) == false) {
            dmsFileDialog.dispose();
            setEnabled(true);

            return null;
        }

        dmsFileDialog.pack();
        dmsFileDialog.setModal(true);
        dmsFileDialog.show();

        Vector docIds = new Vector();

        // Only an approved selection is read; cancelling yields an empty array.
        if (dmsFileDialog.isApproved() == true) {
            Property[] result = dmsFileDialog.getSelectedProperties();

            for (int i = 0; ((result != null) && (i < result.length)); i++) {
                // Only CSI_DocID entries become DocIDs, and their value is the document URI.
                if ("CSI_DocID".equals(result[i].getName())) {
                    // Get the DocID.
                    String uri = result[i].getValue();

                    // Get the DocName.
                    String docName = null;

                    // A missing or unreadable name is only logged at debug level. The DocID is
                    // still added without a name.
                    try {
                        docName = result[i].getSinglePropertyValue("CSI_DocName");
                    }
                    catch (Exception e) {
                        Messages.debugMsg("Unexpected error while reading DMS property.", e);
                    }

                    // Each DocID combines the viewer's current document URL and DMS with the
                    // selected URI.
                    String cabinetPath = getVueBean().getDocID().getOriginalUrl();
                    String appName = getVueBean().getDMS();
                    DocID dmsDocId = new DocID(cabinetPath, appName, uri);

                    // Set the DocName, might be null.
                    if (docName != null) {
                        dmsDocId.setDocName(docName);
                    }
                    docIds.addElement(dmsDocId);
                }
            }
        }

        setEnabled(true);

        // Convert the Vector to an array.
        DocID[] rtnIds = new DocID[docIds.size()];
        docIds.copyInto(rtnIds);

        return rtnIds;
    }

    /**
     * Perform a search of the DMS.
     * 
     * @return a DocID array, may be empty.
     */
    private DocID[] searchDocuments() {
        Vector docIds = new Vector();

        // The search form comes from the GUI/Search property. Any failure, including a null
        // propertySource, skips the dialog and returns an empty array.
        Property pSearch = new Property("GUI", "Search");
        Property result = null;

        try {
            result = propertySource.loadProperty(pSearch);
        }
        catch (Exception e) {
        }

        if (result != null) {
            // This dialog is disabled only while the search dialog is shown.
            setEnabled(false);

            SearchDialog dmsSearchDialog = new SearchDialog(getFrame(),
                    propertySource, result, null, "CSI_Document");
               
            // Shows all results only in multi-select mode.
            dmsSearchDialog.setShowAll(isMultiSelect());
            dmsSearchDialog.setResizable(false);
            dmsSearchDialog.applyEditElements(result);
            dmsSearchDialog.pack();
            dmsSearchDialog.show();
            if (dmsSearchDialog.hasResults() == true) {
                Property[] results = dmsSearchDialog.getResultProperties();

                for (int i = 0; ((results != null) && (i < results.length)); i++) {
                    if ("CSI_DocID".equals(results[i].getName())) {
                        // Get the DocID.
                        String uri = results[i].getValue();

                        // Get the DocName, might not be there.
                        String docName = null;

                        try {
                            docName = results[i].getSinglePropertyValue("CSI_DocName");
                        }
                        catch (Exception e) {
                            Messages.debugMsg("Unexpected error while reading DMS property.", e);
                        }

                        String cabinetPath = getVueBean().getDocID().getOriginalUrl();
                        String appName = getVueBean().getDMS();
                        DocID dmsDocId = new DocID(cabinetPath, appName, uri);
                        
                        // Set the DocName, might be null.
                        if (docName != null) {
                            dmsDocId.setDocName(docName);
                        }
                        docIds.addElement(dmsDocId);
                    }
                }
            }

            setEnabled(true);
        }

        // Convert the Vector to an array.
        DocID[] rtnIds = new DocID[docIds.size()];
        docIds.copyInto(rtnIds);

        return rtnIds;
    }

    /**
     * Set the multi-select flag.  This flag determines if one file or folder can be
     * selected, or many.
     * @param ms boolean
     */
    public void setMultiSelect(boolean ms) {
        multiSelect = ms;
    }

    /**
     * Returns the multi-select flag.  This flag determines if one file or folder can be
     * selected, or many.
     * @return ms boolean
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Add a single DocID to the selected list.
     * 
     * @param docId
     */
    public void addDocID(DocID docId) {
        // Null is ignored. In single-select mode the new DocID replaces the previous selection.
        if (docId != null) {
            if (!isMultiSelect()) {
                selectedDocIds.removeAllElements();
            }
            // Duplicates are not checked; the same DocID can be added twice.
            selectedDocIds.addElement(docId);
        }
    }

    /**
     * Remove a single DocID from the selected list.
     * 
     * @param docId
     */
    public void removeDocID(DocID docId) {
        if (docId != null) {
            // Vector.removeElement removes only the first equal entry.
            selectedDocIds.removeElement(docId);
        }
    }

    /**
     * Add an array of DocIDs to the selected list.  The remove method
     * must be called to empty the list.
     * 
     * @param docIds
     */
    public void addDocIDs(DocID[] docIds) {
        if (docIds != null) {
            if (docIds.length > 0) {
                // Multi-select appends every entry to the existing selection, without clearing or
                // duplicate checks.
                if (isMultiSelect()) {
                    for (int i = 0; i < docIds.length; i++) {
                        selectedDocIds.addElement(docIds[i]);
                    }
                }
                else {
                    // If multi-select is off, take only the first one.
                    addDocID(docIds[0]);
                }
            }
        }
    }

    /**
     * Remove an array of DocIDs from the selected list.
     * 
     * @param docIds
     */
    public void removeDocIDs(DocID[] docIds) {
        if (docIds != null) {
            if (docIds.length > 0) {
                for (int i = 0; i < docIds.length; i++) {
                    removeDocID(docIds[i]);
                }
            }
        }
    }

    /**
     * Disposes the file dialog, then closes this dialog.
     */
    public void close() {
        // A local file dialog may still be open. It is hidden and disposed before this dialog
        // closes. Nulling the field makes a second close skip this step.
        if (fileDialog != null) {
            if (fileDialog.isVisible()) {
                fileDialog.setVisible(false);
            }
            fileDialog.dispose();
            fileDialog = null;
        }
        super.close();
    }

    static File[] accessChooseFiles(FileImportDialog dialog) {
        return dialog.chooseFiles();
    }

    static DocID[] accessToDocIDs(FileImportDialog dialog, File[] files) {
        return dialog.toDocIDs(files);
    }
}
