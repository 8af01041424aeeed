package com.melsanor.markupbean.dialogs;

import com.melsanor.core.DocID;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.markupbean.HyperlinkDialogSupport;
import com.melsanor.util.FileBrowser;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class provides a basic dialog for editing/creating hotlinks.
 */

public class HyperlinkDialog extends BaseDialog implements HyperlinkDialogSupport, ActionListener, ItemListener
{
    /**
     * Shared by every instance; loadStrings refills it in each constructor before the link type
     * combo is built from it, so all five slots are always set by then.
     */
    private static final String[] linkTypes = new String[5];

    /**
     * Holds four browser/applet modes, plus a fifth "associated application" entry only in attach
     * mode, so its length depends on linkMode at construction time.
     */
    private String[] openModes;

    /**
     * These three flags start as "current browser window" and are kept in step with the open mode
     * combo in both directions: setters push them into the combo, and combo changes write them
     * back.
     */
    private boolean openInBrowser = true;
    private boolean inAppletWindow = false;
    private boolean inNewWindow = false;

    private FileBrowser fileBrowser = null;

    private CLabel linkNameLabel = GUIFactory.createLabel();
    private CTextField linkNameField = GUIFactory.createTextField();

    private CComboBox linkTypeCombo = null;
    private CComboBox openModeCombo = null;
    private CLabel linkToLabel = GUIFactory.createLabel();
    private CLabel openUrlInLabel = GUIFactory.createLabel();

    private CTextField pathField = GUIFactory.createTextField();

    private CLabel urlLabel = GUIFactory.createLabel();

    private CTextArea descriptionArea = GUIFactory.createTextArea();
    private String descriptionTitle;

    private CButton okButton = GUIFactory.createButton();
    private CButton cancelButton = GUIFactory.createButton();
    private CButton browseButton = GUIFactory.createButton();

    private CButtonGroup buttonGroup = GUIFactory.createButtonGroup();

    private CRadioButton appletRadio = GUIFactory.createRadioButton();

    private CRadioButton browserRadio = GUIFactory.createRadioButton();;

    /**
     * Read by isAttachMode while the constructor builds strings, so it must be set before
     * loadStrings; changing it later through setLinkMode does not rebuild the open mode list.
     */
    private int linkMode;

    /**
     * Null until a file is set or OK is pressed; on OK it is replaced whenever the path text no
     * longer matches its document name.
     */
    private DocID docId = null;



    /**
     * Creates the hotlink dialog.
     */
    public HyperlinkDialog(Frame frame, boolean useExistingLink, int linkMode)
    {
        // linkMode is assigned before the title is chosen and before loadStrings, because both
        // branch on isAttachMode.
        super(frame);

        this.linkMode = linkMode;

        String title;
        if (isAttachMode())
        {
            title = Resources.loadFrameString("HYPERLINK_ATTACH_FILE_TITLE"); //$NON-NLS-1$
        }
        else if (useExistingLink)
        {
            // modify existing link
            title = Resources.loadFrameString("HYPERLINK_EDIT_TITLE"); //$NON-NLS-1$
        }
        else
        {
            // establish a new link
            title = Resources.loadFrameString("HYPERLINK_ESTABLISH_TITLE"); //$NON-NLS-1$
        }
        // A missing resource string leaves the base dialog's title unchanged instead of setting a
        // null title.
        if (title != null)
        {
            setTitle(title);
        }

        // Strings are loaded before layout because layoutComponents builds both combos from the
        // linkTypes and openModes arrays filled here.
        loadStrings();
        setVisible(false);
        layoutComponents();
        pack();
    }



    // link mode 5 denotes a file attachment
    private boolean isAttachMode()
    {
        // Attach mode adds the "open with associated application" choice and uses the attach-file
        // title.
        return linkMode == 5;
    }



    /**
     * Fills label texts, fonts and sizes, the link type names and the open mode names; each label
     * keeps its default text when its resource string is null.
     */
    private void loadStrings()
    {

        // dummy is never read.
        Object dummy = null;

        Dimension labelSize = new Dimension(50, 20);

        // initialize link name labels
        String linkName = Resources.loadMrkDialogString("LINK_NAME"); //$NON-NLS-1$

        if (linkName != null)
        {
            linkNameLabel.setText(linkName);
        }

        linkNameLabel.setForeground(Color.black);
        linkNameLabel.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$
        linkNameLabel.setPreferredSize(new Dimension(65, 20));

        // establish the linkTypes
        linkTypes[0] = Resources.loadMrkDialogString("DATA_FILE"); //$NON-NLS-1$
        linkTypes[1] = Resources.loadMrkDialogString("APPLICATION"); //$NON-NLS-1$
        linkTypes[2] = Resources.loadMrkDialogString("AUTOVUE_SCRIPT"); //$NON-NLS-1$
        linkTypes[3] = Resources.loadMrkDialogString("DDE_SERVER"); //$NON-NLS-1$
        linkTypes[4] = Resources.loadMrkDialogString("DLL_FUNCTION"); //$NON-NLS-1$

        // establish the link to labels
        String linkTo = Resources.loadMrkDialogString("LINK_TO"); //$NON-NLS-1$

        if (linkTo != null)
        {
            linkToLabel.setText(linkTo);
        }
        linkToLabel.setForeground(Color.black);
        linkToLabel.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$
        linkToLabel.setPreferredSize(labelSize);

        // initialize url label
        String url = Resources.loadMrkDialogString("URL"); //$NON-NLS-1$
        if (url != null)
        {
            urlLabel.setText(url);
        }
        urlLabel.setForeground(Color.black);
        urlLabel.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$
        urlLabel.setPreferredSize(labelSize);

        // initialize open url in label
        String openUrlIn = Resources.loadMrkDialogString("OPEN_URL_IN"); //$NON-NLS-1$
        if (openUrlIn != null)
        {
            openUrlInLabel.setText(openUrlIn);
        }
        openUrlInLabel.setForeground(Color.black);
        openUrlInLabel.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$
        openUrlInLabel.setPreferredSize(labelSize);

        // initialize open mode combo box
        openModes = new String[isAttachMode() ? 5 : 4];
        openModes[0] = Resources.loadMrkDialogString("OPEN_URL_IN_NEW_APPLET_WINDOW"); //$NON-NLS-1$
        openModes[1] = Resources.loadMrkDialogString("OPEN_URL_IN_CURRENT_APPLET_WINDOW"); //$NON-NLS-1$
        openModes[2] = Resources.loadMrkDialogString("OPEN_URL_IN_NEW_BROWSER_WINDOW"); //$NON-NLS-1$
        openModes[3] = Resources.loadMrkDialogString("OPEN_URL_IN_CURRENT_BROWSER_WINDOW"); //$NON-NLS-1$
        if (isAttachMode())
        {
            openModes[4] = Resources.loadMrkDialogString("OPEN_WITH_ASSOCIATED_APP"); //$NON-NLS-1$
        }

        // initialize the 'OK' button
        String ok = Resources.loadMrkDialogString("OK"); //$NON-NLS-1$
        if (ok != null)
        {
            okButton.setText(ok);
        }
        okButton.setActionCommand("OK"); //$NON-NLS-1$
        okButton.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$

        // initialize the "Cancel" button
        String cancel = Resources.loadMrkDialogString("CANCEL"); //$NON-NLS-1$
        if (cancel != null)
        {
            cancelButton.setText(cancel);
        }
        cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$

        // initialize the "Browse" button
        String browse = Resources.loadMrkDialogString("BROWSE"); //$NON-NLS-1$
        if (browse != null)
        {
            browseButton.setText(browse);
        }
        browseButton.setActionCommand("Browse"); //$NON-NLS-1$
        browseButton.setFont(new java.awt.Font("Dialog", 0, 12)); //$NON-NLS-1$

        // initialize the description dialog
        String description = Resources.loadMrkDialogString("DESCRIPTION"); //$NON-NLS-1$
        if (description != null)
        {
            // Left null when DESCRIPTION is missing, in which case the titled border gets a null
            // title.
            this.descriptionTitle = new String(description);
        }
    }



    /**
     * Add all the components to both panels
     */
    private void layoutComponents()
    {
        // set-up the main panel
        CPanel mainPanel = GUIFactory.createPanel(new StackLayout());

        Insets fiveInsets = new Insets(5, 5, 5, 5);
        mainPanel.setBorder(GUIFactory.createEmptyBorder(fiveInsets));

        this.getContentPane().add(mainPanel);

        // First create the top panel
        final CPanel topPanel = GUIFactory.createPanel(new BorderLayout(5, 5));

        // Create linkNamePanel and put label and textbox in it
        CPanel linkNamePanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        linkNamePanel.setBorder(null);

        linkNamePanel.add(linkNameLabel, BorderLayout.WEST);

        linkNamePanel.add(linkNameField, BorderLayout.CENTER);

        // add descriptionArea
        CPanel descriptionAreaPanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        descriptionAreaPanel.setBorder(null);
        descriptionAreaPanel.setBorder(GUIFactory.createTitledBorder(descriptionTitle));

        CScrollPane descriptionScrollPane = GUIFactory.createScrollPane(descriptionArea);
        descriptionScrollPane.setPreferredSize(new Dimension(360, 180));
        descriptionAreaPanel.add(descriptionScrollPane, BorderLayout.CENTER);

        topPanel.add(linkNamePanel, BorderLayout.NORTH);
        topPanel.add(descriptionAreaPanel, BorderLayout.CENTER);

        topPanel.setBorder(GUIFactory.createEmptyBorder(fiveInsets));

        CPanel buttonLinkPanel = GUIFactory.createPanel();
        buttonLinkPanel.setBorder(GUIFactory.createEmptyBorder(fiveInsets));

        // Stacks OK and Cancel in one column with 5 pixel gaps.
        buttonLinkPanel.setLayout(new StackLayout(1, 0, 5, 5, true));
        buttonLinkPanel.add(okButton);
        buttonLinkPanel.add(cancelButton);

        CPanel northPanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        northPanel.setBorder(null);

        northPanel.add(topPanel, BorderLayout.CENTER);
        northPanel.add(buttonLinkPanel, BorderLayout.EAST);

        // add text box for hyperlink path
        CPanel pathPanel0 = GUIFactory.createPanel(new BorderLayout(5, 5));
        pathPanel0.setBorder(null);

        pathPanel0.add(urlLabel, BorderLayout.WEST);

        pathField.setPreferredSize(new java.awt.Dimension(200, 20));
        pathPanel0.add(pathField, BorderLayout.CENTER);

        CPanel pathPanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        pathPanel.setBorder(null);
        pathPanel.add(pathPanel0, BorderLayout.CENTER);
        // browseButton is added here and again to eastPanel0 below; an AWT component has only one
        // parent, so the later add moves it out of this panel.
        pathPanel.add(browseButton, BorderLayout.EAST);

        CPanel linkTypePanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        linkTypePanel.setBorder(null);

        // Item order must match the loading order in loadStrings; itemStateChanged finds the data
        // file entry by comparing text, not by index.
        linkTypeCombo = GUIFactory.createComboBox(linkTypes);
        linkTypeCombo.addItemListener(this);

        linkTypePanel.add(linkToLabel, BorderLayout.WEST);
        linkTypePanel.add(linkTypeCombo, BorderLayout.CENTER);

        CPanel openModePanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        openModePanel.setBorder(null);

        // Selecting an item here fires itemStateChanged, which rewrites the three open mode flags.
        openModeCombo = GUIFactory.createComboBox(openModes);
        openModeCombo.addItemListener(this);
        updateOpenModeSelection();

        openModePanel.add(openUrlInLabel, BorderLayout.WEST);
        openModePanel.add(openModeCombo, BorderLayout.CENTER);

        // The grid has three rows but only two are filled, leaving one empty row of the same
        // height.
        CPanel centerPanel = GUIFactory.createPanel(new GridLayout(3, 1, 5, 5));
        centerPanel.setBorder(null);

        centerPanel.add(pathPanel);
        centerPanel.add(openModePanel);

        CPanel eastPanel0 = GUIFactory.createPanel();
        eastPanel0.setBorder(GUIFactory.createEmptyBorder(new Insets(0, 5, 0, 5)));
        eastPanel0.setLayout(new StackLayout(1, 5, 5, 5, true));

        eastPanel0.add(browseButton);

        CPanel eastPanel = GUIFactory.createPanel();
        eastPanel.setLayout(new java.awt.GridLayout(3, 1));
        eastPanel.setBorder(null);
        eastPanel.add(eastPanel0);

        CPanel centerBorderPanel = GUIFactory.createPanel(new BorderLayout(5, 5));
        centerBorderPanel.setBorder(null);

        centerBorderPanel.add(centerPanel, BorderLayout.CENTER);
        centerBorderPanel.add(eastPanel, BorderLayout.EAST);

        // add the north border panel
        mainPanel.add(northPanel);

        // add the center border panel
        mainPanel.add(centerBorderPanel);

        // add listener to ok button
        okButton.addActionListener(this);

        // add listener to cancel button
        cancelButton.addActionListener(this);

        // add listener to browse button
        browseButton.addActionListener(this);
    }



    /**
     * Set this hyperlink dialog to read only mode (stops the user from modifying anything in the dialog).
     */
    public void setReadOnly(boolean readOnly)
    {
        // Passing false does nothing, so read-only mode cannot be undone on the same dialog. OK
        // stays enabled so the dialog can still be closed.
        if (readOnly)
        {
            linkNameField.setEditable(false);
            descriptionArea.setEditable(false);
            linkTypeCombo.setEnabled(false);
            openModeCombo.setEnabled(false);
            pathField.setEditable(false);
            cancelButton.setEnabled(false);
            browseButton.setEnabled(false);
        }
    }



    /**
     * This method returns the link name for this hyperlink.
     * 
     * @return A string containing the link name for this hyperlink.
     */
    public String getLinkName()
    {
        return linkNameField.getText();
    }



    /** This method sets the link name for this hyperlink. */
    public void setLinkName(String linkName)
    {
        linkNameField.setText(linkName);
    }



    /**
     * This method returns the link description for this hyperlink.
     * 
     * @return A string containing the link description for this hyperlink.
     */
    public String getDescription()
    {
        return descriptionArea.getText();
    }



    /**
     * This method sets the description for this hyperlink.
     */
    public void setDescription(String description)
    {
        descriptionArea.setText(description);
    }



    /**
     * This method returns a linkModeId which identifies the type of link that this hyperlink represents.
     * 
     * @return An integer which denotes the type of link.
     * @see #setLinkMode(int)
     */
    public int getLinkMode()
    {
        return linkMode;
    }



    /**
     * This method sets a linkModeId which denotes the type of link that this hyperlink represents.
     * 
     * @param linkModeId
     *            An integerId to set the type of link to.
     * @see #getLinkMode()
     */
    public void setLinkMode(int linkModeId)
    {
        linkMode = linkModeId;
    }



    /**
     * Gets the <code>DocID</code> object representing the selected file.
     * 
     * @return the selected file
     */
    public DocID getDocId()
    {
        return docId;
    }



    /**
     * Sets the <code>DocID</code> object representing the selected file and shows its name in the path field.
     * 
     * @param pDocID
     *            the selected file
     */
    public void setDocId(DocID pDocID)
    {
        docId = pDocID;
        // A null DocID clears the field so the OK handler will build a new DocID from whatever
        // text is typed.
        pathField.setText(pDocID != null ? pDocID.getDocName() : ""); //$NON-NLS-1$
    }



    /**
     * @return true if the URL should be opened in a browser. Otherwise, the URL will be opened with the associated application.
     */
    public boolean isOpenInBrowser()
    {
        return openInBrowser;
    }



    /**
     * If true, the hyperlink is opened in a browser or applet window. Otherwise, it is opened with the associated application.
     * 
     * @param openInBrowser
     *            the display mode
     */
    public void setOpenInBrowser(boolean openInBrowser)
    {
        this.openInBrowser = openInBrowser;
        // The combo is updated right away; this fires itemStateChanged, which sets the flags again
        // from the chosen text.
        updateOpenModeSelection();
    }



    /**
     * Returns true if the hyperlink should be opened in an applet window.
     * 
     * @return true if the hyperlink should be opened in an applet window
     */
    public boolean isInAppletWindow()
    {
        return inAppletWindow;
    }



    /**
     * True indicates that the hyperlink should be opened in an applet window otherwise, the hyperlink will be opened in a normal browser window.
     * 
     * @param value
     *            the the window display mode (applet/non-applet)
     */
    public void setInAppletWindow(boolean value)
    {
        inAppletWindow = value;
        updateOpenModeSelection();
    }



    /**
     * Returns true if the hyperlink should be opened in a new window.
     * 
     * @return true if the hyperlink should be opened in a new window
     */
    public boolean isInNewWindow()
    {
        return inNewWindow;
    }



    /**
     * If the argument is true, the URL will be opened in a new browser or applet window. Otherwise, the current window is used for the purpose.
     * 
     * @param value
     *            the window display mode (new window/ current window)
     */
    public void setInNewWindow(boolean value)
    {
        inNewWindow = value;
        updateOpenModeSelection();
    }



    /**
     * Maps the three flags to one combo entry: openInBrowser false means associated app; otherwise
     * inAppletWindow picks applet or browser and inNewWindow picks new or current window.
     */
    private final void updateOpenModeSelection()
    {
        // The return value is not used.
        Resources.getBundleName();

        if (openInBrowser)
        {
            if (inAppletWindow)
            {
                if (inNewWindow)
                {
                    openModeCombo.setSelectedItem(Resources.loadMrkDialogString("OPEN_URL_IN_NEW_APPLET_WINDOW")); //$NON-NLS-1$
                }
                else
                {
                    openModeCombo.setSelectedItem(Resources.loadMrkDialogString("OPEN_URL_IN_CURRENT_APPLET_WINDOW")); //$NON-NLS-1$
                }
            }
            else
            {
                if (inNewWindow)
                {
                    openModeCombo.setSelectedItem(Resources.loadMrkDialogString("OPEN_URL_IN_NEW_BROWSER_WINDOW")); //$NON-NLS-1$
                }
                else
                {
                    openModeCombo.setSelectedItem(Resources.loadMrkDialogString("OPEN_URL_IN_CURRENT_BROWSER_WINDOW")); //$NON-NLS-1$
                }
            }
        }
        else
        {
            // Outside attach mode this entry is not in the list, so selecting it matches no item.
            openModeCombo.setSelectedItem(Resources.loadMrkDialogString("OPEN_WITH_ASSOCIATED_APP")); //$NON-NLS-1$
        }
    }



    /**
     * This method handles the click action for the buttons of this dialog.
     * 
     * @param e
     *            The ActionEvent which describes the button press action.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        // Confirmed is set on every button, so Browse and Cancel both leave it false.
        setConfirmed(src == okButton);
        if (src == okButton)
        {

            // Read the path as specified by the user.
            String rawPath = pathField.getText();

            // check if any modifications to the pathField were done since the last
            // time a DocID was set for it
            if (docId == null || !rawPath.equals(docId.getDocName()))
            {
                docId = new DocID(rawPath);
            }
            close();
        }
        else if (src == cancelButton)
        {
            close();
        }
        else if (src == browseButton)
        {
            // The browse action runs synchronously on the event thread.
            new BrowseFileAction(this).run();
        }
    }



    /**
     * This method handles the selection action for the combo boxes of this dialog.
     * 
     * @param e
     *            The ItemEvent which describes the combo box action.
     */
    public void itemStateChanged(ItemEvent e)
    {

        if (e.getSource() == linkTypeCombo)
        {
            Object obj = e.getItem();
            // only String items are compared with the data file entry
            String s = null;
            // Non-String items, such as null, count as "not data file" and lock the path field.
            if (obj instanceof String)
            {
                s = (String) obj;
            }

            String dataFile = Resources.loadMrkDialogString("DATA_FILE"); //$NON-NLS-1$

            // Only the data file link type allows typing a path; every other type makes the field
            // read-only.
            if (s != null && s.equals(dataFile))
            {
                pathField.setEditable(true);
            }
            else
            {
                pathField.setEditable(false);
            }
        }

        if (e.getSource() == openModeCombo)
        {
            Resources.getBundleName();

            // The cast assumes every open mode entry is a String; a null selection would throw on
            // the equals call below.
            String mode = (String) openModeCombo.getCSelectedItem();

            // Matching is by loaded text, so it depends on loadMrkDialogString returning the same
            // strings used when the combo was filled.
            openInBrowser = !mode.equals(Resources.loadMrkDialogString("OPEN_WITH_ASSOCIATED_APP")); //$NON-NLS-1$

            if (openInBrowser)
            {
                if (mode.equals(Resources.loadMrkDialogString("OPEN_URL_IN_NEW_APPLET_WINDOW")) || //$NON-NLS-1$
                        mode.equals(Resources.loadMrkDialogString("OPEN_URL_IN_CURRENT_APPLET_WINDOW"))) //$NON-NLS-1$
                {
                    inAppletWindow = true;
                }
                else
                {
                    inAppletWindow = false;
                }

                if (mode.equals(Resources.loadMrkDialogString("OPEN_URL_IN_NEW_APPLET_WINDOW")) || //$NON-NLS-1$
                        mode.equals(Resources.loadMrkDialogString("OPEN_URL_IN_NEW_BROWSER_WINDOW"))) //$NON-NLS-1$
                {
                    inNewWindow = true;
                }
                else
                {
                    inNewWindow = false;
                }

            }
            else
            {
                // With the associated application the two window flags have no meaning, so both
                // are just set to true.
                inAppletWindow = true;
                inNewWindow = true;
            }
        }
    }



    /**
     * Sets the file browser used by this hyperlink dialog.
     * 
     * @param fileBrowser
     *            the file browser to use
     */
    public void setFileBrowser(FileBrowser fileBrowser)
    {
        this.fileBrowser = fileBrowser;
    }



    /**
     * This method returns the file browser which we are using for this hyperlink dialog.
     * 
     * @return The file browser which we are using for this hyperlink dialog.
     * @see #setFileBrowser(FileBrowser)
     */
    public FileBrowser getFileBrowser()
    {
        return fileBrowser;
    }

}
