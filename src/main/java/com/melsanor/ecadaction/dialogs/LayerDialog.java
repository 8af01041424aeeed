/*
 * Edits the page's layers live. The constructor matches each LAYER entity by name to the bean's
 * saved layer states (original) and builds a Layer row with its number, visibility, printability
 * and colour, plus one column per displayable LAYER attribute. The dialog is itself the model of
 * the one-row header table of tri-state boxes. Changes go through setLayers or setColor. Then
 * updateVisibility rebuilds the PAN_LAYER states and hands them to the bean, and updateTable
 * re-derives the header boxes and the two check boxes from the model. The static accessors taking
 * the dialog give helper classes access to its fields.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.dialogs.IconSelectionHandler;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.mrkaction.ColorIcon;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The layer manager of an ECAD page: the layers (LAYER entities) with their number, visibility,
 * printability, colour and attributes; a header row above them whose boxes set a column for
 * every layer; drag and popup menu moves, and a colour palette. Changes show on the page at once;
 * Cancel restores the layers as they were. The matrix button opens the rows x columns view of
 * the layers (PinMatrixDialog).
 */
public class LayerDialog extends VueBasicDialog implements CTableModel
{
	/**
	 * buttonPressed treats id 2 as the matrix button and id 3 as help, id 0 as OK, and every other
	 * id as cancel.
	 */
	private static final String[] MORE_KEYS = {"ECAD_LAYER_MATRIX", "HELP"};
	/**
	 * dialogAction recognises the menu items by these names, so the order matters: 0 and 1 become
	 * check box items that toggle visibility and printability, 2 and 3 move rows, and 4 selects
	 * all.
	 */
	private static final String[] MENU_KEYS = {"ECAD_LAYERS_VISIBILITY", "ECAD_LAYERS_PRINTABILITY", "MOVE_UP", "MOVE_DOWN", "SELECT_ALL"};

	private final VueBean bean;
	private final Vue2DEntity[] entities;
	/**
	 * Snapshot of the bean's layer states taken once in the constructor. It may be null; find then
	 * returns null for every name, and cancel has nothing to restore.
	 */
	private final PAN_LAYER[] original;
	private final LayerTableModel model;
	private final String[] titles;
	private final CTable layerTable = GUIFactory.createTable();
	private final CTable headerTable = GUIFactory.createTable();
	/**
	 * One tri-state box per column, at the same index as titles. Only the visibility and printable
	 * columns show theirs.
	 */
	private final Object[] headerBoxes;
	private final CPopupMenu menu = GUIFactory.createPopupMenu();
	private final CCheckBox visibleBox;
	private final CCheckBox printableBox;
	private final CLabel colorPreview = GUIFactory.createLabel("");
	private final CLabel message = GUIFactory.createLabel("");
	private final CPanel topPanel = GUIFactory.createPanel(new BorderLayout());
	private final CPanel bottomPanel = GUIFactory.createPanel(new BorderLayout());
	private JSplitPane splitPane;
	private IconSelectionHandler colors;
	private CTable popupTable;
	/**
	 * While false, moveLayers returns without moving anything.
	 */
	private boolean rowOrderDefault = true;
	/**
	 * Set when a layer click clears the header row's selection, so that the next header-table
	 * action does not select every layer.
	 */
	private boolean selectionCleared;
	/**
	 * When -1, a colour goes to the selected rows; otherwise it goes only to this row, which a
	 * double click on a layer number sets.
	 */
	private int editingRow = -1;
	/**
	 * Non-null exactly while a colour palette is open, as isEditable reports.
	 */
	private PAN_CtlRange editRange;

	public LayerDialog(VueFrame frame, Vue2DEntity[] entities)
	{
		super(frame, "ECAD_LAYERS", MORE_KEYS, false);
		bean = frame.getActiveVueBean();
		this.entities = entities;
		original = bean.getLayersState();
		// names are the model's column keys and labels are the displayed titles. Both hold the
		// four fixed columns followed by each displayable LAYER attribute, in the same order.
		Vector names = new Vector(Arrays.asList(new String[] {"#", "VISIBILITY", "PRINTABLE", "COLOUR"}));
		Vector labels = new Vector(Arrays.asList(new String[] {"#", getResourceString("ECAD_VISIBILITY"),
			getResourceString("ECAD_PRINTABLE"), getResourceString("ECAD_COLOUR")}));
		for (Enumeration e = bean.getController().get2DController().getEntityDefinition("LAYER").getAttributes(); e.hasMoreElements();) {
			Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
			if (attr.isDisplayable()) {
				names.addElement(attr.getName());
				labels.addElement(attr.getName());
			}
		}
		titles = (String[]) labels.toArray(new String[labels.size()]);
		Layer[] layers = new Layer[entities.length];
		for (int i = 0; i < layers.length; i++) {
			PAN_LAYER l = find(entities[i].getName());
			// The stored colour keeps red in the low byte, green in the next and blue in the
			// third: 0x0000FF gives Color(255,0,0) and 0xFF0000 gives blue. A layer with no saved
			// state gets 0, which is black.
			int c = (l == null) ? 0 : (int) l.getColor();
			// A layer without a saved state takes its row index as ID and starts visible and
			// printable. With a state, it is visible only when that state is 1.
			layers[i] = new Layer(this, (l == null) ? i : l.getID(), entities[i].getName(), l == null || l.getState() == 1,
					l == null || l.isPrintable(), new Color(c & 0xFF, c >> 8 & 0xFF, c >> 16 & 0xFF), i);
		}
		model = new LayerTableModel(this, (String[]) names.toArray(new String[names.size()]), entities, layers);
		headerBoxes = new Object[titles.length];
		for (int i = 0; i < headerBoxes.length; i++) {
			CTriStateCheckBox box = GUIFactory.createTriStateCheckBox();
			box.setVisible(i == model.getVisibilityColumn() || i == model.getPrintableColumn());
			headerBoxes[i] = box;
		}
		visibleBox = createCheckBox("ECAD_VISIBILITY");
		printableBox = createCheckBox("ECAD_PRINTABLE");
		visibleBox.addActionListener(this);
		printableBox.addActionListener(this);
		for (int i = 0; i < MENU_KEYS.length; i++) {
			// The first two items are check box items, so in dialogAction their isSelected is the
			// new value to apply.
			CMenuItem item = (i < 2) ? GUIFactory.createCheckBoxMenuItem() : GUIFactory.createMenuItem();
			item.setName(MENU_KEYS[i]);
			item.setText(getResourceString(MENU_KEYS[i]));
			item.addActionListener(this);
			menu.add(item);
		}
		layerTable.setSelectionMode(2);
		layerTable.setModel(model);
		layerTable.setColumnTitles(titles);
		layerTable.addActionListener(this);
		layerTable.addMouseListener(new LayerPopupListener(this, menu));
		layerTable.setDragEnabled(true);
		// Only column 0, the layer number, starts a drag.
		layerTable.setDragEnabledColumns(new int[] {0});
		layerTable.setTransferHandler(new LayerTransferHandler(this));
		// The header table's single row comes from this dialog's own CTableModel methods below.
		headerTable.setModel(this);
		headerTable.setColumnTitles(titles);
		headerTable.addActionListener(this);
		headerTable.addMouseListener(new TriStateSelectListener(this));
		headerTable.addMouseListener(new LayerPopupListener(this, menu));
		colorPreview.setIcon(new ColorIcon(Color.black, Color.lightGray, 14));
		colorPreview.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A palette opened from the preview applies to the selected rows, not to a row
				// chosen by double click.
				editingRow = -1;
				showColors((Component) colorPreview, new Rectangle(e.getX(), e.getY(), 0, 0));
			}
		});
		addComponentListener(new DialogSizeEnforcer(this));
		// Sets the header boxes and the check boxes from the starting layers.
		updateTable(this);
	}

	private PAN_LAYER find(String name)
	{
		// Linear search by name; the first match wins.
		for (int i = 0; original != null && i < original.length; i++) {
			if (original[i].getName().equals(name))
				return original[i];
		}
		return null;
	}

	protected void buildContent()
	{
		super.buildContent();
		CLabel[] heads = {GUIFactory.createLabel(getResourceString("ECAD_ALL_LAYERS")), GUIFactory.createLabel(getResourceString("ECAD_LAYERS"))};
		CPanel[] panels = {topPanel, bottomPanel};
		CTable[] tables = {headerTable, layerTable};
		CPanel[] sections = new CPanel[2];
		for (int i = 0; i < 2; i++) {
			CScrollPane pane = GUIFactory.createScrollPane();
			// The header section is 40 high and the layer section 180.
			pane.setPreferredSize(new Dimension(360, i == 0 ? 40 : 180));
			pane.setViewportView((Component) tables[i]);
			panels[i].add((Component) pane, BorderLayout.CENTER);
			CIcon collapse = new ColorIcon(Color.darkGray, 8);
			heads[i].setIcon(collapse);
			heads[i].setName("-");
			heads[i].addMouseListener(new ExpandCollapseListener(this, heads[i], new ColorIcon(Color.lightGray, 8), collapse, panels[i]));
			sections[i] = GUIFactory.createPanel(new BorderLayout());
			sections[i].add((Component) heads[i], BorderLayout.NORTH);
			sections[i].add((Component) panels[i], BorderLayout.CENTER);
		}
		splitPane = (JSplitPane) GUIFactory.createSplitPane(SwingConstants.VERTICAL, sections[0], sections[1]);
		// The header section takes 0.2 of any extra height.
		splitPane.setResizeWeight(getSplitRatio(this));
		CPanel content = GUIFactory.createPanel(new BorderLayout());
		content.add(splitPane, BorderLayout.CENTER);
		CPanel boxes = GUIFactory.createPanel(new StackLayout(0, 10, 0, 0));
		boxes.add((Component) visibleBox);
		boxes.add((Component) printableBox);
		boxes.add((Component) colorPreview);
		boxes.add((Component) message);
		content.add((Component) boxes, BorderLayout.SOUTH);
		setContent(content);
	}

	public void dialogAction(ActionEvent e)
	{
		Object source = e.getSource();
		// Menu items are told apart by their component name. A source that is not a Component
		// gives null, which equals none of MENU_KEYS.
		String name = (source instanceof Component) ? ((Component) source).getName() : null;
		// The selection is read once here, so every branch acts on the rows selected when the
		// event arrived.
		int[] rows = layerTable.getSelectedRows();
		if (source == headerTable) {
			// A click on the header row selects every layer, unless a layer click has just cleared
			// that row's selection. The flag is reset on each header event either way.
			if (!selectionCleared && headerTable.getSelectedRow() == 0)
				layerTable.selectAll();
			selectionCleared = false;
		} else if (source == visibleBox || source == printableBox || MENU_KEYS[0].equals(name) || MENU_KEYS[1].equals(name)) {
			// Visibility applies when the source is the visible box or menu item 0; otherwise
			// printability applies. The value used is the source's selected state after the click.
			setLayers(this, rows, source == visibleBox || MENU_KEYS[0].equals(name), ((CAbstractButton) source).isSelected());
		} else if (MENU_KEYS[2].equals(name) || MENU_KEYS[3].equals(name)) {
			// MOVE_UP moves by -1 and MOVE_DOWN by +1.
			moveLayers(layerTable, rows, MENU_KEYS[2].equals(name) ? -1 : 1);
		} else if (MENU_KEYS[4].equals(name) && popupTable != null) {
			popupTable.selectAll();
		}
		// updateTable runs after every action, including ones that match no branch.
		updateTable(this);
	}

	protected void buttonPressed(int id)
	{
		switch (id) {
		case 0:
			// OK pushes the current states once more before accepting, since the page already
			// shows them.
			updateVisibility(this);
			setAccepted(true);
			close();
			break;
		case 2:
			// The matrix dialog opens with this dialog left open.
			new PinMatrixDialog(this).show();
			break;
		case 3:
			getFrame().showHelp();
			break;
		default:
			// Any other button restores the snapshot, when there is one, undoing the live changes.
			if (original != null)
				bean.setLayersState(original);
			close();
		}
	}

	/**
	 * Moves the rows of the layer table by offset (negative: up), as a block starting at the
	 * first row; they stay selected.
	 */
	public void moveLayers(CTable table, int[] rows, int offset)
	{
		if (table != layerTable || rows == null || rows.length == 0 || !rowOrderDefault)
			return;
		// Cloned so that sorting leaves the caller's array untouched.
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		// The block start is the lowest row plus the offset, clamped to 0 and entities.length
		// minus the row count. With 10 layers, moving rows {7,9} down gives 8, already the
		// maximum, so they become rows 8 and 9. Moving {0,2} up gives -1, clamped to 0, so they
		// become rows 0 and 1. Rows that were not adjacent end up contiguous.
		int start = Math.max(0, Math.min(entities.length - sorted.length, sorted[0] + offset));
		model.moveRows(sorted, start);
		layerTable.clearSelection();
		// Reselects the moved rows, now start through start plus count minus 1.
		for (int i = 0; i < sorted.length; i++)
			layerTable.select(start + i);
		updateTable(this);
	}

	/** Opens the colour palette at the range (in the component) for the layers being edited. */
	private void showColors(Component at, Rectangle cell)
	{
		// The palette pops up at the range's min x and max y. For the preview this is a zero-size
		// rectangle at the click point.
		editRange = new PAN_CtlRange(cell);
		colors = new IconSelectionHandler(getFrame(), at);
		colors.setListener(new DialogAccessor(this));
		colors.showPopup((int) editRange.min.x, (int) editRange.max.y);
	}

	/** The column of the layer numbers. */
	int getLayerNumberColumn()
	{ return 0; }

	// The single row of the header table: per column a box set when every layer is, mixed when some are.

	public int getRowCount()
	{ return 1; }

	public int getColumnCount()
	{ return titles.length; }

	public String getColumnName(int col)
	{ return titles[col]; }

	public Class getColumnClass(int col)
	{ return CTriStateCheckBox.class; }

	/**
	 * Each column shows the same box object, whatever the row.
	 */
	public Object getValueAt(int row, int col)
	{ return headerBoxes[col]; }

	/**
	 * The header row is not edited through the model. Its boxes change state in updateTable.
	 */
	public void setValueAt(Object value, int row, int col)
	{}

	public boolean isCellEditable(int row, int col)
	{ return false; }

	static CTable getLayerTable(LayerDialog o)
	{ return o.layerTable; }

	static CTable getHeaderTable(LayerDialog o)
	{ return o.headerTable; }

	static CTable getPopupTable(LayerDialog o)
	{ return o.popupTable; }

	static void setPopupTable(LayerDialog o, CTable table)
	{ o.popupTable = table; }

	static CCheckBox getPrintableCheckBox(LayerDialog o)
	{ return o.printableBox; }

	static CCheckBox getVisibleCheckBox(LayerDialog o)
	{ return o.visibleBox; }

	/** Rows move while the table shows the layers in their own order. */
	static boolean canMoveRows(LayerDialog o)
	{ return o.rowOrderDefault; }

	/**
	 * Returns the dialog itself.
	 */
	static LayerDialog getConstants(LayerDialog o)
	{ return o; }

	/** A double click on a layer number opens the palette for that layer's colour. */
	static void handleDoubleClickAt(LayerDialog o, CTable table, Point point)
	{
		int row = table.getRowIndexAtPosition(point);
		// A negative row means the point is not on any row, so no palette opens.
		if (row < 0)
			return;
		setEditingRow(o, row);
		// The palette is anchored at the layer-number cell of that row, with the cell's spacing
		// included.
		o.showColors((Component) table, ((JTable) table).getCellRect(row, o.getLayerNumberColumn(), true));
	}

	/** The header row's selection went because a layer was clicked; its own event is not a choice. */
	static void setSelectionCleared(LayerDialog o, boolean cleared)
	{ o.selectionCleared = cleared; }

	static JSplitPane getSplitPane(LayerDialog o)
	{ return o.splitPane; }

	static CPanel getTopPanel(LayerDialog o)
	{ return o.topPanel; }

	static CPanel getBottomPanel(LayerDialog o)
	{ return o.bottomPanel; }

	/** The share of the height the header row gets when both sections show. */
	static double getSplitRatio(LayerDialog o)
	{ return 0.2; }

	static void setPanelExpanded(LayerDialog o, CPanel panel, boolean expanded)
	{
		panel.setVisible(expanded);
		// The split ratio is applied again later, after the layout has taken in the change of
		// visibility.
		GUIFactory.createUtilities().invokeLater(new SplitPaneRatioUpdater(o));
	}

	static Object[] getHeaderCheckBoxes(LayerDialog o)
	{ return o.headerBoxes; }

	/** Sets the visibility or printability column for every layer. */
	static void setColumnSelected(LayerDialog o, int column, boolean selected)
	{
		// Holds every row index, 0 to n-1. A column other than visibility or printable changes
		// nothing.
		int[] all = new int[o.entities.length];
		for (int i = 0; i < all.length; i++)
			all[i] = i;
		if (column == o.model.getVisibilityColumn() || column == o.model.getPrintableColumn())
			setLayers(o, all, column == o.model.getVisibilityColumn(), selected);
	}

	/** Makes the layers of the rows visible (or printable, for visible ones) or not, on the page too. */
	private static void setLayers(LayerDialog o, int[] rows, boolean visibility, boolean on)
	{
		Layer[] layers = o.model.getLayers();
		for (int i = 0; rows != null && i < rows.length; i++) {
			// Printability changes only for visible layers. With rows {1,2} and layer 2 hidden,
			// only layer 1's printability is set.
			if (visibility)
				layers[rows[i]].setVisible(on);
			else if (layers[rows[i]].isVisible())
				layers[rows[i]].setPrintable(on);
		}
		updateVisibility(o);
		updateTable(o);
	}

	/** Gives the layer being edited, else the selected layers, the colour. */
	static void setColor(LayerDialog o, Color c)
	{
		// A row being edited takes precedence over the selection. editingRow is not reset here, so
		// it stays until the preview click sets -1 or another double click sets a row.
		int[] rows = (o.editingRow >= 0) ? new int[] {o.editingRow} : o.layerTable.getSelectedRows();
		for (int i = 0; rows != null && i < rows.length; i++)
			o.model.setValueAt(c, rows[i], o.model.getColourColumn());
		// The preview shows the colour last applied.
		o.colorPreview.setIcon(new ColorIcon(c, Color.lightGray, 14));
		updateVisibility(o);
		updateTable(o);
	}

	static CLabel getColorPreview(LayerDialog o)
	{ return o.colorPreview; }

	static void showColorMessage(LayerDialog o, String key, CIcon icon)
	{
		o.message.setText(o.getResourceString(key));
		o.message.setIcon(icon);
	}

	static void setRowOrderDefault(LayerDialog o, boolean isDefault)
	{ o.rowOrderDefault = isDefault; }

	static boolean isRowOrderDefault(LayerDialog o)
	{ return o.rowOrderDefault; }

	static void setEditingRow(LayerDialog o, int row)
	{ o.editingRow = row; }

	static void setEditRange(LayerDialog o, PAN_CtlRange range)
	{ o.editRange = range; }

	/** A colour palette is open. */
	static boolean isEditable(LayerDialog o)
	{ return o.editRange != null; }

	/** Closes the colour palette. */
	static void commitEdit(LayerDialog o)
	{
		if (o.colors != null)
			o.colors.dismiss();
		o.editRange = null;
	}

	/** Shows the layers' visibility, printability and colours on the page. */
	static void updateVisibility(LayerDialog o)
	{
		Layer[] layers = o.model.getLayers();
		Vector states = new Vector();
		for (int i = 0; i < layers.length; i++) {
			// Layers without a saved state are left out, so the bean never receives them. The
			// order follows the model's current rows, including any moves.
			PAN_LAYER l = o.find(layers[i].getName());
			if (l == null)
				continue;
			Color c = layers[i].getColour();
			// Each state is built from the saved layer, with visibility, printability and colour
			// then overwritten from the row.
			PAN_LAYER state = new PAN_LAYER(l);
			state.setState(layers[i].isVisible() ? 1 : 0);
			state.printable = layers[i].isPrintable();
			// Packs the colour the way the constructor unpacks it: Color(255,128,0) gives 255 |
			// 128<<8, which is 0x80FF.
			state.setColor(c.getRed() | c.getGreen() << 8 | c.getBlue() << 16);
			states.addElement(state);
		}
		// The bean's layer state is replaced by exactly these states.
		o.bean.setLayersState((PAN_LAYER[]) states.toArray(new PAN_LAYER[states.size()]));
	}

	/** Sets the header boxes and the check boxes from the layers (and the selected ones), and lays both tables out. */
	static void updateTable(LayerDialog o)
	{
		Layer[] layers = o.model.getLayers();
		int[] rows = o.layerTable.getSelectedRows();
		int[] columns = {o.model.getVisibilityColumn(), o.model.getPrintableColumn()};
		CCheckBox[] boxes = {o.visibleBox, o.printableBox};
		for (int k = 0; k < 2; k++) {
			int on = 0;
			for (int i = 0; i < layers.length; i++)
				on += Boolean.TRUE.equals(o.model.getValueAt(i, columns[k])) ? 1 : 0;
			((CTriStateCheckBox) o.headerBoxes[columns[k]]).setState(on == layers.length ? 1 : on == 0 ? 0 : 2);
			// A check box is selected only when some rows are selected and every one of them has
			// the column set.
			boolean all = rows != null && rows.length > 0;
			for (int i = 0; all && i < rows.length; i++)
				all = Boolean.TRUE.equals(o.model.getValueAt(rows[i], columns[k]));
			boxes[k].setSelected(all);
			// The visibility box is enabled whenever rows are selected. The printable box also
			// needs the model to allow editing of the first selected row's printable cell.
			boxes[k].setEnabled(rows != null && rows.length > 0 && (k == 0 || o.model.isCellEditable(rows[0], columns[1])));
		}
		o.layerTable.updateLayout();
		o.headerTable.updateLayout();
	}
}
