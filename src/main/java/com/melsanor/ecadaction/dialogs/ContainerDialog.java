/*
 * Entity browser dialog. loadTypes fills the type box with searchable, non-abstract types.
 * Choosing a type loads its searchable attributes and runs search, which lists the matching
 * entities of that type, either on the shown page or across the whole design. Choosing primary
 * rows calls showDetails, which fills the secondary table with the nets those entities are on and
 * all pins, and fills the attribute table with the first entity's values. The static accessors
 * hand the bean, tables and models to the listener objects created in the constructor.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.ecadaction.EcadActionViewEntityBrowser;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The entity browser: finds the entities of a searchable type whose attribute holds a text, on
 * the page shown or in the whole design; lists them, the nets they are on with their pins, and
 * the attributes of the first one chosen. Choosing rows selects the entities on the drawing,
 * going to their page in the design scope.
 */
public class ContainerDialog extends VueBasicDialog
{
	/**
	 * Button ids passed to buttonPressed are indexes into this array: 0 runs a search, 2 opens
	 * help, and any other id closes the dialog.
	 */
	private static final String[] BUTTON_KEYS = {"ECAD_FIND", "ECAD_CLOSE", "HELP"};

	private final VueBean bean;
	/**
	 * Set from outside through setDesignScope. It decides the page filter in search and the extra
	 * leading column in showDetails.
	 */
	private boolean designScope;
	private final Vector types = new Vector();
	private final CComboBox typeBox = GUIFactory.createComboBox();
	private final CComboBox attributeBox = GUIFactory.createComboBox();
	private final CTextField valueField = GUIFactory.createTextField();
	private final CTable primaryTable = GUIFactory.createTable();
	private final CTable secondaryTable = GUIFactory.createTable();
	private final CTable attributeTable = GUIFactory.createTable();
	private EntityTableModel primaryModel;
	private PinTableModel secondaryModel;
	private final AttributeTableModel attributeModel = new AttributeTableModel(this);

	/**
	 * Both result tables allow multi-row selection and get the same listener kinds. Only the
	 * primary table also reports to dialogAction, which refreshes the detail tables.
	 */
	public ContainerDialog(VueFrame frame, EcadActionViewEntityBrowser action)
	{
		super(frame, "ECAD_ENTITY_BROWSER", BUTTON_KEYS, null, false);
		bean = frame.getActiveVueBean();
		setModal(false);
		typeBox.addActionListener(this);
		valueField.addActionListener(this);
		CTable[] tables = {primaryTable, secondaryTable};
		for (int i = 0; i < tables.length; i++) {
			tables[i].setSelectionMode(2);
			tables[i].addActionListener(new PageGroupDialog(this, tables[i], new SyntheticArgD(this)));
			tables[i].addMouseListener(new EntityPopupListener(this, tables[i]));
		}
		primaryTable.addActionListener(this);
		attributeTable.setModel(attributeModel);
	}

	/** True: search every page of the design; false: the page shown. */
	public void setDesignScope(boolean designScope)
	{
		this.designScope = designScope;
	}

	protected void buildContent()
	{
		super.buildContent();
		CPanel search = GUIFactory.createPanel(new StackLayout(0, 5, 0, 0));
		search.add((Component) typeBox);
		search.add((Component) attributeBox);
		valueField.setColumns(12);
		search.add((Component) valueField);
		setMainComponent(search);
		CPanel tables = GUIFactory.createPanel(new StackLayout(1, 5, 0, 0));
		CTable[] all = {primaryTable, secondaryTable, attributeTable};
		for (int i = 0; i < all.length; i++) {
			CScrollPane pane = GUIFactory.createScrollPane();
			pane.setPreferredSize(new Dimension(420, 120));
			pane.setViewportView((Component) all[i]);
			tables.add((Component) pane);
		}
		setContent(tables);
	}

	/** Lists the searchable types of the page in the type box and searches the first. */
	public void loadTypes()
	{
		// The previous types are cleared only after the enumeration, so the box keeps its old
		// items until the new list is ready.
		DefinitionListCollector collector = new DefinitionListCollector(this);
		getViewer(this).enumEntityDefinitions(collector);
		types.removeAllElements();
		typeBox.removeAllItems();
		Vector defs = collector.getDefinitions();
		for (int i = 0; i < defs.size(); i++) {
			Vue2DEntityDefinition def = (Vue2DEntityDefinition) defs.elementAt(i);
			if (def.isSearchable() && !def.isAbstract()) {
				types.addElement(def.getType());
				typeBox.addItem(def.getType());
			}
		}
	}

	/** The searchable attributes of the type chosen in the type box. */
	private void loadAttributes()
	{
		attributeBox.removeAllItems();
		// The attribute list is rebuilt from the definition of whichever type the box currently
		// shows.
		Vue2DEntityDefinition def = getTypeInfo(this, (String) typeBox.getCSelectedItem());
		for (Enumeration e = def.getAttributes(); e.hasMoreElements();) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
			if (attr.isSearchable())
				attributeBox.addItem(attr.getName());
		}
	}

	/** Lists the entities of the type in scope whose attribute value holds the text (any case). */
	private void search()
	{
		String type = (String) typeBox.getCSelectedItem();
		String attribute = (String) attributeBox.getCSelectedItem();
		if (type == null || attribute == null)
			return;
		// The text is trimmed and lowered, and values are lowered too, so the match is a
		// case-insensitive substring test. For example, "gnd" matches "AGND". An empty text
		// matches every entity of the type, including those whose value is null.
		String text = valueField.getText().trim().toLowerCase();
		TypedEntityCollector collector = new TypedEntityCollector(this);
		collector.addType(type);
		getViewer(this).enumEntities(collector);
		Vector found = new Vector();
		for (int i = 0; i < collector.getEntities().size(); i++) {
			Vue2DEntity e = (Vue2DEntity) collector.getEntities().elementAt(i);
			// The resolved value is the one matched here, while the attribute table later shows
			// the raw values from getAttribute.
			Object value = e.getResolvedAttribute(attribute);
			// Outside the design scope, only entities on the bean's current page are kept.
			if ((designScope || e.getPageNumber() == bean.getPage())
					&& (text.length() == 0 || (value != null && value.toString().toLowerCase().indexOf(text) >= 0)))
				found.addElement(e);
		}
		// Holds the searched attribute's suffix under the type name, if the definition gives one,
		// so the primary model can show the unit.
		HashMap labels = new HashMap();
		for (Enumeration e = getTypeInfo(this, type).getAttributes(); e.hasMoreElements();) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
			if (attr.getName().equals(attribute) && attr.hasSuffix())
				labels.put(type, attr.getSuffix());
		}
		primaryModel = new EntityTableModel(this, found, attribute, labels, designScope);
		primaryTable.setModel(primaryModel);
		primaryTable.updateLayout();
		// An empty vector clears the detail tables, because the previous choice no longer belongs
		// to the new result rows.
		showDetails(new Vector());
	}

	/** Lists the nets of the entities with their pins, and the attributes of the first entity. */
	private void showDetails(Vector entities)
	{
		// All pins are collected once per call and then scanned for each chosen entity, so the
		// cost grows with entities times pins.
		TypedEntityCollector pins = new TypedEntityCollector(this);
		pins.addType("Pin");
		getViewer(this).enumEntities(pins);
		Vector nets = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			Vue2DEntity e = (Vue2DEntity) entities.elementAt(i);
			// A net adds itself. Any other entity adds the net named by its own Net attribute, and
			// then the net of each pin whose parent equals it.
			addNet(nets, e.getType().equals("Net") ? e.getName() : e.getAttribute("Net"));
			for (int k = 0; k < pins.getEntities().size(); k++) {
				Vue2DEntity pin = (Vue2DEntity) pins.getEntities().elementAt(k);
				if (e.equals(pin.getParent()))
					addNet(nets, pin.getAttribute("Net"));
			}
		}
		Vector columns = new Vector();
		// The design scope adds a leading column ahead of the Net attributes that are displayable.
		if (designScope)
			columns.addElement(new SyntheticArgD(this));
		Vue2DEntityDefinition netDef = getTypeInfo(this, "Net");
		for (Enumeration e = netDef.getAttributes(); e.hasMoreElements();) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
			if (attr.isDisplayable())
				columns.addElement(attr);
		}
		secondaryModel = new PinTableModel(this, columns, nets, pins.getEntities());
		secondaryModel.setPageNumberAttribute("Page");
		secondaryTable.setModel(secondaryModel);
		secondaryTable.updateLayout();
		// Rows are cleared first so that an empty choice leaves the attribute table empty.
		attributeModel.clearRows();
		if (entities.size() > 0) {
			Vue2DEntity first = (Vue2DEntity) entities.elementAt(0);
			for (Enumeration e = getTypeInfo(this, first.getType()).getAttributes(); e.hasMoreElements();) {
				Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
				Object value = first.getAttribute(attr.getName());
				// Only attributes that have a value and are displayable become rows, shown with
				// their suffix through formatValue.
				if (value != null && attr.isDisplayable())
					attributeModel.addRow(attr.getName(), formatValue(this, value.toString(), attr.getSuffix()));
			}
		}
		attributeTable.setModel(attributeModel);
		attributeTable.updateLayout();
	}

	/**
	 * A null name, or a name with no Net entity on the controller, adds nothing. contains keeps
	 * each net only once.
	 */
	private void addNet(Vector nets, Object name)
	{
		Vue2DEntity net = (name == null) ? null : getViewer(this).getEntity("Net", name.toString());
		if (net != null && !nets.contains(net))
			nets.addElement(net);
	}

	public void dialogAction(ActionEvent e)
	{
		// The null check skips events fired while the type box has no selection, such as after
		// loadTypes empties it.
		if (e.getSource() == typeBox && typeBox.getCSelectedItem() != null) {
			loadAttributes();
			search();
		} else if (e.getSource() == valueField) {
			search();
		} else if (e.getSource() == primaryTable && primaryModel != null) {
			// Rows map to entities through the primary model, in the order the table reports them.
			Vector chosen = new Vector();
			int[] rows = primaryTable.getSelectedRows();
			for (int i = 0; rows != null && i < rows.length; i++)
				chosen.addElement(primaryModel.getEntity(rows[i]));
			showDetails(chosen);
		}
	}

	protected void buttonPressed(int id)
	{
		switch (id) {
		case 0:
			search();
			break;
		case 2:
			getFrame().showHelp();
			break;
		default:
			close();
		}
	}

	static CTable getPrimaryTable(ContainerDialog o)
	{ return o.primaryTable; }

	static CTable getSecondaryTable(ContainerDialog o)
	{ return o.secondaryTable; }

	static EntityTableModel getPrimaryModel(ContainerDialog o)
	{ return o.primaryModel; }

	static PinTableModel getSecondaryModel(ContainerDialog o)
	{ return o.secondaryModel; }

	/** The bean whose page the chosen entities are compared with. */
	static VueBean getPageInfo(ContainerDialog o)
	{ return o.bean; }

	/** In the design scope a choice on another page goes to that page. */
	static boolean isPageSelectionEnabled(ContainerDialog o)
	{ return o.designScope; }

	static VueBean getJobHost(ContainerDialog o)
	{ return o.bean; }

	static VueBean getBean(ContainerDialog o)
	{ return o.bean; }

	static Vue2DController getViewer(ContainerDialog o)
	{ return o.bean.getController().get2DController(); }

	static Vue2DEntityDefinition getTypeInfo(ContainerDialog o, String type)
	{ return getViewer(o).getEntityDefinition(type); }

	static void showError(ContainerDialog o, String message)
	{
		GUIFactory.createOptionPane().showMessageDialog(o, message, o.getTitle(), 0);
	}

	/** The text, followed by the label (a unit) when there is one. */
	static String formatValue(ContainerDialog o, String text, String label)
	{
		// Example: text "4.7" with label "mm" gives "4.7 mm"; a null label returns the text
		// unchanged.
		return (label == null) ? text : text + " " + label;
	}
}
