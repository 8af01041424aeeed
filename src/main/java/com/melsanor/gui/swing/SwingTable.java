package com.melsanor.gui.swing;

import com.melsanor.gui.CComponent;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.CTransferHandler;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.border.CBorder;
import com.melsanor.gui.event.CListActionEvent;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing table over a CTableModel. A column title is a text, a Boolean or an Object[] whose first
 * element is a Boolean (drawn as a check box), or a component such as a CTriStateCheckBox. Cell
 * values that are components are drawn as they are; a click on a CTriStateCheckBox cell sets the
 * next state as an Integer. Clicking the header of a sortable column sorts the rows, a second
 * click reverses them. Listeners get a CListActionEvent "Select" when the selection settles,
 * "Edit" when a cell was set and "DoubleClick".
 */
public class SwingTable extends JTable implements CTable {

	/**
	 * Indexed by the alignment given to setAlignment: 0 left, 1 centre, 2 right. Other values
	 * throw ArrayIndexOutOfBoundsException when a cell is drawn.
	 */
	private static final int[] SWING_ALIGNMENTS = { SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT };

	private CTableModel m_model;
	private final Adapter m_adapter = new Adapter();
	private Object[] m_titles;
	/**
	 * Preferred width per model column index, kept across structure changes.
	 */
	private final Hashtable m_widths = new Hashtable();
	/**
	 * Alignment index per exact column class; subclasses do not match.
	 */
	private final Hashtable m_alignments = new Hashtable();
	/**
	 * The alignment each shared renderer component had before its first change, so it can be put
	 * back.
	 */
	private final Hashtable m_defaultAlignments = new Hashtable();
	/**
	 * Row count last shown, which lets updateLayout tell added or removed rows from changed ones.
	 */
	private int m_shownRows;
	private boolean m_headerAutoCheck;
	private boolean m_deselectionEnabled;
	private boolean m_nonEditableCellEnabled = true;
	/**
	 * -1 while the rows are not sorted by any column.
	 */
	private int m_sortColumn = -1;
	private boolean m_ascending;
	/**
	 * null allows a drag from every column; an empty array allows none.
	 */
	private int[] m_dragColumns;
	/**
	 * Model column of the last mouse press, read when a drag starts.
	 */
	private int m_pressColumn = -1;
	/**
	 * The dragged and dropped rows are -1 outside a drag and drop.
	 */
	private int m_draggedRow = -1;
	private int m_droppedRow = -1;

	/** True while the selection changes without telling the action listeners. */
	protected boolean m_quiet;

	/** Draws component cell values as they are. */
	private final TableCellRenderer m_componentRenderer = new TableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
				int row, int column) {
			Component c = (Component) value;
			// The component's colours follow the selection; one component can stand in several
			// cells.
			c.setBackground(selected ? getSelectionBackground() : getBackground());
			c.setForeground(selected ? getSelectionForeground() : getForeground());
			// Made opaque so the background set above is painted.
			if (c instanceof JComponent)
				((JComponent) c).setOpaque(true);
			return c;
		}
	};

	/** Adapts the CTableModel to Swing; an edit is passed on and reported. */
	private class Adapter extends AbstractTableModel {
		public int getRowCount() {
			// Without a model the table has no rows and no columns.
			return m_model == null ? 0 : m_model.getRowCount();
		}

		public int getColumnCount() {
			return m_model == null ? 0 : m_model.getColumnCount();
		}

		public String getColumnName(int column) {
			return m_model.getColumnName(column);
		}

		public Class getColumnClass(int column) {
			return m_model.getColumnClass(column);
		}

		public Object getValueAt(int row, int column) {
			return m_model.getValueAt(row, column);
		}

		public boolean isCellEditable(int row, int column) {
			return m_model.isCellEditable(row, column);
		}

		public void setValueAt(Object value, int row, int column) {
			m_model.setValueAt(value, row, column);
			// The row repaints, the header checks are recomputed, then listeners get "Edit", so
			// they see the new header state.
			fireTableRowsUpdated(row, row);
			syncHeaderChecks();
			fireAction("Edit", column);
		}
	}

	public SwingTable() {
		// The adapter stays the Swing model; a new CTableModel is set through
		// setModel(CTableModel) instead.
		setModel(m_adapter);
		// The look and feel's header renderer is wrapped, so plain titles keep their look.
		getTableHeader().setDefaultRenderer(new HeaderRenderer(getTableHeader().getDefaultRenderer()));
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events during a mouse drag are skipped, so listeners get one "Select"
				// per settled change. The column is the lead selected model column, or -1.
				if (!e.getValueIsAdjusting() && !m_quiet)
					fireAction("Select", modelColumn(getColumnModel().getSelectionModel().getLeadSelectionIndex()));
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The press column decides in getSourceActions whether a drag may start.
				m_pressColumn = getColumnIndexAtPosition(e.getPoint());
			}

			public void mouseClicked(MouseEvent e) {
				// Left double clicks only; the column is a model index, -1 outside the columns.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					fireAction("DoubleClick", getColumnIndexAtPosition(e.getPoint()));
			}
		});
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = getColumnIndexAtPosition(e.getPoint());
				// Popup trigger clicks are left to other header listeners.
				if (column >= 0 && SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger())
					headerClicked(column);
			}
		});
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void add(CComponent comp) {
		add((Component) comp);
	}

	public void add(CComponent comp, Object constraints) {
		add((Component) comp, constraints);
	}

	public void remove(CComponent comp) {
		remove((Component) comp);
	}

	public void setModel(CTableModel model) {
		m_model = model;
		// Swing builds the columns anew on a structure change, so applyColumns must run after it
		// to put back titles and widths.
		m_adapter.fireTableStructureChanged();
		m_shownRows = m_adapter.getRowCount();
		applyColumns();
	}

	public CTableModel getTableModel() {
		return m_model;
	}

	/**
	 * Shows the model's current rows and columns; the selection stays while the row count does.
	 */
	public void updateLayout() {
		int rows = m_adapter.getRowCount();
		// A new column count needs new columns. A new row count needs a full data change, which
		// clears the selection. Otherwise the rows are only repainted and the selection stays.
		if (getColumnCount() != m_adapter.getColumnCount()) {
			m_adapter.fireTableStructureChanged();
			applyColumns();
		} else if (rows != m_shownRows) {
			m_adapter.fireTableDataChanged();
		} else if (rows > 0) {
			m_adapter.fireTableRowsUpdated(0, rows - 1);
		}
		m_shownRows = rows;
		syncHeaderChecks();
	}

	public void setColumnTitles(Object[] titles) {
		m_titles = titles;
		updateLayout();
		// updateLayout applies the columns only when their count changed, so the new titles are
		// applied here.
		applyColumns();
	}

	/**
	 * Returns the title of a model column, or null if none was set.
	 */
	protected Object getTitle(int column) {
		// Titles are indexed by model column; columns past the array keep the model's names.
		return m_titles != null && column < m_titles.length ? m_titles[column] : null;
	}

	protected int getTitleCount() {
		return m_titles == null ? 0 : m_titles.length;
	}

	public void setPreferredColumnWidth(int column, int width) {
		m_widths.put(new Integer(column), new Integer(width));
		applyColumns();
	}

	/** Puts the titles and preferred widths on the columns, which Swing makes anew with the structure. */
	private void applyColumns() {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			// Keyed by model index, so titles and widths stay with a column after it is dragged
			// elsewhere.
			Integer model = new Integer(column.getModelIndex());
			if (getTitle(column.getModelIndex()) != null)
				column.setHeaderValue(getTitle(column.getModelIndex()));
			if (m_widths.get(model) != null)
				column.setPreferredWidth(((Integer) m_widths.get(model)).intValue());
		}
		getTableHeader().repaint();
	}

	public void setAutoResizeMode(int mode) {
		// Any mode other than these two CTable constants turns automatic resizing off.
		super.setAutoResizeMode(mode == CTable.AUTO_RESIZE_ALL_COLUMNS ? JTable.AUTO_RESIZE_ALL_COLUMNS
				: mode == CTable.AUTO_RESIZE_LAST_COLUMN ? JTable.AUTO_RESIZE_LAST_COLUMN : JTable.AUTO_RESIZE_OFF);
	}

	public int getAutoResizeMode() {
		int mode = super.getAutoResizeMode();
		// Swing modes with no CTable counterpart read back as AUTO_RESIZE_LAST_COLUMN.
		return mode == JTable.AUTO_RESIZE_ALL_COLUMNS ? CTable.AUTO_RESIZE_ALL_COLUMNS
				: mode == JTable.AUTO_RESIZE_OFF ? CTable.AUTO_RESIZE_OFF : CTable.AUTO_RESIZE_LAST_COLUMN;
	}

	public void setSelectedRows(int[] rows) {
		// While the selection is adjusting the listener is silent, so the whole change gives one
		// "Select". Rows outside the table are skipped.
		setValueIsAdjusting(true);
		clearSelection();
		for (int i = 0; i < rows.length; i++)
			if (rows[i] >= 0 && rows[i] < getRowCount())
				addRowSelectionInterval(rows[i], rows[i]);
		setValueIsAdjusting(false);
	}

	/**
	 * Adds the row to the selection and scrolls it into view.
	 */
	public void select(int row) {
		// Other selected rows stay selected. A row outside the table throws
		// IllegalArgumentException.
		addRowSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void setValueIsAdjusting(boolean adjusting) {
		getSelectionModel().setValueIsAdjusting(adjusting);
	}

	/**
	 * Returns the model column at the point, or -1.
	 */
	public int getColumnIndexAtPosition(Point point) {
		return modelColumn(columnAtPoint(point));
	}

	public int getRowIndexAtPosition(Point point) {
		return rowAtPoint(point);
	}

	private int modelColumn(int viewColumn) {
		// View columns are turned into model columns, so callers get stable indexes after columns
		// are reordered.
		return viewColumn < 0 || viewColumn >= getColumnCount() ? -1 : convertColumnIndexToModel(viewColumn);
	}

	public void addTableHeaderMouseListener(MouseListener listener) {
		getTableHeader().addMouseListener(listener);
	}

	public void addActionListener(ActionListener listener) {
		// Kept in JComponent's listener list, typed by ActionListener.class.
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	protected void fireAction(String command, int column) {
		CListActionEvent event = new CListActionEvent(this, command, column);
		// getListeners returns a new array, so a listener may remove itself while the event is
		// delivered.
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].actionPerformed(event);
	}

	/**
	 * With deselection enabled a plain click on the only selected row clears the selection.
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// Only a plain click on the one selected row clears it; clicks with toggle or extend
		// modifiers keep the normal behaviour.
		if (m_deselectionEnabled && !toggle && !extend && getSelectedRowCount() == 1 && isRowSelected(row))
			clearSelection();
		else
			super.changeSelection(row, column, toggle, extend);
	}

	public void setDeselectionEnabled(boolean enabled) {
		m_deselectionEnabled = enabled;
	}

	public boolean isDeselectionEnabled() {
		return m_deselectionEnabled;
	}

	/**
	 * Header checks toggle their column, if automatic; other columns sort, if the model can.
	 */
	protected void headerClicked(int column) {
		Object title = getTitle(column);
		// State 1 (all checked) goes to 0; states 0 and 2 (partly checked) go to 1. Check titles
		// never sort, even without automatic checking.
		if (m_headerAutoCheck && title instanceof CTriStateCheckBox)
			checkColumn(column, ((CTriStateCheckBox) title).getState() == 1 ? 0 : 1);
		else if (!isCheckTitle(title) && m_model instanceof CSortableTableModel
				&& ((CSortableTableModel) m_model).sortable(column))
			sort(column);
	}

	private static boolean isCheckTitle(Object title) {
		return title instanceof Boolean || title instanceof Object[] || title instanceof Component;
	}

	/** Sets every cell of the column: a Boolean, or an Integer state where the cells are tri-state boxes. */
	private void checkColumn(int column, int state) {
		// The model is written directly, not through the adapter, so the column gives one "Edit"
		// instead of one per row.
		for (int row = 0; row < m_model.getRowCount(); row++)
			m_model.setValueAt(m_model.getValueAt(row, column) instanceof CTriStateCheckBox ? (Object) new Integer(state)
					: Boolean.valueOf(state == 1), row, column);
		updateLayout();
		fireAction("Edit", column);
	}

	public void setHeaderAutoCheck(boolean autoCheck) {
		m_headerAutoCheck = autoCheck;
	}

	/** Sets each automatic tri-state header to 1, 0 or 2 as its cells are all, none or partly checked. */
	private void syncHeaderChecks() {
		// Nothing is computed unless automatic checking is on, but the header is still repainted.
		for (int column = 0; m_headerAutoCheck && column < m_adapter.getColumnCount(); column++) {
			if (!(getTitle(column) instanceof CTriStateCheckBox))
				continue;
			boolean on = false;
			boolean off = false;
			for (int row = 0; row < m_model.getRowCount(); row++) {
				Object value = m_model.getValueAt(row, column);
				// Cells that are no tri-state boxes count as 1 for Boolean.TRUE, else 0.
				int state = value instanceof CTriStateCheckBox ? ((CTriStateCheckBox) value).getState()
						: Boolean.TRUE.equals(value) ? 1 : 0;
				// Example: cells 1 and 0 set both flags and give 2; all 1 gives 1; all 0 or no
				// rows give 0.
				on |= state != 0;
				off |= state != 1;
			}
			((CTriStateCheckBox) getTitle(column)).setState(on && off ? 2 : on ? 1 : 0);
		}
		getTableHeader().repaint();
	}

	/** Sorts the rows by the column with the model's comparison, ascending then descending. */
	private void sort(int column) {
		CSortableTableModel model = (CSortableTableModel) m_model;
		// Another column starts ascending; the same column again flips the direction.
		m_ascending = column != m_sortColumn || !m_ascending;
		m_sortColumn = column;
		int n = model.getRowCount();
		Object[] values = new Object[n];
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			// The values are read once in the current row order; order[k] ends as the row, by that
			// order, that goes to position k.
			values[i] = model.getComparableValueAt(i, column);
			order[i] = i;
		}
		// The merge sort is stable, so rows that compare equal keep their current order.
		mergeSort(model, values, order, new int[n], 0, n);
		// Descending is the ascending order reversed, so equal rows then appear in reverse.
		for (int i = 0; !m_ascending && i < n / 2; i++) {
			int t = order[i];
			order[i] = order[n - 1 - i];
			order[n - 1 - i] = t;
		}
		model.setOrder(order);
		// A full data change also clears the selection.
		m_adapter.fireTableDataChanged();
	}

	private static void mergeSort(CSortableTableModel model, Object[] values, int[] order, int[] tmp, int lo, int hi) {
		if (hi - lo < 2)
			return;
		// The unsigned shift keeps mid right even when lo + hi overflows an int.
		int mid = (lo + hi) >>> 1;
		mergeSort(model, values, order, tmp, lo, mid);
		mergeSort(model, values, order, tmp, mid, hi);
		for (int i = lo, j = mid, k = lo; k < hi; k++)
			tmp[k] = j >= hi || i < mid && model.compare(values[order[i]], values[order[j]]) ? order[i++] : order[j++];
		// tmp is shared scratch space; only the range lo to hi is used.
		System.arraycopy(tmp, lo, order, lo, hi - lo);
	}

	/**
	 * The next header click on any column sorts ascending again.
	 */
	public void resetSortingOrder() {
		// The repaint removes the arrow, since getSortOrder then gives 0 for every column; the
		// rows keep their order.
		m_sortColumn = -1;
		getTableHeader().repaint();
	}

	public void setAlignment(Class valueClass, int alignment) {
		m_alignments.put(valueClass, new Integer(alignment));
		repaint();
	}

	public void setNonEditableCellEnabled(boolean enabled) {
		m_nonEditableCellEnabled = enabled;
	}

	public boolean isNonEditableCellEnabled() {
		return m_nonEditableCellEnabled;
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		// Component values use the component renderer whatever the column class.
		if (getValueAt(row, column) instanceof Component)
			return m_componentRenderer;
		return super.getCellRenderer(row, column);
	}

	/**
	 * Applies the alignment set for the column's class (restoring the renderer's own alignment in
	 * other columns) and greys non-editable cells when they are not to look enabled.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		// Component cells keep their own alignment. Renderer components are shared between
		// columns, so each one's own alignment is recorded the first time it is seen.
		if (renderer != m_componentRenderer && (c instanceof JLabel || c instanceof AbstractButton)) {
			Integer alignment = (Integer) m_alignments.get(getColumnClass(column));
			if (m_defaultAlignments.get(c) == null)
				m_defaultAlignments.put(c, new Integer(getHorizontalAlignment(c)));
			setHorizontalAlignment(c, alignment != null ? SWING_ALIGNMENTS[alignment.intValue()]
					: ((Integer) m_defaultAlignments.get(c)).intValue());
		}
		// A disabled table greys every cell; otherwise non-editable cells are greyed only after
		// setNonEditableCellEnabled(false).
		c.setEnabled(isEnabled() && (m_nonEditableCellEnabled || isCellEditable(row, column)));
		return c;
	}

	private static int getHorizontalAlignment(Component c) {
		return c instanceof JLabel ? ((JLabel) c).getHorizontalAlignment() : ((AbstractButton) c).getHorizontalAlignment();
	}

	private static void setHorizontalAlignment(Component c, int alignment) {
		if (c instanceof JLabel)
			((JLabel) c).setHorizontalAlignment(alignment);
		else
			((AbstractButton) c).setHorizontalAlignment(alignment);
	}

	/**
	 * A mouse press on an editable CTriStateCheckBox cell sets its next state; such cells are not
	 * edited otherwise.
	 */
	public boolean editCellAt(int row, int column, EventObject event) {
		Object value = getValueAt(row, column);
		if (!(value instanceof CTriStateCheckBox))
			return super.editCellAt(row, column, event);
		// Only mouse presses set a state; keyboard and programmatic edits do nothing.
		if (event instanceof MouseEvent && isCellEditable(row, column))
			setValueAt(new Integer(((SwingTriStateCheckBox) value).nextState()), row, column);
		// False: such a cell never gets an editor.
		return false;
	}

	/**
	 * Returns true once the cell is not being edited any more.
	 */
	public boolean stopCellEditing(int row, int column) {
		if (isEditing() && getEditingRow() == row && getEditingColumn() == column)
			return getCellEditor().stopCellEditing();
		return true;
	}

	public void setColumnReorderingAllowed(boolean allowed) {
		getTableHeader().setReorderingAllowed(allowed);
	}

	public void setDragEnabledColumns(int[] columns) {
		m_dragColumns = columns;
	}

	public int[] getDragEnabledColumns() {
		return m_dragColumns;
	}

	private boolean isDragColumn(int column) {
		for (int i = 0; m_dragColumns != null && i < m_dragColumns.length; i++)
			if (m_dragColumns[i] == column)
				return true;
		return m_dragColumns == null;
	}

	public int getDraggedRow() {
		return m_draggedRow;
	}

	public int getDroppedRow() {
		return m_droppedRow;
	}

	/**
	 * Lets rows be dragged (from the drag-enabled columns) and dropped onto rows of this table.
	 */
	public void setTransferHandler(final CTransferHandler handler) {
		// Drops land on a row, not between rows.
		setDropMode(DropMode.ON);
		setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				// The column of the press that began the drag decides whether it may start.
				return isDragColumn(m_pressColumn) ? handler.getSourceActions(SwingTable.this) : NONE;
			}

			protected Transferable createTransferable(JComponent c) {
				// The lead selected row is taken as the dragged row.
				m_draggedRow = getSelectionModel().getLeadSelectionIndex();
				return handler.createTransferable(SwingTable.this);
			}

			public boolean canImport(TransferSupport support) {
				return handler.canImport(SwingTable.this, support.getDataFlavors());
			}

			public boolean importData(TransferSupport support) {
				// A paste that is no drop leaves the dropped row at -1.
				m_droppedRow = support.isDrop() ? ((JTable.DropLocation) support.getDropLocation()).getRow() : -1;
				return handler.importData(SwingTable.this, support.getTransferable());
			}

			protected void exportDone(JComponent c, Transferable data, int action) {
				handler.exportDone(SwingTable.this, data, action);
				// Both rows are reset after the export, so they hold only during the transfer
				// callbacks.
				m_draggedRow = -1;
				m_droppedRow = -1;
			}
		});
	}

	/**
	 * Empties the table and drops its listeners.
	 */
	public void destroy() {
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		// A copy of the listener array is walked, so removing them while walking is allowed.
		for (int i = 0; i < listeners.length; i++)
			removeActionListener(listeners[i]);
		m_titles = null;
		// The cast picks this class's overload; a null model leaves no rows and no columns.
		setModel((CTableModel) null);
	}

	/** Draws the titles: check boxes for Boolean and Object[] titles, components as they are. */
	private class HeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer m_default;
		/**
		 * One check box serves every Boolean and Object[] title and is set up anew on each call.
		 */
		private final JCheckBox m_check = new JCheckBox();

		HeaderRenderer(TableCellRenderer defaultRenderer) {
			m_default = defaultRenderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
				int row, int column) {
			AbstractButton button = null;
			if (value instanceof Boolean || value instanceof Object[]) {
				// Element 0 of an Object[] title is the checked state; element 1, if present, is
				// the text.
				Object[] title = value instanceof Object[] ? (Object[]) value : new Object[] { value };
				m_check.setSelected(Boolean.TRUE.equals(title[0]));
				m_check.setText(title.length > 1 ? String.valueOf(title[1]) : "");
				button = m_check;
			} else if (value instanceof AbstractButton) {
				button = (AbstractButton) value;
			} else if (value instanceof Component) {
				// Other components are drawn as they are, without the header border.
				return (Component) value;
			}
			if (button == null)
				return decorate(m_default.getTableCellRendererComponent(table, value, selected, focus, row, column), column);
			button.setHorizontalAlignment(SwingConstants.CENTER);
			// The header border makes the check look like the other header cells.
			button.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			button.setBorderPainted(true);
			button.setBackground(getTableHeader().getBackground());
			return button;
		}
	}

	/** Marks the title of the column the rows are sorted by with an arrow. */
	private Component decorate(Component title, int viewColumn) {
		if (title instanceof JLabel) {
			// The header renderer gets view columns; the sort state is kept by model column.
			int order = getSortOrder(modelColumn(viewColumn));
			((JLabel) title).setIcon(order == 0 ? null
					: UIManager.getIcon(order == 1 ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
		}
		return title;
	}

	/**
	 * Returns 1 if the rows are sorted ascending by the model column, 2 if descending, else 0.
	 */
	protected int getSortOrder(int column) {
		// Example: after two clicks on model column 2, column 2 gives 2 and every other column 0.
		return column != m_sortColumn ? 0 : m_ascending ? 1 : 2;
	}
}
