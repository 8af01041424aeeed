/*
 * Dialog that lets the user choose, for each PMI entity type, a tree visibility flag and a view
 * visibility state, shown as rows of a three-column table. typeName and saveVisibility know
 * thirteen types, indices 0 to 12. Initial values come from the 3D entity's effective tree
 * attribute when on a 3D page, and any array still missing comes from a PMIProfile built from the
 * bean's profile. The header tri-state check boxes and the ALL/NONE/DEFAULT buttons change whole
 * columns through the table model. OK writes both arrays to the profile and, on 3D pages, to the
 * entity's user attributes, then closes.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.common.PMIProfile;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Util;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class SMVuePMIFilterDialog extends VueBasicDialog {
	
	/**
	 * The order fixes the indices buttonPressed receives: 0 saves and closes, 1 closes, 2 opens
	 * help.
	 */
	private static final String[] buttonLabels = {"OK", "CANCEL", "HELP"};
	
	private CTable table = null;
	private PMIFilterTableModel2 model = null;
	private CButton treeAllButton = null, treeNoneButton = null;
	private CButton viewAllButton = null, viewNoneButton = null, viewDefaultButton = null;
	private CTriStateCheckBox treeCheckBox = null, viewCheckBox = null;
	/**
	 * Read only at the end of initDialog, so setting it later does not by itself change the
	 * editability set up there.
	 */
	private boolean readOnly = false;	
	
	/**
	 * Constructor.
	 */
	public SMVuePMIFilterDialog(VueFrame frame) {
		super(frame, "PMI_FILTERING", null, buttonLabels, false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
	}	
	
	/**
	 * Create controls.
	 */
	private void createControls() {
		// Table:
		table = GUIFactory.createTable();
		table.setColumnReorderingAllowed(false);
		
		// Action buttons:
		treeAllButton = createButton("ALL");
		// Each button reports to this dialog, and dialogAction tells them apart by object
		// identity, so the tree and view ALL/NONE buttons can share labels.
		treeAllButton.addActionListener(this);
		treeNoneButton = createButton("NONE");
		treeNoneButton.addActionListener(this);
		
		viewAllButton = createButton("ALL");
		viewAllButton.addActionListener(this);
		viewNoneButton = createButton("NONE");
		viewNoneButton.addActionListener(this);
		viewDefaultButton = createButton("DEFAULT");
		viewDefaultButton.addActionListener(this);
	}

	/**
	 * Initialize dialog.
	 */
	protected void initDialog() {
		super.initDialog();
		
		// Create controls:
		this.createControls();
		
		// Create panel:
		CPanel panel = GUIFactory.createPanel(new GridBagLayout());
		// createControls has to run first, because createTreePanel wraps the table and
		// createVisibilityPanel places the buttons, and both would be null otherwise.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The table panel spans three grid rows in column 0, while the tree and view button panels
		// sit in column 1, in rows 0 and 1.
		gbc.gridheight = 3;
		panel.add((Component)this.createTreePanel(), gbc);
		gbc.gridx = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add((Component)this.createVisibilityPanel(true), gbc);
		gbc.gridy = 1;
		panel.add((Component)this.createVisibilityPanel(false), gbc);
		
		// Add panel to dialog:
		setContent(panel);
		
		// Init table:
		this.initTable();
		// Read-only is applied last, once the table has its model and every button exists.
		if(readOnly)
			setEditable(false);
	}
	
	/**
	 * Create tree panel.
	 * @return	Tree panel.
	 */
	private CPanel createTreePanel() {
		CPanel panel = GUIFactory.createPanel();
		panel.setBorder(null);
		CScrollPane scrollPane = GUIFactory.createScrollPane(table);
		scrollPane.setOpaque(true);
		// 285 pixels is slightly wider than the 280 of the three preferred column widths set in
		// initTable (160 + 60 + 60).
		scrollPane.setPreferredSize(new Dimension(285, 250));
		((Component)table).getParent().setBackground(Color.white);
		// The table only has a parent, painted white just above, once createScrollPane has wrapped
		// it, so that step must come first.
		panel.add((Component)scrollPane);

		return panel;
	}
	
	/**
	 * Create visibility panel.
	 * @param tree - boolean flag indicating if this is tree or view panel.
	 * @return	Visibility panel.
	 */
	private CPanel createVisibilityPanel(boolean tree) {
		// One method builds both side panels; the flag picks the title and which buttons are
		// stacked, one per grid row.
		CPanel panel = createTitledPanel(tree ? "TREE" : "VIEW");
		
		// Add buttons:
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		if(tree) {
			gbc.insets.left = 10;
			gbc.insets.right = 10;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			panel.add((Component)treeAllButton, gbc);
			gbc.gridy = 1;
			panel.add((Component)treeNoneButton, gbc);			
		} else {
			gbc.insets.left = 10;
			gbc.insets.right = 10;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			panel.add((Component)viewAllButton, gbc);
			gbc.gridy = 1;
			panel.add((Component)viewNoneButton, gbc);
			gbc.gridy = 2;
			panel.add((Component)viewDefaultButton, gbc);			
		}
		
		return panel;
	}
	
	/**
	 * Initialize table.
	 */
	private void initTable() {
		// Create the model:
		String[] titles = { getResourceString("TYPE"), getResourceString("TREE"), getResourceString("VIEW") };
		// The rows come from createRows, so the tree and view arrays are read only once, when the
		// dialog is initialized.
		model = new PMIFilterTableModel2(this, titles, createRows());
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Create checkboxes for headers:
		treeCheckBox = GUIFactory.createTriStateCheckBox();
		treeCheckBox.setText(getResourceString("TREE"));
		viewCheckBox = GUIFactory.createTriStateCheckBox();
		viewCheckBox.setText(getResourceString("VIEW"));
		
		// Set titles and behaviors:
		table.setHeaderAutoCheck(true);
		// Columns 1 and 2 use the tri-state check boxes as their header titles, with header
		// auto-check turned on for the table.
		table.setColumnTitles(new Object[] {getResourceString("TYPE"), treeCheckBox, viewCheckBox} );
		table.setPreferredColumnWidth(0, 160);
		table.setPreferredColumnWidth(1, 60);
		table.setPreferredColumnWidth(2, 60);
	}
	
	/**
	 * Create rows.
	 * @return	Model rows.
	 */
	private PMIFilterRow[] createRows() {
		boolean[] treeArray = null;
		int[] viewArray = null;
		
		// On a 3D page the tree flags come from the entity's effective attribute; the view array
		// is left to the profile.
		if(getVueBean().is3dPage()) {
    		VueEntityAttributes entityAttributes = getVue3DController().getVueEntity().getEntityAttributes();
    		treeArray = (boolean[])entityAttributes.getEffectiveAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY);
		}
		
		// Whichever array is still null is filled from a PMIProfile loaded from the bean's
		// profile.
		if((treeArray == null || viewArray == null)) {
			PMIProfile profile = new PMIProfile();
			profile.setProfile(getVueBean().getProfile());
			if(treeArray == null)
				treeArray = profile.getTreeVisibility();
			if(viewArray == null)
				viewArray = profile.getViewVisibility();
		}
		
		// One row is created per view entry; when the tree array is shorter, a missing tree flag
		// defaults to true. For example, 13 view states and 13 tree flags give 13 rows with
		// indices 0 to 12.
		PMIFilterRow[] rows = new PMIFilterRow[Math.max(viewArray.length, treeArray.length)];
		for(int i = 0; i < viewArray.length; i++) {
			boolean tree = true;
			if(i < treeArray.length)
				tree = treeArray[i];
			// 2 is the default (mixed) view state
			int state = 2;
			if(i < viewArray.length) 
				state = viewArray[i];
			// The row keeps its index so saveVisibility can write it back to the same slot.
			rows[i] = new PMIFilterRow(this, i, typeName(i), new Boolean(tree), new Integer(state));
		}
		return rows;
	}
	
	/**
	 * Get entity-type name by index.
	 * @param index - entity-type index.
	 * @return Entity-type name.
	 */
	private String typeName(int index) {
		// Indices 0 to 12 map to resource names; any other index yields an empty label.
		switch(index) {
		case 0: return getResourceString("COORDINATE_SYSTEMS");
		case 1: return getResourceString("DATUM_FEATURE_SYMBOLES");
		case 2: return getResourceString("DATUM_TARGETS");
		case 3: return getResourceString("DIMENSIONS");
		case 4: return getResourceString("FEATURE_CONTROL_FRAMES");
		case 5: return getResourceString("LINE_WELDS");
		case 6: return getResourceString("LOCATORS");
		case 7: return getResourceString("MEASUREMENT_POINTS");
		case 8: return getResourceString("NOTES");
		case 9: return getResourceString("REFERENCE_GEOMETRY");
		case 10: return getResourceString("SPOT_WELDS");
		case 11: return getResourceString("SURFACE_FINISHES");
		case 12: return getResourceString("WIRES");
		default: return "";
		}
	}

	/**
	 * Button events handler.
	 * @param index - button click index.
	 */
	protected void buttonPressed(int index) {
		switch(index) {
		// OK has no break: it saves and then falls through into CANCEL's close.
		case 0:	// OK
			saveVisibility();
		case 1: // CANCEL
			close();
			break;
		case 2: // HELP
			getFrame().showHelp();
			break;
		default: // Unknown button!
			break;
		}
	}
	
	/**
	 * Save visibility selections into the profile and, on 3D pages, into the entity attributes.
	 */
	private void saveVisibility() {
		PMIFilterRow[] rows = model.getRows();
		// Both arrays have 13 slots, one per type known to typeName, so every row's getIndex must
		// lie in 0 to 12.
		boolean[] treeArray = new boolean[13];
		int[] viewArray = new int[13];
		
		// Slots that no row covers keep true for the tree and 2, the default state, for the view.
		for(int i = 0; i < 13; i++) {
			treeArray[i] = true;
			viewArray[i] = 2;
		}
		
		for(int i = 0; i < rows.length; i++) {
			treeArray[rows[i].getIndex()] = rows[i].isChecked();
			viewArray[rows[i].getIndex()] = rows[i].getState();
		}

		PMIProfile profile = new PMIProfile();
		profile.setTreeVisibility(treeArray);
		profile.setViewVisibility(viewArray);
		// The profile is written on every OK, whether or not the page is 3D.
		profile.writeProfile(getVueBean().getProfile());
		
		if(getVueBean().is3dPage()) {
    		VueEntityAttributes entityAttributes = getVue3DController().getVueEntity().getEntityAttributes();
    		// Only set the tree visibility when it differs from the current one.
    		if(! Util.equals((boolean[])entityAttributes.getUserAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY), treeArray)) {
    			entityAttributes.setUserAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY, treeArray);
    		}
    		// The view array is stored unconditionally.
    		entityAttributes.setUserAttribute(VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY, viewArray);
		}
	}

	/**
	 * This method is invoked whenever an action event occurs.  This method processes the
	 * following events:
	 *      Tree Select All, Tree Select None, View Select All, View Select None, View Select Default
	 * Column 1 is the tree column, column 2 the view column.
	 */
	protected void dialogAction( ActionEvent e )
	{
		// The header box is set to match what the model applies to its column: 1 for all, 0 for
		// none, 2 for default.
		Object source = e.getSource();
		if(source == treeAllButton) {
			treeCheckBox.setState(1);
			model.selectAll(1);
		} 
		else if(source == treeNoneButton) {
			treeCheckBox.setState(0);
			model.deselectAll(1);
		} 
		else if(source == viewAllButton) {
			viewCheckBox.setState(1);
			model.selectAll(2);
		} 	
		else if(source == viewNoneButton) {
			viewCheckBox.setState(0);
			model.deselectAll(2);
		} 
		else if(source == viewDefaultButton) {
			viewCheckBox.setState(2);
			model.setAllMixed(2);
		}
		
		// Refresh the table layout.
		table.updateLayout();
	}	
	
	private Vue3DController getVue3DController() {
		// Both callers, createRows and saveVisibility, reach this only after is3dPage returned
		// true.
		return getVueBean().getController().get3DController();
	}
	
	protected CComponent[] getFocusComponents() {
		// Focus runs through the table, the tree buttons, the view buttons and then the first
		// dialog button.
		return new CComponent[] { table, treeAllButton, treeNoneButton,
				viewAllButton, viewNoneButton, viewDefaultButton, getButtons()[0]};
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Returns whether the given dialog is read-only.
	 */
	static boolean isReadOnly(SMVuePMIFilterDialog dialog) {
		// Static package-level access lets code in this package read a dialog's read-only flag.
		return dialog.readOnly;
	}

}
