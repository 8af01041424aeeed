/*
 * Collects the settings for packaging a file: which resources and markups to include, an optional
 * password and expiry date, and an output path and mail address. These settings become a
 * PackageFileOptions. buildContent builds the resource, markup, access and output panels, and the
 * two tables are filled from whatever setResources and setProperty supplied beforehand. The header
 * check state of each table is kept in step with its rows through setTableSelected. Pressing OK
 * checks the access settings and then the output settings, and closes only if both pass;
 * createPackageFileOptions then reads the widgets and hashes the password with SHA-1.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PackageFileOptions;
import com.melsanor.core.Property;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPasswordField;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.mrkaction.dialogs.MarkupTableModel;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This class is to create a dialog to input parameters for packing one file.
 *
 */

public class PackageFileDialog extends VueBasicDialog {

    private static final int PANEL_WIDTH = 400;
    private static final int PANEL_HEIGHT = 100;

    private static final int CHECK_COLUMN_WIDTH = 25;
    private static final int TYPE_COLUMN_WIDTH = 80;

    /**
     * Tree read by initMarkupTable: its GUI/Display children define the markup columns, and its
     * Markup children become the rows.
     */
    private Property property = null;
    private CTable markupTable;
    private MarkupTableModel markupModel;
    /**
     * Element 0 is a Boolean holding the header state of the check column; the other elements are
     * the display column titles, shifted right by one.
     */
    private Object[] markupColumnTitles;

    /**
     * Row i of the resource table stands for resources[i], and getSelectedResources maps checked
     * rows back through this index.
     */
    private PAN_RESOURCEINFO[] resources = null;
    private CTable resourceTable;
    private CheckableTableModel resourceModel;
    private Object[] resourceColumnTitles;

    private CCheckBox passwordCheckBox;
    private CPasswordField passwordField;
    private CPasswordField confirmPasswordField;
    private CCheckBox expiryCheckBox;
    private CTextField expiryField;

    private CCheckBox outputCheckBox;
    private CTextField fileNameField;
    private CButton browseButton; // browseButton is for selecting save to file
    private CCheckBox mailCheckBox;
    private CTextField mailAddressField;

    /**
     * The order of these names gives the button indices handled in buttonPressed: 0 OK, 1 CANCEL,
     * 2 HELP.
     */
    private static final String[] buttonNames = new String[] {
        "OK", "CANCEL", "HELP"};

    /**
     * Constructor for PackageFileDialog.
     * @param frame  the VueFrame instance
     */
    public PackageFileDialog(VueFrame frame) {
        super(frame, "PACKAGEFILE", null, buttonNames, false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds the base dialog body first, then adds this dialog's own content, so subclasses change
     * the layout only by overriding buildContent.
     */
    protected void createBody() {
        super.createBody();
        buildContent();
    }


    /**
     * The subclass overrides this to show only the markup panel. In that case the resource, access
     * and output widgets are never created.
     */
    protected void buildContent() {
        CPanel rootPanel = GUIFactory.createPanel(new StackLayout(1, 5, 5, 0));

        rootPanel.add(createResourcePanel());
        rootPanel.add(createMarkupPanel());
        rootPanel.add(createAccessPanel());
        rootPanel.add(createOutputPanel());

        setContent(rootPanel);
    }

    public void setResources(PAN_RESOURCEINFO[] resources) {
        this.resources = resources;
    }

    private PAN_RESOURCEINFO[] getResources() {
        return resources;
    }

    /**
     * setResources must be called before this runs, because the table rows are built from the
     * array at this moment.
     */
    private CPanel createResourcePanel() {
        initResourceTable();
        return createTablePanel(resourceTable, "SELECT_RESOURCE", new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
    }

    /**
     * Every resource starts checked, and the header title for the check column is Boolean.TRUE to
     * match. Each row shows the resource's type name and only the file name part of its resolved
     * path.
     */
    private void initResourceTable() {
        resourceTable = GUIFactory.createTable();
        PAN_RESOURCEINFO [] res = getResources();
        Vector vData = new Vector();

        if (res != null) {
            for (int i = 0; i < res.length; i++) {
                File file = new File(res[i].getResolvedPath());
                vData.addElement(new Object[] {
                    new Boolean(true), getResourceTypeName(res[i].getType()), file.getName()});
            }
        }

        String typeTitle = getResourceString("RESOURCE_TYPE");
        String fileTitle = getResourceString("RESOURCE_FILE");
        resourceModel = new CheckableTableModel(this, vData, new String[] {"", typeTitle, fileTitle});
        resourceTable.setModel(resourceModel);
        resourceTable.setAutoResizeMode(0);
        resourceColumnTitles = new Object[] {Boolean.TRUE, typeTitle, fileTitle};
        resourceTable.setColumnTitles(resourceColumnTitles);
        resourceTable.addTableHeaderMouseListener(new ColumnToggleListener(this, resourceTable));

        resourceTable.setPreferredColumnWidth(0, CHECK_COLUMN_WIDTH);
        resourceTable.setPreferredColumnWidth(1, TYPE_COLUMN_WIDTH);
        resourceTable.setPreferredColumnWidth(2, 293);
    }

    /**
     * Turns a resource type code into the label shown in the type column; any code outside 0 to 4
     * is shown as UNKNOWN.
     */
    private String getResourceTypeName(int type) {
        switch (type) {
            case 0:
                return "FONT";
            case 1:
                return "LINESTYLE";
            case 2:
                return "SHAPE";
            case 3:
                return "XREF";
            case 4:
                return "IMAGE";
            default:
                return "UNKNOWN" ;
        }
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    private Property getProperty() {
        return property;
    }

    protected CPanel createMarkupPanel() {
        initMarkupTable();
        return createTablePanel(markupTable, "SELECT_MARKUP", new Dimension(PANEL_WIDTH, getMarkupTableHeight()));
    }
    
    /**
     * Hook for subclasses to change the preferred height of the markup scroll area; the
     * markup-only subclass returns 200 instead of this 100.
     */
    protected int getMarkupTableHeight() {
        return PANEL_HEIGHT;
    }

    /**
     * Shared by both tables: wraps the table in a scroll pane with the given preferred size,
     * inside a titled panel whose title comes from the key.
     */
    private CPanel createTablePanel(CTable table, String key, Dimension size) {
        CScrollPane markupScrollPane = GUIFactory.createScrollPane();
        markupScrollPane.setViewportView(table);
        markupScrollPane.setPreferredSize(size);
        CPanel panel = createTitledPanel(key);
        panel.setLayout(new BorderLayout());
        panel.add(markupScrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Puts the two buttons in one column, on rows 0 and 1, each stretched across the width with
     * 10-pixel left and bottom insets.
     */
    private CPanel createEcadButtonPanel() {
        CPanel panel = GUIFactory.createPanel();
        CButton allOnButton = createButton("ECAD_ALL_ON");
        CButton allOffButton = createButton("ECAD_ALL_OFF");

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets.left = 10;
        c.insets.bottom = 10;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(allOnButton, c);
        c.gridy = 1;
        panel.add(allOffButton, c);
        return panel;
    }

    /**
     * setProperty must have been called first, because a null property throws here. If GUI or
     * Display is missing or appears more than once, the method returns early and leaves
     * markupModel and markupTable null; getMarkups then returns null.
     */
    private void initMarkupTable() {
        Property property = getProperty();
        // exit if the markup display layout is not found
        Property[] guiProps = null;
        Property[] vueDispProps = null;
        guiProps = property.getChildrenWithName("GUI");
        if (guiProps.length != 1) {
            return;
        }
        vueDispProps = guiProps[0].getChildrenWithName("Display");
        if (vueDispProps.length != 1) {
            return;
        }

        Property[] dispProps = vueDispProps[0].getChildren();
        int[] columnWidth = new int[dispProps.length];
        String[] columnTitles = new String[dispProps.length];
        String[] columnType = new String[dispProps.length];

        // Each Display child gives one column: its name is the column type, its localized name is
        // the title, and its value is a width in characters.
        for (int i = 0; i < dispProps.length; i++) {
            columnType[i] = dispProps[i].getName();
            columnTitles[i] = getResourceString(columnType[i], "VueFrame");
            // A Display value that is not an integer throws NumberFormatException here.
            columnWidth[i] = new Integer(dispProps[i].getValue()).intValue();
        }

        Property[] props = property.getChildrenWithName("Markup");
        markupModel = new MarkupTableModel(columnTitles, columnType, props, true);
        // All markups start checked, which matches the Boolean.TRUE header set by
        // createMarkupColumnTitles.
        markupModel.setAllChecked(true);
        markupTable = GUIFactory.createTable();
        markupTable.setModel(markupModel);
        markupTable.setAutoResizeMode(0);
        markupTable.addTableHeaderMouseListener(new ColumnToggleListener(this, markupTable));

        createMarkupColumnTitles(columnTitles);
        markupTable.setColumnTitles(markupColumnTitles);

        // Fallback character width, kept if reading the font metrics throws.
        int charWidth = 8;
        try {
            FontMetrics metrics = getFontMetrics(markupTable.getFont());
            charWidth = metrics.charWidth('a');
        }
        catch (Throwable throwable) {
        }

        markupTable.setPreferredColumnWidth(0, CHECK_COLUMN_WIDTH);
        // Column 0 is the checkbox column, so display column i goes to table column i + 1. For
        // example, a width of 12 characters with a charWidth of 7 gives 7 * 12 + 10 = 94 pixels.
        for (int i = 0; i < columnWidth.length; i++) {
            int width = charWidth * columnWidth[i] + 10;
            markupTable.setPreferredColumnWidth(i + 1, width);
        }
    }

    private void createMarkupColumnTitles(String[] titles) {
        markupColumnTitles = new Object[titles.length + 1];
        markupColumnTitles[0] = Boolean.TRUE;
        for (int i = 0; i < titles.length; i++) {
            markupColumnTitles[i + 1] = titles[i];
        }
    }
    
    /**
     * Row 0 holds the save checkbox, its label, a stretching path field and the Browse button. Row
     * 1 holds the mail checkbox, its label and a stretching address field.
     */
    private CPanel createOutputPanel() {
        CPanel panel = createTitledPanel("OUTPUT");
        outputCheckBox = GUIFactory.createCheckBox();
        // Starts selected, so by default OK requires a valid output path.
        outputCheckBox.setSelected(true);

        CLabel label = GUIFactory.createLabel(getResourceString("SAVEAS"));
        fileNameField = GUIFactory.createTextField();
        browseButton = createButton("BROWSE");
        // Registers the dialog itself as the listener; dialogAction picks out clicks whose source
        // is this button.
        browseButton.addActionListener(this);

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets.right = 5;

        c.gridx = 0;
        panel.add(outputCheckBox, c);

        c.gridx = 1;
        panel.add(label, c);

        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(fileNameField, c);

        c.gridx = 3;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panel.add(browseButton, c);

        mailCheckBox = GUIFactory.createCheckBox();
        CLabel mailLabel = createLabel("MAIL_TO");
        mailAddressField = GUIFactory.createTextField();

        c.gridy = 1;
        c.gridx = 0;
        panel.add(mailCheckBox, c);
        c.gridx = 1;
        panel.add(mailLabel, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 2;
        panel.add(mailAddressField, c);

        return panel;
    }

    /**
     * Row 0 holds the password checkbox, the password field, a Confirm label and the confirm
     * field; both fields stretch. Row 1 holds the expiry checkbox, its field and an example label.
     */
    private CPanel createAccessPanel() {
        final Dimension PASSWORD_SIZE = new Dimension(90, 20);
        CPanel panel = createTitledPanel("ACCESS");
        passwordCheckBox = GUIFactory.createCheckBox();
        CLabel label = createLabel("CLB_PASSWORD");
        CLabel labelConfirm = createLabel("CLB_CONFIRM");
        passwordField = GUIFactory.createPasswordField("");
        passwordField.setPreferredSize(PASSWORD_SIZE);
        confirmPasswordField = GUIFactory.createPasswordField("");
        confirmPasswordField.setPreferredSize(PASSWORD_SIZE);


        expiryCheckBox = GUIFactory.createCheckBox();
        CLabel labelExpiry = GUIFactory.createLabel(getResourceString("EXPIRY_DATE"));
        expiryField = GUIFactory.createTextField();
        expiryField.setPreferredSize(PASSWORD_SIZE);

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets.right = 5;

        c.gridx = 0;
        panel.add(passwordCheckBox, c);
        c.gridx = 1;
        panel.add(label, c);
        c.gridx = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(passwordField, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridx = 3;
        panel.add(labelConfirm, c);
        c.weightx = 1.0;
        c.gridx = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(confirmPasswordField, c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;

        //add Expire line
        c.insets.bottom = 5;
        c.gridy = 1;
        c.gridx = 0;
        panel.add(expiryCheckBox, c);
        c.gridx = 1;
        panel.add(labelExpiry, c);
        c.gridx = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(expiryField, c);

        // Shows today's date in the same SHORT locale format that getExpiryDate parses, so the
        // user sees an input the parser accepts.
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
        MessageFormat fmt = new MessageFormat(getResourceString("EXAMPLE_GIVEN"));
        Object[] args = new Object[1];
        args[0] = date;
        CLabel labelLaterExample = GUIFactory.createLabel(fmt.format(args));
        c.gridx = 3;
        // Spans columns 3 and 4, which sit under the Confirm label and field of row 0.
        c.gridwidth = 2;
        panel.add(labelLaterExample, c);

        return panel;
    }

    //It is ok, even if there is not anything selected
    public PackageFileOptions createPackageFileOptions() {
        PackageFileOptions result = new PackageFileOptions();

        result.setBaseFileIncluded(isBaseFileIncluded());
        result.setMetafileIncluded(isMetafileIncluded());
        result.setResources(getSelectedResources());
        result.setMarkups(getMarkups());
        // The hash is stored only when the password box is ticked; otherwise the password is null.
        result.setPassword(passwordCheckBox.isSelected() ? getPasswordHash() : null);
        // The expiry date is read from the field whether or not the expiry checkbox is ticked, and
        // is null when the field is blank or cannot be parsed.
        result.setExpiryDate(getExpiryDate());
        result.setMailToAddress(getMailToAddress());
        // The path is stored trimmed whether or not the output checkbox is ticked.
        String fullPath = fileNameField.getText().trim();
        result.setFileName(fullPath);

        return result;
    }

    private boolean isBaseFileIncluded() {
        return false;
    }

    private boolean isMetafileIncluded() {
        return true;
    }

    /**
     * Hashes the trimmed text as bytes in the platform default charset, giving a 20-byte SHA-1
     * digest. A blank field gives null. If SHA-1 is unavailable, the error is reported and the
     * trimmed bytes are returned as they are.
     */
    private byte[] getPasswordHash() {
        String strPassword = passwordField.getText();
        byte[] password =  null;
        if (strPassword != null && !strPassword.trim().equals("")) {
            password = strPassword.trim().getBytes();
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                password = md.digest(password);
            } catch (NoSuchAlgorithmException e) {
                Messages.error("SHA-1 Algorithm is not supported");
            }
        }
        return password;
    }

    private Date getExpiryDate() {
        String strExpiryDate = expiryField.getText();
        if (strExpiryDate == null || strExpiryDate.trim().equals("")) {
            return null;
        }

        // The default locale's SHORT date format, the same one used for the example label in
        // createAccessPanel.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        Date expiryDate = null;
        try {
            expiryDate = df.parse(strExpiryDate);
        } catch (Exception e) {
            // On a parse failure the error is reported and null is returned; validateExpiry then
            // shows its own error as well.
            Messages.error("Cannot parse the date input", e);
        }
        return expiryDate;
    }

    private String getMailToAddress() {
        if (mailCheckBox.isSelected()) {
            return mailAddressField.getText();
        } else {
            return null;
        }
    }
    /**
     * Returns null rather than an empty array when no rows are checked.
     */
    private PAN_RESOURCEINFO[] getSelectedResources() {
        int[] selRows = resourceModel.getCheckedRows();
        if (selRows == null || selRows.length == 0) {
            return null;
        }
        PAN_RESOURCEINFO[] allResources = resources;
        PAN_RESOURCEINFO[] selectedResources = new PAN_RESOURCEINFO[selRows.length];

        for (int i = 0; i < selRows.length; i++) {
            // Relies on the rows matching the order of the resources array; a setResources call
            // after the table was built would break this mapping.
            selectedResources[i] = allResources[selRows[i]];
        }
        return selectedResources;
    }

    protected Property[] getMarkups() {
        if (markupModel == null) {
            return null;
        }
        return markupModel.getCheckedProperties();
    }

    /**
     * Any table other than resourceTable is treated as the markup table. The Boolean in column 0
     * of the header is rewritten so the header checkbox reflects the new state of all the rows.
     */
    private void setTableSelected(CTable table, boolean selected) {
        if (table == resourceTable) {
            resourceModel.setAllChecked(selected);
            resourceColumnTitles[0] = selected ? Boolean.TRUE : Boolean.FALSE;
            resourceTable.setColumnTitles(resourceColumnTitles);
        } else {
            markupModel.setAllChecked(selected);
            markupColumnTitles[0] = selected ? Boolean.TRUE : Boolean.FALSE;
            markupTable.setColumnTitles(markupColumnTitles);
        }

        table.updateLayout();
    }

    public void dialogAction(ActionEvent e) {
        if (e.getSource() == browseButton) {
            // The chooser starts in the directory saved from the last browse, or an empty path the
            // first time.
            String lastOpenPath = getVueBean().getProfile().getString("Options", "LASTOPENPATH", "");

            CFileChooser jfileChooser = GUIFactory.createFileChooser(new File(lastOpenPath));

            int result = jfileChooser.showOpenDialog(getFrame(), getResourceString("SAVEAS"));
            // A result of 0 is treated as approval; any other result leaves the path field
            // unchanged.
            if (result == 0) {
                File selectedFile = jfileChooser.getSelectedFile();

                File dirFile = jfileChooser.getCurrentDirectory();
                String dirStr = (dirFile != null) ? dirFile.getPath() : null;
                if (dirStr != null) {
                    // Saves the chooser's current directory so the next browse starts there.
                    getVueBean().getProfile().addString("Options", "LASTOPENPATH", dirFile.getPath());
                }
                fileNameField.setText(selectedFile.getAbsolutePath());
            }
            return;
        }
    }


    protected void buttonPressed(int nButton) {
        switch (nButton) {
            case 0:
                 // Output is checked only if the access settings pass, because && stops at the
                 // first false; on failure the dialog stays open.
                 if (validateAccess() && isOutputValid()) {
                    setAccepted(true);
                    close();
                 }
                 return;
            case 1:
                 setAccepted(false);
                 close();
                 return;
            case 2:
                 getFrame().showHelp();
        }
    }

    /**
     * The mail address is checked only after the output file has passed, or when the output box is
     * not ticked.
     */
    private boolean isOutputValid() {
        boolean valid = true;

        if (outputCheckBox.isSelected()) {
            valid =  validateOutputFile();
        }

        if (valid && mailCheckBox.isSelected()) {
            valid = validateMail();
        }

        return valid;
    }

    private boolean validateOutputFile() {
        // fileNameField is set only by createOutputPanel, so null means the output panel was never
        // built.
        if (fileNameField == null) {
            return true;
        }
        boolean isValid = true;
        String filePath = fileNameField.getText().trim();

        try {
            if (filePath.length() <= 0) {
                isValid = false;
            } else {
                File saveToFile = new File(filePath);
                String fullPath = saveToFile.getAbsolutePath();
                // Strips the file name from the absolute path to get its directory; for example,
                // /tmp/out/a.pkg gives /tmp/out/.
                File dirFile = new File(fullPath.substring(0, fullPath.lastIndexOf(saveToFile.getName())));
                if (!dirFile.exists()) {
                    // A missing directory is created. The file cannot exist there yet, so no
                    // overwrite prompt is needed.
                    dirFile.mkdirs();
                } else if (saveToFile.exists()) {
                    String msgStr = Resources.loadDialogString("OVERWRITE_OUTPUT_FILE");
                    MessageFormat fmt = new MessageFormat(msgStr);
                    Object[] args = new Object[1];
                    args[0] = saveToFile.getName();
                    String msgToShow = fmt.format(args);
                    // Any answer other than 0 returns false right away, without the invalid-file
                    // error dialog.
                    if (GUIFactory.createOptionPane().showConfirmDialog(getFrame(), msgToShow,
                        Resources.loadDialogString("WARNING"), 0) != 0) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            isValid = false;
        }

        // Reached for an empty path or an exception, but not when the user turns down an
        // overwrite.
        if (!isValid) {
             GUIFactory.createOptionPane().showMessageDialog(getFrame(),
                                           Resources.loadDialogString("ASKFORVALIDFILE"),
                                           Resources.loadDialogString("ERROR"),
                                           0);
        }
        return isValid;
    }

    /**
     * Accepts any address, including an empty one.
     */
    private boolean validateMail() {
        return true;
    }

    /**
     * The expiry date is checked only when the password check passes or its box is not ticked.
     */
    private boolean validateAccess() {
        boolean isValid = true;
        if (passwordCheckBox.isSelected()) {
            isValid = validatePassword();
        }

        if (isValid && expiryCheckBox.isSelected()) {
            isValid = validateExpiry();
        }
        return isValid;
    }

    private boolean validatePassword() {
        String pwdStr = passwordField.getText();
        // Blank means empty after trimming; whitespace-only input counts as no password.
        if (pwdStr == null || pwdStr.trim().equals("")) {
            showErrorMessage("ERROR_NOPASSWORD");
            return false;
        }

        pwdStr = confirmPasswordField.getText();
        // The two fields are compared untrimmed, so "abc " and "abc" do not match, although
        // getPasswordHash would hash both as "abc".
        if (pwdStr == null || pwdStr.trim().equals("")
                || !passwordField.getText().equals(confirmPasswordField.getText())) {
            showErrorMessage("ERROR_PASSWORDDOESNOTMATCH");
            return false;
        }
        return true;
    }

    private boolean validateExpiry() {
        // Fails both for a blank field and for text the SHORT date format cannot parse.
        if (getExpiryDate() == null) {
            showErrorMessage("ERROR_EXPIRYDATE");
            return false;
        }
        return true;
    }

    /**
     * Static entry point that gives other classes in this package access to the private
     * setTableSelected of a given dialog.
     */
    static void setDialogTableSelected(PackageFileDialog dlg, CTable table, boolean selected) {
        dlg.setTableSelected(table, selected);
    }
}
