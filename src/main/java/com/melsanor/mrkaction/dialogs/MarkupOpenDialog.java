package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;
import com.melsanor.dialogs.BrowseDialog;
import com.melsanor.dialogs.PropertyLoader;
import com.melsanor.dialogs.TableDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.mrkaction.MarkupActionHost;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * This class is used to select a Markup to load.
 */
public class MarkupOpenDialog extends TableDialog
	implements PropertyLoader {
	// markup
	private MarkupActionHost markupManager = null;
	private Property defaultProperty = null;
	private MarkupTableModel markupTableModel = null;
	private CComboBox markupCombo = null;
	private CPanel comboPanel = null;
	// Check box and text box
	private CCheckBox multiLoadBox = null;
	private CCheckBox allRevisionsBox = null;
	private CCheckBox sessionBox = null;
	private boolean newMarkupRequested = false;
	private String importPath = null;
	private boolean deleteEnabled = false;
	private boolean allRevisionsEnabled = false;
	private boolean importEnabled = false;
	private boolean newEnabled = false;
	private boolean singleSelectMode = true;
	private boolean sessionMarkupEnabled = false;
	// last checked row in multiple selection mode
	private int lastSelectedRow = -1;
	// INFO names
	public static final String IMPORT_KEY = "IMPORT";
	// GUI
	private static final int LIST_WIDTH = 130;
	private static final int CHECKBOX_COLUMN_WIDTH = 25;
	private static final int PREFERRED_HEIGHT = 300;
	private static final int PREFERRED_WIDTH = 480;
	private static final boolean RESIZABLE = true;
	private static final boolean HIDE_BY_DEFAULT = false;
	// column data
	private String[] columnTitles = null;
	private String[] columnNames = null;
	private int[] columnWidths = null;
	// selected markups
	private Property[] selectedMarkups = null;
	// Browse selection
	private Property browseProperty = null;
	
	private boolean dmsMode = false;

	/**
	 * MarkupOpenDialog constructor
	 * @param markupManager
	 */
	public MarkupOpenDialog(VueFrame frame, MarkupActionHost markupManager) {
		// Button order fixes the indices used in onButtonPressed and initContents: 0 OK, 1 Cancel,
		// 2 New, 3 Import, 4 Delete; the DMS button added later takes index 5.
		super(
			frame,
			"TITLE_OPEN_MARKUP",
			"SELECT_MARKUP",
			new String[] {
                                "OK",
                                "CANCEL",
                                "NEW_LABEL",
                                IMPORT_KEY,
                                "DELETE",},
			null,
			HIDE_BY_DEFAULT);
		// keep the markup manager
		this.markupManager = markupManager;
		// make it resizable
		setResizable(RESIZABLE);
	}

	/** set the state of the DELETE button */
	public void setDeleteEnabled(boolean deleteEnabled) {
		// These flags are read in initContents, so they must be set before the dialog is first
		// initialized to take effect.
		this.deleteEnabled = deleteEnabled;
	}

	/** set the state of the all revisions checkbox */
	public void setAllRevisionsEnabled(boolean allRevisionsEnabled) {
		this.allRevisionsEnabled = allRevisionsEnabled;
	}

	/** set the state of the IMPORT button */
	public void setImportEnabled(boolean importEnabled) {
		this.importEnabled = importEnabled;
	}

	/** set the state of the DMS mode */
	public void setDmsMode(boolean dmsMode) {
		this.dmsMode = dmsMode;
	}

	/** set the state of the NEW button */
	public void setNewEnabled(boolean newEnabled) {
		this.newEnabled = newEnabled;
	}

	/**
	 * set the list selection mode
	 * @param singleSelectMode (true = single selection, false = multiple selection mode)
	 */
	public void setSingleSelectMode(boolean singleSelectMode) {
		this.singleSelectMode = singleSelectMode;
	}

	/** set the state of the markup session storage box */
	public void setSessionMarkupEnabled(boolean sessionMarkup) {
		this.sessionMarkupEnabled = sessionMarkup;
	}

	/** Initialize the GUI components */
	protected void buildContent() {
		super.buildContent();
		getExtraPanel().setMinimumSize(
			new Dimension(PREFERRED_HEIGHT - 44, PREFERRED_WIDTH - 160));
		// disable the OK button initially (will get enabled after a selection is made)
		getButton(0).setEnabled(false);
		// remove the NEW button if not enabled
		if (!newEnabled)
			getButton(2).setVisible(false);
		// remove the IMPORT button if not enabled
		if (!importEnabled)
			getButton(3).setVisible(false);
		// remove the DELETE button if not enabled
		if (!deleteEnabled)
			getButton(4).setVisible(false);
		// build the checkbox if enabled
		if (allRevisionsEnabled) {
			// add the check box
			allRevisionsBox = createCheckBox("ALL_REVISIONS");
			addOption(allRevisionsBox);
			allRevisionsBox.addActionListener(this);

		}
		// create the table model
		markupTableModel = new MarkupTableModel();
		// create the combo box
		markupCombo = GUIFactory.createComboBox();
		// create the panel with a combo box label and add it
		comboPanel = createLabeledPanel("ACTIVE_MARKUP", markupCombo, false);
		// The multi-load box and combo panel are always created, because later code dereferences
		// them without null checks; only the all-revisions and session boxes may be null.
		multiLoadBox = createCheckBox("MULTILOAD");
		getExtraPanel().setLayout(new StackLayout(1, 1, 0, 10));
		addOption(multiLoadBox);
		addOption(comboPanel);
		if (sessionMarkupEnabled) {
			sessionBox = createCheckBox("CLB_SESSION_MARKUP");
			addOption(sessionBox);
		}
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// add our listeners
		markupTableModel.addActionListener(this);
		multiLoadBox.addActionListener(this);
		// initially select the multiload box
		multiLoadBox.setSelected(RESIZABLE);
		// the multiload box and the combo panel start hidden
		multiLoadBox.setVisible(!RESIZABLE);
		comboPanel.setVisible(!RESIZABLE);
	}

	/** return true if the multiLoad box is selected */
	private boolean isMultiLoadSelected() {
		// Null checks cover calls made before initContents has run.
		return multiLoadBox != null ? multiLoadBox.isSelected() : false;
	}

	/** return true if the allRevisons box is selected */
	private boolean isAllRevisionsSelected() {
		return allRevisionsBox != null ? allRevisionsBox.isSelected() : false;
	}

	/**
	 * Sets the markups that this dialog will display.
	 * @param markups <code>Property</code> containing properties to be processed
	 */
	public void showMarkups(Property markups) {
		// Must run before loadMarkups, which uses the table model created in initContents.
		ensureInitialized();
		loadMarkups(markups);
		// update the table
		markupTableModel.getRows();
		// set the default size
		Dimension size = new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
		// Both pack calls are needed: the first sizes the dialog so sizeColumns can read the
		// scroll pane width, and the second follows the column and DMS button changes.
		getRootPane().setPreferredSize(size);
		// let the layout mgr make it
		pack();
		// refresh
		refreshView(isMultiLoadSelected());
		// The DMS button is added on each call, so it lands at button index 5.
		if (dmsMode) {
			addButton(true, "DMS");
		}
		// pack to fill-in the scroll/odd stuff the table model brings
		pack();
		center();
	}

	/** load the markups from the property structure */
	private Property[] loadMarkups(Property property) {
		Property[] propArray = null;
		// get the GUI node
		propArray = property.getChildrenWithName("GUI");
		if (propArray.length != 1)
			return null;
		// read the GUI elements
		if (!readDisplayColumns(propArray[0]))
			return null;
		// now get the markup children
		propArray = property.getChildrenWithName("Markup");
		// initialize the table model
		markupTableModel.setData(columnTitles, columnNames, propArray);
		table.setModel(markupTableModel);
		// return the properties
		return propArray;
	}

	/** set the preferred width of the columns */
	private void sizeColumns() {
		// set the default width & get a handle to the font
		int defaultWidth = 8;
		try {
			defaultWidth = getFontMetrics(table.getFont()).charWidth('a');
		} catch (Throwable t) {
		} // ignored
		// start at full width
		int width = 0;
		// account for borders
		int bordersOffset = 2;
		int nIconOffset = 10;
		Insets insets = scrollPane.getInsets();
		// The extra 2 pixels are added to the scroll pane insets.
		bordersOffset = insets.left + insets.right + 2;
		// discount the borders
		width = scrollPane.getSize().width - bordersOffset;
		// offset to account for the fact that the checkbox column isn't in the model
		int cBoxColumn = 0;
		// account for the check box column
		if (multiLoadBox.isSelected()) {
			cBoxColumn = 1;
			// use a fixed size no matter what
			table.setPreferredColumnWidth(0, CHECKBOX_COLUMN_WIDTH);
			width -= CHECKBOX_COLUMN_WIDTH;
		}
		for (int i = 0; i < columnWidths.length; i++) {
			// Stored widths are in characters. Example: width 12 with an 8-pixel 'a' gives 12*8+10
			// = 106 pixels.
			int curWidth = defaultWidth * columnWidths[i] + nIconOffset;
			// The last column takes whatever is left if that is more than its own width, so the
			// table fills the viewport.
			if (i == columnWidths.length - 1) {
				// the last one always takes whatever space is available
				if (width > curWidth)
					table.setPreferredColumnWidth(i + cBoxColumn, width);
				else
					table.setPreferredColumnWidth(i + cBoxColumn, curWidth);
			} else {
				table.setPreferredColumnWidth(i + cBoxColumn, curWidth);
				width -= curWidth;
			}
		}
		// reset the size
		scrollPane.setPreferredSize(null);
		scrollPane.invalidate();
		invalidate();
		validate();
	}

	/**
	 * read the default settings from the property group
	 */
	private boolean readDisplayColumns(Property property) {
		// get the display info
		Property[] displays = property.getChildrenWithName("Display");
		if (displays.length != 1)
			return false;
		// get the display columns
		Property[] columns = displays[0].getChildren();
		if (columns == null)
			return false;
		// alloc arrays
		columnWidths = new int[columns.length];
		columnTitles = new String[columns.length];
		columnNames = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			try {
				columnNames[i] = columns[i].getName();
				columnTitles[i] = getResourceString(columnNames[i], "VueFrame");
				// A value that fails to parse leaves that width at 0 (and possibly its name or
				// title null) while the rest of the columns are still read.
				columnWidths[i] = new Integer(columns[i].getValue()).intValue();
			} catch (Throwable t) {
				// skip columns that cannot be read
			}
		}
		return true;
	}

	/** get/set methods */
	public Property[] getSelectedProperties() {
		return collectProperties(true);
	}

	private Property[] collectProperties(boolean load) {
		Property[] result = null;
		// a browsed selection takes precedence
		if (browseProperty != null && null != selectedMarkups && selectedMarkups.length > 0) {
			return new Property[] {
				new Property(
					"Markup",
					"",
					new Property[] { selectedMarkups[0] })
				};
		}
		// The import path counts only when load is true, so Delete never acts on it.
		if (load && importPath != null)
			return new Property[] { new Property(IMPORT_KEY, importPath)};
		else if (newMarkupRequested) {
			// An empty array, not null, signals a request for a new markup.
			return new Property[0];
		} else if (multiLoadBox.isSelected()) {
			// return the table
			result = markupTableModel.getCheckedProperties();
		} else {
			// one selected from the list
			Property property = getSelectedProperty();
			if (property == null)
				result = new Property[0];
			else
				result = new Property[] {
					property};
		}
		return result;
	}

	public Property getSelectedProperty() {
		int listIndex = table.getSelectedRow();
		// check the row
		if (listIndex < 0)
			return null;
		// The selected row is used directly as the model index, which assumes the table is not
		// sorted or filtered.
		return markupTableModel.getRows()[listIndex].getProperty();
	}

	/** retrieve a browsed select property */
	public Property getActiveProperty() {
		if ((browseProperty != null) && (selectedMarkups != null)) {
			if (selectedMarkups.length > 0)
				// return an active property based on the selected one
				return new Property(
					"Markup",
					"",
					new Property[] { selectedMarkups[0] });
			else
				return null;
		}
		Property activeMarkup = null;
		// The active markup comes from the combo only in multi-load mode; otherwise null.
		if (multiLoadBox.isSelected()) {
			// we need to get the selected markup from the combo box
			Object item = markupCombo.getCSelectedItem();
			if (item != null)
				activeMarkup = ((MarkupListItem)item).getProperty();
		}
		return activeMarkup;
	}

	/** return true if the session box is selected */
	public boolean isSessionMarkupSelected() {
		if (sessionBox == null)
			return false;
		return sessionBox.isSelected();
	}

	/** display the file chooser for getting an filename */
	public boolean chooseImportFile() {
		FileDialog fileDialog = null;
		boolean result = false;
		// build the file dialog from the VueDialog bundle
		Resources.setBundleName("VueDialog");
		fileDialog = createFileDialog("MARKUP_IMPORT", FileDialog.LOAD);
		Resources.setBundleName("");
		// Disabling the dialog blocks input while the file dialog is up; it is enabled again on
		// both paths.
		setEnabled(false);
		fileDialog.show();
		String directoryName = fileDialog.getDirectory();
		String fileName = fileDialog.getFile();
		fileDialog.dispose();
		// if the fileName is null, then the user must have cancelled
		if (fileName != null) {
			// we're done, tell the base class we're finished
			setAccepted(true);
			// save the full import path
			importPath = directoryName + fileName;
			result = true;
		}
		setEnabled(true);
		return result;
	}

	/** handle the dialog buttons */
	protected void buttonPressed(int button) {
		switch (button) {
			case 0 :
				// if the OK button is pushed, accept dialog
				setAccepted(true);
				// exit
				close();
				break;
			case 1 :
				setAccepted(false);
				// exit
				close();
				break;
			// create a new markup
			case 2 :
				newMarkupRequested = true;
				setAccepted(true);
				close();
				break;
			// import a markup
			case 3 :
				{
					// choose the file to import
					FileChooserThread f = new FileChooserThread(this);
					f.start();
				}
				break;
				// delete a markup
			case 4 :
				{
					// collect the markups
					Property[] markups = collectProperties(false);
					// only need at least one
					if (markups == null || markups.length < 1) {
						// fall back to the row selected in the table
						Property o = getSelectedProperty();
						if (o != null) {
							markups = new Property[1];
							markups[0] = o;
						} else {
							markups = null;
						}
					}
					// pass the markup properties to the manager
					if (markups != null)
						processMarkupResult(
							markupManager.deleteMarkups(
								this,
								markups,
								isAllRevisionsSelected()));
					break;
				}
			case 5 :
				// DMS browse
				browseProperty = markupManager.getProperty(new Property("GUI", "Browse"));
				if (browseProperty != null) {
					String title = null;
					BrowseDialog dialog =
						new BrowseDialog(
							getFrame().getOwnerFrame(),
							this,
							null,
							"CSI_Document");
					try {
						title = Resources.loadDialogString("DMS");
						title += ": " + Resources.loadDialogString("TITLE_OPEN_MARKUP");
					} catch (Exception e1) {
						title = "";
					}
					dialog.setTitle(title);
					dialog.setRootProperty(browseProperty);
					dialog.pack();
					setEnabled(false);
					dialog.setModal(true);
					dialog.show();
					// Earlier browse results are cleared even when this browse is cancelled.
					selectedMarkups = null;
					setEnabled(true);
					if (dialog.isAccepted()) {
						Property[] browsed = dialog.getSelectedProperties();
						// The dialog ends only when the browse returns at least one item;
						// otherwise it stays open.
						if (browsed != null && browsed.length > 0) {
							this.selectedMarkups = browsed;
							setAccepted(true);
							this.close();
						}
					}
				}
				break;
		}
	}

	private void processMarkupResult(Property property) {
		if (property != null) {
			loadMarkups(property);
			// refresh the table model
			refreshCurrent();
			// update the combo box
			updateComboBox();
		}
	}
	

	/**
	 * Refresh the view and update the button controls
	 * @param multiLoadMode the value of multiLoadMode
	 */
	private void refreshView(boolean multiLoadMode) {
		// update the model data
		markupTableModel.setMultiLoad(multiLoadMode);
		// refresh the table and column widths
		table.setModel(markupTableModel);
		// set the column widths
		sizeColumns();
		// we need to make sure that the combo box is up to date
		// if the markupTableModel has more than one element
		updateComboBox();
		// refresh the table and column widths
		refreshTable();
		// update the OK button
		updateOkButton();
	}

	/** updates the OK button based on the models state */
	private void updateOkButton() {
		boolean enable = false;
		// enable the OK button if
		//  1) the markupTableModel is != null and
		//  2) an array of markups are available
		if (markupTableModel != null && markupTableModel.getCheckedCount() > 0)
			enable = true;
		// update the OK button
		getButton(0).setEnabled(enable);
	}

	private void updateComboBox() {
		// update the combo box & markup
		boolean updateSelection =
			multiLoadBox.isSelected() && markupTableModel.getCheckedCount() > 1;
		// remember the active selection
		MarkupListItem beanItem = null;
		// The previous choice is read only from a visible combo, so it can be restored after the
		// list is rebuilt.
		if (comboPanel.isVisible()) {
			beanItem = (MarkupListItem) markupCombo.getCSelectedItem();
		}
		if (updateSelection) {
			markupCombo.removeAllItems();
			MarkupListItem[] items = markupTableModel.getCheckedItems();
			// add the document items to the combo box
			for (int i = 0; i < items.length; i++) {
				// truncate long names
				String temp = items[i].getName();
				// Names longer than 30 characters are shortened to 6 characters, "~1" and an
				// extension of at most 4 characters (including the dot). Example:
				// "QuarterlyReviewNotesForProjectAlpha.mrkup" becomes "Quarte~1.mrk".
				if (temp.length() > 30) {
					int extIndex = temp.lastIndexOf(".");
					String ext = extIndex > 0 ? temp.substring(extIndex) : "";
					if (ext.length() > 4) {
						ext = ext.substring(0, 4);
					}
					temp = temp.substring(0, 6) + "~1" + ext;
				}
				// The shortened name is written back to the item, so it is also shown anywhere
				// else that item is used.
				items[i].setName(temp);
				markupCombo.addItem(items[i]);
			}
		}
		// hide markups if not selected
		comboPanel.setVisible(updateSelection);
		markupCombo.setEnabled(updateSelection);
		// turning multi-load on/off changes selection
		if (beanItem != null) {
			markupCombo.setSelectedItem(beanItem);
		}
		// lay out the panel again
		getExtraPanel().invalidate();
		invalidate();
		// Querying these sizes before validate makes the panel recompute its layout after the
		// visibility change.
		getExtraPanel().getPreferredSize();
		getExtraPanel().getSize();
		validate();
	}

	/** refresh */
	private void refreshCurrent() {
		// refresh the view
		refreshView(isMultiLoadSelected());
	}

	/** handle action events */
	protected void dialogAction(ActionEvent acEvt) {
		Object acSrc = acEvt.getSource();
		// is it the table and or table model ?
		if (acSrc == table || acSrc == markupTableModel) {
			// in multiple selection mode keep only the most recently checked row
			if (!singleSelectMode) {
				// build a list
				boolean[] list = markupTableModel.getCheckStates();
				int count = 0;
				int newRow = -1;
				// see if exactly 2 are select
				for (int i = 0; i < list.length; i++) {
					if (list[i]) {
						count++;
						// newRow records a checked row other than the remembered one; with two
						// rows checked, that is the new one.
						if (i != lastSelectedRow) {
							newRow = i;
						}
					}
				}
				// If lastSelectedRow is -1 while two rows are checked, the index lookup throws.
				if (count == 2) {
					markupTableModel.getRows()[lastSelectedRow].setChecked(new Boolean(false));
					// update the table
					refreshTable();
				}
				lastSelectedRow = newRow;
			} else {
				updateComboBox();
			}
			updateOkButton();
			// is it the multiload box
		} else if (acSrc == multiLoadBox) {
			refreshCurrent();
		} else if (acSrc == allRevisionsBox) {
			// Toggling all revisions reloads the list from the manager, with every revision when
			// checked.
			boolean allRevisions = isAllRevisionsSelected();
			// get the markup property (more if all revisions are selected)
			Property markupProp = markupManager.getMarkupProperty(allRevisions);
			// update the table model
			processMarkupResult(markupProp);
		}
	}

	/** Removes listeners */
	protected void removeListeners() {
		// remove the listeners
		super.removeListeners();
		// The same listeners that initContents added are removed here; the all-revisions box
		// exists only when that option was enabled.
		markupTableModel.removeActionListener(this);
		multiLoadBox.removeActionListener(this);
		if (allRevisionsBox != null)
			allRevisionsBox.removeActionListener(this);
	}

	/** Returns the preferences from the engine */
	public Property loadProperty(Property property) throws Exception {
		return markupManager.getProperty(property);
	}
}
