package com.melsanor.gui.swing;

import com.melsanor.gui.CColumnSortController;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTableTreeObject;
import com.melsanor.gui.tree.CTreeCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table whose rows are the visible nodes of a tree: a node's children follow it while its
 * expanded flag is set. Each node's user object (a CTableTreeObject) gives the cells of its row.
 * The first column is indented by depth and starts with an expander, which a click toggles,
 * and may hold an icon and a check box (see CTableTreeObject). A click on a column header sends
 * the action "Column" followed by the column index; the sort controller's column is marked.
 */
public class SwingTableTree extends SwingTable implements CTableTree {

	/**
	 * Width in pixels of one depth level and of the expander slot. It is also the smallest icon
	 * height.
	 */
	private static final int INDENT = 16;

	private final CMutableTreeNode m_root;
	/**
	 * Visible nodes in display order, so row i is element i. Only update rebuilds it.
	 */
	private final Vector m_rows = new Vector();
	private boolean m_rootVisible = true;
	private CTreeCellRenderer m_cellRenderer;
	private JTree m_rendererTree;
	private CColumnSortController m_sortController;
	private final TreeColumnRenderer m_treeRenderer = new TreeColumnRenderer();

	/** The visible nodes as rows. */
	private class Rows implements CTableModel {
		public int getRowCount() {
			return m_rows.size();
		}

		public int getColumnCount() {
			// Keeps at least one column, so the tree column exists before any titles are set.
			return Math.max(getTitleCount(), 1);
		}

		public String getColumnName(int column) {
			// A title that is not a String shows as an empty header name.
			return getTitle(column) instanceof String ? (String) getTitle(column) : "";
		}

		public Class getColumnClass(int column) {
			return Object.class;
		}

		public Object getValueAt(int row, int column) {
			Object object = getNodeAt(row).getUserObject();
			if (object instanceof CTableTreeObject)
				return ((CTableTreeObject) object).getValueAt(column);
			// A user object that is not a CTableTreeObject fills the first column and leaves the
			// others empty.
			return column == 0 ? object : null;
		}

		public void setValueAt(Object value, int row, int column) {
			Object object = getNodeAt(row).getUserObject();
			if (object instanceof CTableTreeObject)
				((CTableTreeObject) object).setValueAt(value, column);
		}

		/** The first column is changed by clicks on its check box only. */
		public boolean isCellEditable(int row, int column) {
			Object object = getNodeAt(row).getUserObject();
			// Column 0 never opens an editor; editCellAt handles clicks there.
			return column > 0 && object instanceof CTableTreeObject && ((CTableTreeObject) object).isCellEditable(column);
		}
	}

	public SwingTableTree(CMutableTreeNode root) {
		m_root = root;
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setModel(new Rows());
		update();
	}

	/**
	 * Builds the rows again from the nodes, keeping the selected nodes that are still visible
	 * selected without telling the listeners.
	 */
	public void update() {
		// The selection is captured as nodes, because row indexes shift when nodes are expanded,
		// collapsed or removed.
		CMutableTreeNode[] selected = selectedNodes(getSelectedRows());
		m_rows.removeAllElements();
		addRows(m_root, m_rootVisible);
		m_quiet = true;
		clearSelection();
		updateLayout();
		// A node that is no longer visible gets -1 from getRowForNode and is dropped from the
		// selection.
		for (int i = 0; i < selected.length; i++) {
			int row = getRowForNode(selected[i]);
			if (row >= 0)
				addRowSelectionInterval(row, row);
		}
		m_quiet = false;
	}

	/**
	 * A hidden root (show false) always lists its children, whatever its expanded flag. A shown
	 * node lists its children only while it is expanded.
	 */
	private void addRows(CMutableTreeNode node, boolean show) {
		if (show)
			m_rows.addElement(node);
		for (int i = 0; (node.isExpanded() || !show) && i < node.getChildCount(); i++)
			addRows(node.getChildNodeAt(i), true);
	}

	private CMutableTreeNode[] selectedNodes(int[] rows) {
		CMutableTreeNode[] nodes = new CMutableTreeNode[rows.length];
		for (int i = 0; i < rows.length; i++)
			nodes[i] = getNodeAt(rows[i]);
		return nodes;
	}

	/**
	 * Rebuilds the rows if the flag is set, else only repaints them.
	 */
	public void refresh(boolean rebuild) {
		if (rebuild)
			update();
		else
			repaint();
	}

	public void nodeChanged(CMutableTreeNode node) {
		int row = getRowForNode(node);
		if (row >= 0) {
			Rectangle rect = getCellRect(row, 0, true);
			repaint(0, rect.y, getWidth(), rect.height);
		}
	}

	/**
	 * Returns the node of the row, or null for a row that does not exist.
	 */
	public CMutableTreeNode getNodeAt(int row) {
		// Returning null lets selectedNodes take stale indexes, and remove skips those entries.
		return row >= 0 && row < m_rows.size() ? (CMutableTreeNode) m_rows.elementAt(row) : null;
	}

	public int getRowForNode(CMutableTreeNode node) {
		return m_rows.indexOf(node);
	}

	public void setSelectedRow(int row) {
		if (row >= 0 && row < getRowCount())
			setRowSelectionInterval(row, row);
		else
			clearSelection();
	}

	public void setColumnTitles(String[] titles) {
		setColumnTitles((Object[]) titles);
	}

	/**
	 * Removes the nodes of the rows from their parents.
	 */
	public void remove(int[] rows) {
		// All nodes are looked up before any removal. m_rows stays unchanged until update, so
		// every index still points at the row it named.
		CMutableTreeNode[] nodes = selectedNodes(rows);
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i] != null && nodes[i].getParentNode() != null)
				nodes[i].getParentNode().remove(nodes[i]);
		update();
	}

	public void setRootVisible(boolean visible) {
		m_rootVisible = visible;
		update();
	}

	public boolean isRootVisible() {
		return m_rootVisible;
	}

	public void collapseRow(int row) {
		// The row must exist, because getNodeAt returns null for any other index.
		getNodeAt(row).setExpanded(false);
		update();
	}

	public void expandRow(int row) {
		getNodeAt(row).setExpanded(true);
		update();
	}

	public void setCellRenderer(CTreeCellRenderer renderer) {
		m_cellRenderer = renderer;
		repaint();
	}

	public void setColumnSortController(CColumnSortController controller) {
		m_sortController = controller;
		getTableHeader().repaint();
	}

	protected int getSortOrder(int column) {
		// Gives 0 for every column except the controller's, and for all columns while no
		// controller is set.
		return m_sortController != null && column == m_sortController.getSortColumn() ? m_sortController.getSortOrder() : 0;
	}

	protected void headerClicked(int column) {
		fireAction("Column" + column, column);
	}

	private int depth(CMutableTreeNode node) {
		// Starting at -1 when the root is hidden puts its children at depth 0. For example, a
		// grandchild of a hidden root has depth 1.
		int depth = m_rootVisible ? 0 : -1;
		for (CMutableTreeNode parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
			depth++;
		return depth;
	}

	private static int checkWidth() {
		// Adds 2 pixels of gap after the check box icon.
		return UIManager.getIcon("CheckBox.icon").getIconWidth() + 2;
	}

	/** Splits a first-column value into icon, check mark and text, the text last. */
	private static Object[] parts(Object value) {
		// An array value is {icon, Boolean check, text}, or {icon, text}. Any other value is the
		// text alone.
		return value instanceof Object[] ? (Object[]) value : new Object[] { value };
	}

	private static Boolean checkOf(Object[] parts) {
		// A check mark exists only with three or more parts. A two-part array is icon and text.
		return parts.length > 2 && parts[1] instanceof Boolean ? (Boolean) parts[1] : null;
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		Object value = getValueAt(row, column);
		// Model column 0 keeps the tree renderer even after the columns are reordered.
		if (convertColumnIndexToModel(column) == 0)
			return m_treeRenderer;
		// The renderer is chosen by the value's own class, because getColumnClass always reports
		// Object.
		if (value != null && !(value instanceof Component))
			return getDefaultRenderer(value.getClass());
		return super.getCellRenderer(row, column);
	}

	public TableCellEditor getCellEditor(int row, int column) {
		Object value = getValueAt(row, column);
		return value != null ? getDefaultEditor(value.getClass()) : super.getCellEditor(row, column);
	}

	/**
	 * Greys the cells of disabled rows and makes the text of highlighted rows bold.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		Object object = getNodeAt(row).getUserObject();
		boolean highlighted = false;
		if (object instanceof CTableTreeObject) {
			// Can only switch the component off. A component the renderer already disabled stays
			// disabled.
			c.setEnabled(c.isEnabled() && ((CTableTreeObject) object).isRowEnabled());
			highlighted = ((CTableTreeObject) object).isRowHighlighted();
		}
		// The font is set on every call because the renderer component is reused from row to row.
		// Without this, bold would carry over into later rows.
		c.setFont(highlighted ? getFont().deriveFont(Font.BOLD) : getFont());
		return c;
	}

	/**
	 * A mouse press in the first column toggles the node's expander or check box, if it hit one.
	 */
	public boolean editCellAt(int row, int column, EventObject event) {
		if (convertColumnIndexToModel(column) != 0)
			return super.editCellAt(row, column, event);
		if (event instanceof MouseEvent) {
			CMutableTreeNode node = getNodeAt(row);
			// Gives x relative to the expander slot. For example, at depth 2 a click 40 px into
			// the cell gives 40 - 32 = 8, which falls inside the expander.
			int x = ((MouseEvent) event).getX() - getCellRect(row, column, false).x - depth(node) * INDENT;
			Boolean checked = checkOf(parts(getValueAt(row, column)));
			Object object = node.getUserObject();
			// The expander slot, then the check box, follow the same layout that paintIcon draws.
			if (x >= 0 && x < INDENT && node.getChildCount() > 0) {
				node.setExpanded(!node.isExpanded());
				update();
			} else if (checked != null && x >= INDENT && x < INDENT + checkWidth()
					&& ((CTableTreeObject) object).isCellEditable(0)) {
				setValueAt(Boolean.valueOf(!checked.booleanValue()), row, column);
			}
		}
		// Always false, so column 0 never opens an editor; the click has been handled here.
		return false;
	}

	/** Draws the first column: indent, expander, check box, icon and text. */
	private class TreeColumnRenderer extends DefaultTableCellRenderer implements Icon {
		private final JCheckBox m_check = new JCheckBox();
		private CMutableTreeNode m_node;
		private Icon m_icon;
		private Boolean m_checked;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
				int row, int column) {
			Object[] parts = parts(value);
			m_node = getNodeAt(row);
			m_icon = parts.length > 1 && parts[0] instanceof Icon ? (Icon) parts[0] : null;
			m_checked = checkOf(parts);
			Object text = parts[parts.length - 1];
			if (m_cellRenderer != null) {
				// Created once, only to pass to the tree cell renderer.
				if (m_rendererTree == null)
					m_rendererTree = new JTree();
				Component c = m_cellRenderer.getTreeCellRendererComponent(m_rendererTree, text, selected,
						m_node.isExpanded(), m_node.getChildCount() == 0, row, focus);
				if (c instanceof JComponent)
					((JComponent) c).setBorder(BorderFactory.createEmptyBorder(0, (depth(m_node) + 1) * INDENT, 0, 0));
				return c;
			}
			super.getTableCellRendererComponent(table, text, selected, focus, row, column);
			// The renderer acts as its own icon, so the indent, expander, check box and icon are
			// painted ahead of the text. It is also the disabled icon, so disabled rows keep the
			// same layout.
			setIcon(this);
			setDisabledIcon(this);
			return this;
		}

		public int getIconWidth() {
			// For example, depth 1 with a 13 px check icon and no icon gives 2*16 + 15 = 47.
			return (depth(m_node) + 1) * INDENT + (m_checked != null ? checkWidth() : 0)
					+ (m_icon != null ? m_icon.getIconWidth() + 2 : 0);
		}

		public int getIconHeight() {
			return Math.max(m_icon != null ? m_icon.getIconHeight() : 0, INDENT);
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			x += depth(m_node) * INDENT;
			Icon expander = m_node.getChildCount() == 0 ? null
					: UIManager.getIcon(m_node.isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
			if (expander != null)
				expander.paintIcon(c, g, x + (INDENT - expander.getIconWidth()) / 2,
						y + (getIconHeight() - expander.getIconHeight()) / 2);
			x += INDENT;
			if (m_checked != null) {
				Icon check = UIManager.getIcon("CheckBox.icon");
				// The check box icon reads its checked state from the component it is painted for,
				// so m_check carries that state.
				m_check.setSelected(m_checked.booleanValue());
				check.paintIcon(m_check, g, x, y + (getIconHeight() - check.getIconHeight()) / 2);
				x += checkWidth();
			}
			if (m_icon != null)
				m_icon.paintIcon(c, g, x, y + (getIconHeight() - m_icon.getIconHeight()) / 2);
		}
	}
}
