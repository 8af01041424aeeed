package com.melsanor.ecadaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.ecadaction.dialogs.ColumnSelectionDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CResizer;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.jvue2d.Vue2DSelector;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An abstract base class for ECADACTION, implementing some necessary methods
 * for finding and displaying entities.
 */
public abstract class EcadActionBasicNavigationPanel extends VueActionMultiMenu implements RMBTrigger {

	/**
	 * The context for actions performed on the table.
	 */
	protected static final int CONTEXT_ENTITY = 0;

	/** The context for the pin table. */
	protected static final int CONTEXT_PIN = 1;

	/** The selection mode used for the entity tables. */
	protected static final int SELECTION_MODE_MULTIPLE = 2;

	/** The constant regarding the width of the panel. */
	protected static final int PANEL_WIDTH = 150;

	/** The constant regarding the width of each column. */
	protected static final int COLUMN_WIDTH = 50;

	/** The key for the table selection. */
	private static final String TABLE_SELECT_PROPERTY = "table_select";

	/** The data member for the entity panel. */
	protected CPanel entityPanel = null;

	/** The data member for the tool bar. */
	protected CToolBar toolBar = null;

	/** The data member for the entity table. */
	protected CTable entityTable = null;

	/** The data member for the popup menu. */
	private CPopupMenu popupMenu;

	/** The data member for the customize menu Item. */
	private CMenuItem customizeItem = null;

	/** Data member to store the table that is currently active. */
	protected CTable activeTable = null;

	/** Data member to store the model that is currently active. */
	protected BaseTableModel activeModel = null;

	/**
	 * The data member for the pin table.
	 */
	protected CTable pinTable = null;

	/** The data member for the pin table's scroll pane. */
	protected CScrollPane pinScrollPane = null;

	/** The data member for the entity's table model. */
	protected final BaseTableModel entityModel = new BaseTableModel();

	/** The data member for the pin's table model. */
	protected final BaseTableModel pinModel = new BaseTableModel();

	/** The data member for the default table selection color. */
	protected static Color selectionColor = Color.blue;

	/** The data member to know to ignore events. */
	private boolean ignoreEvents = false;

	/**
	 * The data member to indicate that the table is being updated as the result
	 * of other entity selections.
	 */
	private boolean updatingSelection = false;

	/**
	 * A cached collection of the entity table states. The key is the page, and
	 * the contents are String[][]: first row is the column order, the second
	 * row the visible column names, and the third row the attribute names.
	 */
	private Hashtable columnStates = null;

	/**
	 * A cached collection of the pin table states. The key is the page, and the
	 * contents are String[][]: first row is the column order, the second row
	 * the visible column names, and the third row the attribute names.
	 */
	protected Hashtable pinColumnStates = null;

	/** The current page we are on. */
	private int currentPage = -1;

	/**
	 * Indicates that entity content has been loaded into the entity table.
	 */
	private boolean hasEntityContent = false;

	/**
	 * Indicates that the layout of the entity table needs to be refreshed.
	 */
	private boolean needsLayoutUpdate = false;

	/**
	 * Creates a new instance of EcadActionBasicNavigationPanel.
	 * 
	 * @param sortableColumns
	 *            The list of columns that are available to sort.
	 */
	public EcadActionBasicNavigationPanel(String[] sortableColumns) {
		super(null, null, sortableColumns, null);
		setItemView((byte) 0, 1);
		setCheckboxes(true);
		setViewListener(true);
		setModelListener(true);
		setCollaborationEventListener(true);
		setExclusion(false);
		popupMenu = GUIFactory.createPopupMenu();

		customizeItem = GUIFactory.createMenuItem();
		customizeItem.setName("Customize");
		customizeItem.setText(Resources.loadDialogString("ECAD_COLUMNCUSTOMIZE"));
		this.popupMenu.add(customizeItem);

		customizeItem.addActionListener(this);

	}

	/**
	 * Returns the entity type for this instance, specifically what type is
	 * being displayed in the top table.
	 * 
	 * @return String
	 */
	protected abstract String getEntityType();

	/**
	 * Returns the resource key to load the primary title for the display panel
	 * from.
	 * 
	 * @return String
	 */
	protected abstract String getPrimaryTitleKey();

	/**
	 * Returns the resource key to load the secondary title for the display
	 * panel from.
	 * 
	 * @return String
	 */
	protected abstract String getSecondaryTitleKey();

	/**
	 * Refreshes the content of the pin table. Implemented by subclasses with
	 * their specific behavior.
	 */
	protected abstract void refreshContent();

	/**
	 * Refreshes the content of the pin table without altering the selection of
	 * the entity table. The purpose of this is to prevent recursive loops when
	 * the two tables are in the process of being updated.
	 * 
	 */
	protected void refreshSelection() {
		// ignoreEvents is reset in finally so an exception in refreshContent cannot leave the
		// table ignoring its own action events.
		this.ignoreEvents = true;
		try {
			refreshContent();
		} finally {
			ignoreEvents = false;
		}
	}

	/**
	 * Refreshes the displayed values when the selection or page changes,
	 * because of an outside source.
	 */
	protected void populateTable() {

		// Once entities are loaded the table is not rebuilt; a layout refresh happens only if the
		// last load found attributes whose referenced entities were not yet available.
		if (hasEntityContent) {
			if (needsLayoutUpdate) {
				this.entityTable.updateLayout();
			}
			return;
		}

		Vector entityDefs = getEntityDefinitions(this.getEntityType());
		Vector entities = getEntities(getEntityType());

		Vector attributeNames = new Vector();
		for (int i = 0; i < entityDefs.size(); i++) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) entityDefs.elementAt(i);
			attributeNames.addElement(attr.getName());
		}

		// An empty entity list leaves hasEntityContent false, so the next call tries the load
		// again.
		if (entities.size() > 0) {
			hasEntityContent = true;
			// don't do any work if it isn't necessary
			this.needsLayoutUpdate = this.needsColumnRefresh(entityDefs, entities);
		}
		try {
			// ignoreEvents stays true while the model is replaced and the selection is restored,
			// so table action events raised by these changes are not sent back to the selector.
			this.ignoreEvents = true;
			this.entityModel.load(entityDefs, entities);

			int numItems = entityDefs.size();
			// A cached column state for the current page replaces the default columns; only its
			// visible columns (second row) get the default width.
			if (this.columnStates != null) {
				String[][] state = (String[][]) columnStates.get(new Integer(getPerformer().getPage()));
				if (state != null) {
					// The third argument is the columns' suffixes, as in showColumnDialog.
					this.entityModel.setColumns(state[0], state[2], getSuffixes(entityDefs, state[2]));
					numItems = state[1].length;
				}
			}
			this.entityTable.setModel(this.entityModel);
			for (int i = 0; i < numItems; i++)
				this.entityTable.setPreferredColumnWidth(i, COLUMN_WIDTH);

			getPerformer().getController().get2DController().getSelector().get();

			// The table's rows are made to match the entities already selected in the viewer.
			Vue2DEntity[] sel = getPerformer().getController().get2DController().getSelector().get();
			handleSelectionEvent(sel);
		} finally {
			this.ignoreEvents = false;
		}
		this.entityTable.updateLayout();
	}

	/** The suffix of each named attribute among the definitions (null for none). */
	protected String[] getSuffixes(Vector entityDefs, String[] names) {
		String[] suffixes = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			for (int k = 0; k < entityDefs.size(); k++) {
				Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) entityDefs.elementAt(k);
				if (attr.getName().equals(names[i]) && attr.hasSuffix())
					suffixes[i] = attr.getSuffix();
			}
		}
		return suffixes;
	}

	/**
	 * Checks to see if we need a table refresh.
	 * 
	 * @param entityDefs
	 *            the definition of the columns
	 * @param v
	 *            the data
	 * @return true if we need to do the work of refreshing, false if not
	 */
	private boolean needsColumnRefresh(Vector entityDefs, Vector v) {
		if (entityDefs == null || entityDefs.size() == 0)
			return false;
		if (v == null || v.size() == 0)
			return false;
		String str[] = new String[entityDefs.size()];
		for (int i = 0; i < str.length; i++) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) entityDefs.elementAt(i);
			str[i] = attr.getName();
		}

		Vue2DController con = getPerformer().getController().get2DController();

		// Returns true as soon as any entity has an attribute value that names a type with a
		// definition but whose entity for that value cannot be found, meaning the columns may
		// change once it is loaded.
		for (int i = 0; i < str.length; i++) {
			Vue2DEntityDefinition def = con.getEntityDefinition(str[i]);
			if (def != null) {
				for (int k = 0; k < v.size(); k++) {
					Vue2DEntity e = (Vue2DEntity) v.elementAt(k);
					Object value = e.getAttribute(str[i]);
					if (value != null) {
						Vue2DEntity thisInThatAttr = con.getEntity(str[i], value.toString());
						if (thisInThatAttr == null) {
							// some of the items we need, but don't have in
							// memory
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Adds the entity panel to the given tool bar.
	 */
	public void addViewToContext(Object obj, String obj2) {
		if (obj instanceof CToolBar) {
			if (entityPanel == null) {
				buildPanels();
			}

			// The panel is taken out of the previous tool bar before it is added to the new one,
			// so it is never shown in two containers.
			if (this.toolBar != null)
				this.toolBar.remove((Component) entityPanel);

			this.toolBar = (CToolBar) obj;
			this.toolBar.add((Component) entityPanel);
		}
	}

	private void showTabForType(CToolBar tab, Component entPanel) {
		String type = this.getEntityType();
		// The "Component Instance" type always gets its tab selected; other types get it only when
		// the controller has no definition for them.
		if (type.equals("Component Instance"))
			selectTab(toolBar, entPanel);
		else {
			Vue2DController con = getPerformer().getController().get2DController();
			Vue2DEntityDefinition entDef = con.getEntityDefinition(type);
			if (entDef == null)
				selectTab(toolBar, entPanel);
		}
	}

	private void selectTab(CToolBar tab, Component entPanel) {
		if (tab instanceof CTabbedPane) {
			CTabbedPane tb = (CTabbedPane) tab;
			Component c = tb.getSelectedComponent();
			if (c != entPanel)
				tb.setSelectedComponent(entPanel);
		}
	}

	/**
	 * Returns the entity definitions associated with the passed in type.
	 * 
	 * @param type
	 *            the type to look for the definitions for
	 * @return Vector of entity definitions.
	 */
	protected Vector getEntityDefinitions(String type) {
		Vector v = new Vector();
		EntityDefinitionCollector effc = new EntityDefinitionCollector(this, type, v);
		getPerformer().getController().get2DController().enumEntityDefinitions(effc);
		return v;
	}

	/**
	 * Returns the entities associated with the passed in type.
	 * 
	 * @param type
	 *            the type to look for in the entities
	 * @return Vector of entities
	 */
	protected Vector getEntities(String type) {
		Vector v = new Vector();
		EntityCollector ec = new EntityCollector(this, type, v);
		getPerformer().getController().get2DController().enumEntities(ec);
		return v;
	}

	/**
	 * Returns a vector of attributes of the entities to be displayed.
	 * 
	 * @param type
	 *            The entity type to retrieve the attributes for.
	 * @return Vector The vector of displayable attributes.
	 */
	protected Vector getDisplayableAttributes(String type) {

		Vector attrs = new Vector();

		VueBean bean = getPerformer();

		Vue2DController con = bean.getController().get2DController();
		Vue2DEntityDefinition e = con.getEntityDefinition(type);
		if (e != null) {
			Enumeration en = e.getAttributes();
			while (en.hasMoreElements()) {
				Vue2DEntityDefinitionAttribute at = (Vue2DEntityDefinitionAttribute) en.nextElement();
				if (at.isDisplayable())
					attrs.addElement(at);
			}
		}

		return attrs;
	}

	// ******************************************************************
	// protected methods
	// ******************************************************************

	/**
	 * Builds the entity panel.
	 */
	protected void buildPanels() {
		this.entityTable = GUIFactory.createTable();

		selectionColor = this.entityTable.getSelectionBackground();

		this.entityTable.setSelectionMode(SELECTION_MODE_MULTIPLE);

		this.entityTable.addTableHeaderMouseListener(new TableHeaderMouseListener(this, this.entityTable, null));
		this.entityTable.setModel(this.entityModel);

		this.entityTable.setAutoResizeMode(0);

		this.entityPanel = GUIFactory.createPanel(new BorderLayout());
		this.entityPanel.setBorder(null);
		((Component) this.entityPanel).setName(this.loadResourceStringBuffer(this.getPrimaryTitleKey()).toString());
		this.entityPanel.setPreferredSize(new Dimension(PANEL_WIDTH, 300));

		CPanel topPanel = GUIFactory.createPanel(new GridBagLayout());
		topPanel.setBorder(null);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		CLabel tableLabel = GUIFactory.createLabel(this.loadResourceString(this.getPrimaryTitleKey()));
		tableLabel.setPreferredSize(new Dimension(PANEL_WIDTH, 20));
		gbc.weighty = 0.0;
		gbc.gridy = 0;
		topPanel.add((Component) tableLabel, gbc);

		CScrollPane scrollPane = GUIFactory.createScrollPane();
		scrollPane.setViewportView((Component) this.entityTable);
		((Component) this.entityTable).getParent().setBackground(Color.white);
		this.entityTable.addActionListener(this);

		gbc.gridy = 1;
		gbc.weighty = 1.0;
		topPanel.add((Component) scrollPane, gbc);
		this.entityPanel.add((Component) topPanel, BorderLayout.CENTER);

		CPanel bottomPanel = GUIFactory.createPanel(new BorderLayout());
		bottomPanel.setBorder(null);
		CResizer resizer = GUIFactory.createResizer(0);
		resizer.addMouseListener(new ResizerMouseListener(this, topPanel, bottomPanel));
		resizer.setBorder(null);
		bottomPanel.add((Component) resizer, BorderLayout.NORTH);

		CPanel tablePanel = GUIFactory.createPanel(new GridBagLayout());
		tablePanel.setBorder(null);
		CLabel pinLabel = GUIFactory.createLabel(this.loadResourceString(this.getSecondaryTitleKey()));
		gbc.gridy = 0;
		gbc.weighty = 0.0;
		pinLabel.setPreferredSize(new Dimension(PANEL_WIDTH, 20));
		tablePanel.add((Component) pinLabel, gbc);

		this.pinTable = GUIFactory.createTable();
		this.pinTable.setSelectionMode(SELECTION_MODE_MULTIPLE);
		this.pinTable.addTableHeaderMouseListener(new TableHeaderMouseListener(this, this.pinTable, null));
		this.pinTable.addActionListener(this);
		this.pinTable.setBackground(Color.white);
		this.pinTable.setAutoResizeMode(0);
		this.pinTable.setModel(this.pinModel);

		this.pinScrollPane = GUIFactory.createScrollPane();
		this.pinScrollPane.setViewportView((Component) this.pinTable);
		((Component) this.pinTable).getParent().setBackground(Color.white);
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		tablePanel.add((Component) this.pinScrollPane, gbc);
		bottomPanel.add((Component) tablePanel, BorderLayout.CENTER);
		bottomPanel.setPreferredSize(new Dimension(PANEL_WIDTH, 150));
		this.entityPanel.add((Component) bottomPanel, BorderLayout.SOUTH);
	}

	public void removeViewFromContext(Object obj) {
		super.removeViewFromContext(obj);
	}

	public String getContextName(Component comp) {
		return "ECADENTITY";
	}

	/**
	 * Returns the table for the given popup context.
	 */
	public Component getPopupComponent(int context) {
		if (context == CONTEXT_ENTITY) {
			return (Component) this.entityTable;
		} else if (context == CONTEXT_PIN) {
			return (Component) this.pinTable;
		}
		return null;
	}

	/**
	 * Returns the number of popup contexts.
	 * 
	 * @return The number of contexts (always 2).
	 */
	public int getNumContexts() {
		return 2;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (this.entityPanel != null) {
			this.entityPanel.setEnabled(enabled);
		}
	}

	// *****************************************************************************
	// events
	// *****************************************************************************
	/**
	 * Called for an action event that is not handled by the RMB actions.
	 */
	public void unrecognizedAction(ActionEvent e) {
		if (this.isInClbModeAndViewLocked())
			return;

		if (e.getSource() instanceof CTableTree) {

		}
	}

	public void onFileEvent(VueEvent evt) {

		VueBean bean = this.getPerformer();

		if ((bean == null) || this.isCompareFrame())
			return;

		// Event 17 saves both tables' column states under the page being left, then clears the
		// models, records the new page and falls through to case 1 so the new page is populated.
		// Saving must happen before currentPage is updated, or the state is filed under the wrong
		// page.
		switch (evt.getEvent()) {
		case 17:
			this.saveColumnState(this.entityTable, this.entityModel);
			this.saveColumnState(this.pinTable, this.pinModel);
			this.entityModel.reset();
			this.pinModel.reset();
			this.currentPage = bean.getPage();
		case 1:

			onPageChanged();

			break;
		// Event 4 discards every cached column state for all pages, so layouts chosen in the
		// column dialog are not restored after it.
		case 4:
			if (columnStates != null)
				this.columnStates.clear();
			if (pinColumnStates != null)
				this.pinColumnStates.clear();
			this.entityModel.reset();
			this.pinModel.reset();

			onPageChanged();
			// Unlike event 17, currentPage is set after onPageChanged here, so the next
			// saveColumnState call files its state under the page that is current after this
			// event.
			this.currentPage = bean.getPage();

			break;
		case 5:

			// The parameter must be a Boolean; only a false value hides or shows the tab and
			// forces the entity table to reload on the next populate.
			Boolean b = (Boolean) evt.getParameter();
			if (!b.booleanValue()) {
				updateTabVisibility();
				hasEntityContent = false;
			}
			break;
		// Event 6 resets both tables, marks the entity content as stale and disables the panel; it
		// then reaches default and does nothing more.
		case 6:
			this.entityTable.updateLayout();
			this.entityTable.resetSortingOrder();
			this.pinTable.updateLayout();
			this.pinTable.resetSortingOrder();
			hasEntityContent = false;
			this.setEnabled(false);
		default:
			break;
		}
	}

	/**
	 * For pulling and specializing on the page changed methods.
	 */
	private void onPageChanged() {
		updateTabVisibility();
		hasEntityContent = false;
		if (getPerformer().isEcadPage()) {
			populateTable();
			refreshSelection();
		}
	}

	private boolean isCompareFrame() {
		if (this.getFrame().getActiveView() instanceof CompareInternalFrame)
			return true;
		return false;
	}

	private void updateTabVisibility() {
		VueBean bean = getPerformer();

		// On other pages (3D models too) the type has no definition, so the tab goes.
		if (toolBar == null)
			return;

		// The tab is shown only for the top block (block 0) of a page that defines this entity
		// type; otherwise it is removed. The tool bar must be a CTabbedPane here, or the cast
		// fails.
		Vue2DController con = bean.getController().get2DController();
		Vue2DEntityDefinition e = con.getEntityDefinition(getEntityType());
		if ((e != null) && (bean.getBlock() == 0)) {
			boolean added = false;
			int num = ((CTabbedPane) toolBar).getTabCount();
			for (int i = 0; i < num; i++) {
				Component c = ((CTabbedPane) toolBar).getComponentAt(i);
				if (c == this.entityPanel) {
					added = true;
					break;
				}
			}

			// The panel is added only when no tab already holds it, so repeated events do not add
			// it twice.
			if (!added) {
				this.toolBar.add((Component) this.entityPanel);
				showTabForType(this.toolBar, (Component) this.entityPanel);
			}
		} else {
			this.toolBar.remove((Component) this.entityPanel);
			this.getFrame().getContentPane().validate();
		}
	}

	public void onViewEvent(VueEvent evt) {
		if (!this.getPerformer().isEcadPage() || this.isCompareFrame())
			return;

		switch (evt.getEvent()) {
		case 3020:
			updateTabVisibility();
			break;
		default:
			break;
		}
	}

	public void onModelEvent(VueModelEvent e) {

		if (!this.getPerformer().isEcadPage() || this.isCompareFrame())
			return;

		switch (e.getType()) {
		case 1:
		case 2:
		case 3:
			Vue2DEntity[] sel = getPerformer().getController().get2DController().getSelector().get();
			// If entities are loaded but the table has no selected row, the content is marked
			// stale so populateTable reloads it.
			if (hasEntityContent && sel != null) {
				if (entityTable.getSelectedRow() == -1)
					hasEntityContent = false;
			}
			populateTable();
			refreshSelection();
			break;

		case 9:

			// A selection event tagged with this panel's own entity type is skipped. The check
			// compares references, not string contents.
			if (getEntityType() == e.getArgument()) {
				return;
			}

			Vue2DEntity[] entities = (Vue2DEntity[]) e.getTarget();
			// updatingSelection makes actionPerformed ignore the row changes this causes, so the
			// selection is not sent back to the viewer. Any exception is dropped, and the flag is
			// still cleared.
			try {
				this.updatingSelection = true;
				handleSelectionEvent(entities);
			} catch (Exception ex) {
			} finally {
				this.updatingSelection = false;
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Updates the entity table, or otherwise the pin table, with the given
	 * selected entities.
	 * 
	 * @param entities
	 *            the selected entities
	 */
	private void handleSelectionEvent(Vue2DEntity[] entities) {

		// When the selection matches this table's type, or has a pin that maps to it, the entity
		// table is synced and the pin table refreshed. Otherwise only the pin table is synced,
		// with pins only.
		if (syncSelection(this.entityTable, this.entityModel, entities, getEntityType())) {
			refreshSelection();
			// This runs later on the UI thread so the pin table can follow the selection after the
			// current refresh has completed.
			GUIFactory.createUtilities().invokeLater(new SelectionUpdater(this, entities));
		} else
			syncSelection(this.pinTable, this.pinModel, entities, "Pin");
	}

	/**
	 * Shows the Column Selection dialog.
	 */
	private void showColumnDialog() {
		String[] columnNames = getColumnNames(activeTable);
		String[] columnOrder = mergeColumnOrder(activeTable, activeModel);

		ColumnSelectionDialog dialog = new ColumnSelectionDialog(getFrame());
		dialog.setColumnData(columnOrder, columnNames);
		dialog.show();

		if (dialog.isAccepted()) {

			// The selected rows are saved first because the table resets its selection when the
			// model is set again, and they are selected again afterwards.
			int selectedSaveRows[] = activeTable.getSelectedRows();
			String[] attributeNames = dialog.getAllColumnNames();
			String[] objectMethods = dialog.getSelectedColumnNames();
			Vector attributeList = null;

			if (activeTable == entityTable)
				attributeList = this.getEntityDefinitions(this.getEntityType());
			else
				attributeList = this.getEntityDefinitions("Pin");

			// If no column was chosen, the first attribute definition becomes the only column.
			// This needs at least one definition.
			if ((objectMethods == null) || (objectMethods.length < 1)) {
				// Default method
				Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) attributeList.elementAt(0);
				String s = attr.getName();

				objectMethods = new String[1];
				objectMethods[0] = s;
			}

			// Find the suffixes (if they exist) and re-organize the array
			String[] suffixArray = new String[objectMethods.length];
			for (int i = 0; i < objectMethods.length; i++) {
				for (int k = 0; k < attributeList.size(); k++) {
					Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) attributeList.elementAt(k);
					if (!attr.getName().equals(objectMethods[i]))
						continue;
					if (attr.hasSuffix())
						suffixArray[i] = attr.getSuffix();
					break;
				}
			}

			this.activeModel.setColumns(attributeNames, objectMethods, suffixArray);
			this.activeTable.setModel(activeModel);
			this.activeTable.invalidate();
			this.activeTable.validate();
			this.activeTable.updateLayout();
			for (int f = 0; f < selectedSaveRows.length; f++)
				activeTable.select(selectedSaveRows[f]);
			if (this.activeTable == this.entityTable)
				refreshSelection();
		}
	}

	/**
	 * Returns the names of the columns as they appear in the table.
	 * 
	 * @param table
	 *            The table to get the names from.
	 * @return String[] The list of column names.
	 */
	private String[] getColumnNames(CTable table) {
		int numColumns = table.getColumnCount();
		String[] columnNames = new String[numColumns];
		for (int i = 0; i < numColumns; i++)
			columnNames[i] = table.getColumnName(i);
		return columnNames;
	}

	/**
	 * Creates an array of the columns wrt the column order specified in the
	 * model, and showing the columns shown in the table.
	 * 
	 * @param table
	 *            The table we are dealing with.
	 * @param model
	 *            The table model for this table.
	 * @return String[] The list of the names of the columns in the correct
	 *         order.
	 */
	private String[] mergeColumnOrder(CTable table, BaseTableModel model) {
		int tableColumnCount = table.getColumnCount();
		String[] columnOrder = model.getHeaders();

		String[] columnNames = getColumnNames(table);
		String[] mergedOrder = new String[columnOrder.length];

		// Hidden columns keep their place in the model order; visible ones leave a null gap. The
		// gaps are then filled in table order. Example: order [A,B,C], table shows [C,A] gives
		// [C,B,A].
		for (int i = 0; i < columnOrder.length; i++) {
			boolean visible = false;
			for (int k = 0; k < columnNames.length; k++) {
				if (columnOrder[i].equals(columnNames[k])) {
					visible = true;
					break;
				}
			}
			if (!visible)
				mergedOrder[i] = columnOrder[i];
			else
				mergedOrder[i] = null;
		}

		for (int i = 0; i < columnNames.length; i++) {
			for (int k = 0; k < mergedOrder.length; k++) {
				if (mergedOrder[k] != null)
					continue;
				mergedOrder[k] = columnNames[i];
				break;
			}
		}

		return mergedOrder;
	}

	/**
	 * Returns the list of attribute names displayed in the columns wrt the
	 * column order.
	 * 
	 * @param table
	 *            The table we are dealing with.
	 * @param model
	 *            The table model associated with this table.
	 * @return String[] The list of attribute names displayed in the columns.
	 */
	private String[] getColumnAttributes(CTable table, BaseTableModel model) {
		String[] columnAttributes = model.getAttributeNames();
		String[] columnTitles = model.getAttributeNames();
		String[] columnNames = getColumnNames(table);

		String[] attributeList = new String[columnAttributes.length];

		// Entries for columns not shown in the table, and for titles not found in the model, stay
		// null.
		for (int i = 0; i < columnNames.length; i++) {
			for (int k = 0; k < columnTitles.length; k++) {
				if (columnNames[i].equals(columnTitles[k])) {
					attributeList[i] = columnAttributes[k];
					break;
				}
			}
		}

		return attributeList;
	}

	/**
	 * Saves the current column state in the cached hashtable.
	 * 
	 * @param table
	 *            The table to save the names.
	 * @param model
	 *            the table model to check
	 */
	private void saveColumnState(CTable table, BaseTableModel model) {
		if (model == null || model.getAttributeNames() == null)
			return;
		Hashtable htable = null;
		if (model == this.entityModel) {
			if (this.columnStates == null)
				this.columnStates = new Hashtable();
			htable = this.columnStates;
		} else {
			if (this.pinColumnStates == null)
				this.pinColumnStates = new Hashtable();
			htable = this.pinColumnStates;
		}

		String[] mergedOrder = mergeColumnOrder(table, model);
		String[] columnNames = getColumnNames(table);
		String[] attributes = getColumnAttributes(table, model);

		// The state is stored under currentPage as { merged order, visible column names, attribute
		// names }, which is the layout populateTable reads back.
		htable.put(new Integer(this.currentPage), new String[][] { mergedOrder, columnNames, attributes });
	}

	// ******************************************************************
	// events
	// ******************************************************************

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// The customize item is handled before the ignore flags, so the dialog opens even while a
		// selection is being synced.
		if (src == this.customizeItem) {
			showColumnDialog();
			return;
		}

		// Row changes made by code (ignoreEvents) or by an incoming selection (updatingSelection)
		// are not sent back to the selector; without this the two would update each other in a
		// loop.
		if (this.ignoreEvents || this.updatingSelection)
			return;

		CTable table = (CTable) e.getSource();

		int selectedRows[] = table.getSelectedRows();
		// A selection in the entity table clears the pin table. A pin selection greys the entity
		// table's selection color, and the normal color comes back when the pin selection is
		// empty.
		if (table == this.entityTable) {
			this.entityTable.setSelectionBackground(selectionColor);
			this.pinTable.clearSelection();
			refreshSelection();
		} else if ((selectedRows != null) && (selectedRows.length > 0)) {
			this.entityTable.setSelectionBackground(Color.gray.brighter());
		} else if ((selectedRows == null) || (selectedRows.length == 0)) {
			this.entityTable.setSelectionBackground(selectionColor);
		}

		if (selectedRows == null)
			return;

		Vector v = new Vector();
		Vue2DEntity entity = null;
		for (int i = 0; i < selectedRows.length; i++) {
			if (table == this.entityTable) {
				if (this.entityModel != null) {
					entity = this.entityModel.getEntity(selectedRows[i]);
				}
			} else {
				if (this.pinModel != null) {
					entity = this.pinModel.getEntity(selectedRows[i]);
				}
			}
			if (entity != null) {
				v.addElement(entity);
			}
		}
		// may not have made any changes
		Vue2DController con = getPerformer().getController().get2DController();
		Vue2DSelector sel = con.getSelector();

		boolean different = false;
		Vue2DEntity[] noThroughFilter = null;
		Vue2DEntity[] oldSelect = sel.get();

		// The viewer selection is replaced only if it differs by length or by any element in
		// order, compared by reference.
		if (v.size() > 0) {
			noThroughFilter = new Vue2DEntity[v.size()];
			v.copyInto(noThroughFilter);
			if ((oldSelect == null) || (oldSelect.length != noThroughFilter.length)) {
				different = true;
			} else {
				for (int k = 0; k < oldSelect.length; k++) {
					if (oldSelect[k] != noThroughFilter[k]) {
						different = true;
						break;
					}
				}
			}

		} else {
			// we didn't have anything
			different = true;
			// An empty pin selection falls back to the parent of the first selected pin that has
			// one: its net for a Net panel, or else its nearest component instance or net.
			if (table == this.pinTable) {
				// select the parent of the first previously selected pin
				for (int k = 0; (oldSelect != null) && (k < oldSelect.length); k++) {
					if (!oldSelect[k].getType().equals("Pin"))
						continue;

					Vue2DEntity parent = null;

					if (getEntityType().equals("Net")) {
						parent = findPinInNet(oldSelect[k]);
					} else {
						parent = this.getTopParent(oldSelect[k]);
					}

					if (parent != null) {
						Vue2DEntity[] parents = new Vue2DEntity[]{parent};

						noThroughFilter = parents;

						break;
					}
				}
			}
		}

		// The selection and highlight are pushed only while this panel's tab is visible.
		// noThroughFilter may be null, which clears the selection.
		if (different && (((CTabbedPane) toolBar).getSelectedComponent() == entityPanel)) {
			// may be no selection
			sel.set(noThroughFilter, this.getEntityType());
			con.getHighlight().set(noThroughFilter);
		}

		if ((v.size() > 0) && this.hasInvisibleEntity(v)) {
			String warning = this.loadResourceString("ERROR_ENTITYINVISIBLE");
			this.showWarningMessage(warning);
		}
	}

	/**
	 * Checks whether none of the given entities has valid extents while at
	 * least one of them is of a non-abstract type.
	 * 
	 * @param vec
	 *            the entities to check
	 * @return true if an entity cannot be shown
	 */
	private boolean hasInvisibleEntity(Vector vec) {
		Vue2DController con = this.getPerformer().getController().get2DController();

		for (int i = 0; i < vec.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) vec.elementAt(i);
			PAN_CtlRange ext = e.getExtents();
			// An entity is shown when its extents exist and are not inverted (min.x <= max.x); one
			// such entity is enough to skip the warning.
			if ((ext != null) && (ext.min.x <= ext.max.x))
				return false;
		}

		for (int i = 0; i < vec.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) vec.elementAt(i);
			// The warning is given only if at least one entity without extents is of a
			// non-abstract type. Every entity type here must have a definition.
			Vue2DEntityDefinition ed = con.getEntityDefinition(e.getType());
			boolean b = ed.isAbstract();
			if (!b)
				return true;
		}
		return false;
	}

	private boolean syncSelection(CTable table, BaseTableModel model, Vue2DEntity[] entities, String type) {
		Vue2DEntity[] sel = filterEntities(entities, type);

		if (selectionChanged(sel, table.getSelectedRows(), model)) {
			selectRows(table, model, sel, type);
			return true;
		}

		return false;
	}

	private void selectRows(CTable table, BaseTableModel model, Vue2DEntity[] sel, String type) {
		try {
			this.ignoreEvents = true;
			table.clearSelection();

			// A null selection just clears the table. Entities that are null or not in the model
			// are skipped.
			int size = (sel == null) ? 0 : sel.length;
			for (int i = 0; i < size; i++) {
				if (sel[i] == null) {
					continue;
				}
				int row = model.indexOfEntity(sel[i]);

				if (row != -1) {
					table.select(row);
				}
			}
		} catch (Exception e) {
			Messages.debugMsg("Exception while updating selection.", e);
		} finally {
			this.ignoreEvents = false;
		}

	}

	/**
	 * Filters the selected entities down to the ones of the given type. A
	 * selected pin is replaced by its net or its top parent.
	 * 
	 * @param entities
	 *            the selected entities
	 * @param type
	 *            the entity type of the table
	 * @return the proper list of entities to update the table with
	 */
	private Vue2DEntity[] filterEntities(Vue2DEntity[] entities, String type) {
		Vue2DEntity[] sel = null;

		int pinLoc = -1;
		int typeCount = 0;
		// For tables other than the pin table, the scan stops at the first pin, and that pin
		// stands in for the whole selection.
		for (int i = 0; (entities != null) && (i < entities.length); i++) {
			if (entities[i].getType().equals(type))
				typeCount++;
			if (type.equals("Pin"))
				continue;
			if (entities[i].getType().equals("Pin")) {
				pinLoc = i;
				break;
			}
		}

		if (pinLoc != -1) {
			// we've got a pin we can use for our table
			if (getEntityType().equals("Net")) {
				Vue2DEntity e = entities[pinLoc];
				Vue2DEntity net = findPinInNet(e);
				// The result holds one element, and that element may be null when no net contains
				// the pin.
				Vue2DEntity[] block = new Vue2DEntity[]{net};
				sel = block;
			} else {
				Vue2DEntity e = getTopParent(entities[pinLoc]);
				Vue2DEntity[] block = new Vue2DEntity[]{e};
				sel = block;
			}
		} else if (typeCount > 0) {
			sel = new Vue2DEntity[typeCount];
			int file = 0;
			for (int i = 0; (entities != null) && (i < entities.length); i++) {
				if (entities[i].getType().equals(type)) {
					sel[file++] = entities[i];
				}
			}
		}

		return sel;
	}

	/**
	 * Checks to see if the selection changed, so that you can update the table
	 * without firing off infinite loops.
	 * 
	 * @param sel
	 *            the entities to select
	 * @param rows
	 *            the selected rows of the table
	 * @param model
	 *            the table model
	 * @return true if the selection differs from the selected rows
	 */
	private boolean selectionChanged(Vue2DEntity[] sel, int[] rows, BaseTableModel model) {
		int size = (sel == null) ? 0 : sel.length;
		int rowCount = (rows == null) ? 0 : rows.length;
		if (size != rowCount) {
			return true;
		}
		if (size != 0) {
			for (int i = 0; i < rowCount; i++) {
				// Rows are compared with the entities by position, so the same set in another
				// order counts as a change.
				if (model.getEntity(rows[i]) != sel[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the nearest component instance or net above the entity, or its
	 * topmost parent.
	 * 
	 * @param e
	 *            the entity to start from
	 * @return the parent entity
	 */
	private Vue2DEntity getTopParent(Vue2DEntity e) {
		Vue2DEntity te = e;
		// Walks up until a component instance or net is found; if there is none, the root is
		// returned, and an entity with no parent returns itself.
		while (te.getParent() != null) {
			te = te.getParent();
			if (te.getType().equals("Component Instance") || te.getType().equals("Net")) {
				break;
			}
		}
		return te;
	}

	private Vue2DEntity findPinInNet(Vue2DEntity e) {
		Vector v = new Vector();
		NetPinFinder np = new NetPinFinder(this, e, v);
		getPerformer().getController().get2DController().enumEntities(np);
		// Only the first match collected by the enumeration is returned, and null is returned when
		// there is none.
		if (v.size() > 0) {
			return (Vue2DEntity) v.elementAt(0);
		}
		return null;
	}

	/**
	 * Both tables are disabled while a collaboration session has the view locked.
	 */
	protected void setEnabledByCurrentState() {

		boolean enabled = true;
		if (this.isInClbModeAndViewLocked()) {
			enabled = false;
		}

		if (this.entityTable != null) {
			this.entityTable.setEnabled(enabled);
		}
		if (this.pinTable != null) {
			this.pinTable.setEnabled(enabled);
		}
	}

	static Vue2DEntity[] filterEntitiesOf(EcadActionBasicNavigationPanel panel, Vue2DEntity[] entities, String type) {
		return panel.filterEntities(entities, type);
	}

	static void selectRowsOf(EcadActionBasicNavigationPanel panel, CTable table, BaseTableModel model, Vue2DEntity[] sel, String type) {
		panel.selectRows(table, model, sel, type);
	}

	static CPopupMenu getPopupMenuOf(EcadActionBasicNavigationPanel panel) {
		return panel.popupMenu;
	}
}
