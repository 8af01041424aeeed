package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.EDADesignInfo;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.impl.NetEntry;
import com.melsanor.jvue2d.impl.RefDesEntry;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The design info of a cross-probe document: the reference designators and nets of its designs
 * and their pages. Choosing one goes to its page and selects it on the drawing.
 */
public class SelectionDialog extends VueBasicDialog implements CTableModel
{
	private VueBean bean;
	private final CTable table = GUIFactory.createTable();
	private Vector items = new Vector();
	/** The items chosen when the list was last read again. */
	private Vector kept = new Vector();

	public SelectionDialog(VueFrame frame)
	{
		super(frame, "ECAD_DESIGN_INFO", new String[] {"ECAD_CLOSE"}, null, true);
		setModal(false);
		table.setSelectionMode(0);
		table.addActionListener(this);
	}

	protected void buildContent()
	{
		super.buildContent();
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setPreferredSize(new Dimension(300, 250));
		pane.setViewportView((Component) table);
		setContent(pane);
	}

	/** Lists the design info of the bean and shows the dialog. */
	public void showDesignInfo(VueBean bean)
	{
		this.bean = bean;
		// The chosen items must be read before resetItems replaces items, because getSelectedItems
		// looks rows up in the current list.
		resetSelectionState(this);
		resetItems(this);
		show();
	}

	/** Selects the chosen item again once the bean shows another page. */
	public void refreshSelection()
	{
		// Nothing happens without a bean or while hidden. The selection itself runs in a job.
		if (bean != null && isVisible())
			bean.getRootJobGroup().add(new RefreshSelectionJob(this, "RefreshSelection", bean));
	}

	public void dialogAction(ActionEvent e)
	{
		// Only the first chosen row is acted on.
		Vector chosen = getSelectedItems(this);
		if (e.getSource() == table && chosen.size() > 0)
			bean.getRootJobGroup().add(new SelectItemJob(this, "SelectItem", (SelectionItem) chosen.elementAt(0)));
	}

	protected void buttonPressed(int id)
	{
		close();
	}

	public int getRowCount()
	{ return items.size(); }

	public int getColumnCount()
	{ return 3; }

	public String getColumnName(int col)
	{ return getResourceString(new String[] {"ECAD_TYPE", "NAME", "ECAD_PAGE"}[col]); }

	public Class getColumnClass(int col)
	{ return String.class; }

	public Object getValueAt(int row, int col)
	{
		SelectionItem item = (SelectionItem) items.elementAt(row);
		// Column 0 shows the label addItems builds, with the count, e.g. "Net (12)".
		return (col == 0) ? item.getTypeInfo().getLabel() : (col == 1) ? item.getName() : String.valueOf(item.getPage());
	}

	public void setValueAt(Object value, int row, int col)
	{}

	public boolean isCellEditable(int row, int col)
	{ return false; }

	/** The type the dialog files the entity under. */
	static String typeOf(SelectionDialog o, Vue2DEntity e)
	{ return e.getType(); }

	static void selectItem(SelectionDialog o, SelectionItem item)
	{
		updateItemSelection(o, item, true);
	}

	/** Keeps the items chosen, to choose them again once the list is read again. */
	static void resetSelectionState(SelectionDialog o)
	{
		o.kept = getSelectedItems(o);
	}

	/** Reads the list again from the bean's design info, choosing the kept items again. */
	static void resetItems(SelectionDialog o)
	{
		Vector list = new Vector();
		EDADesignInfo info = o.bean.getEDADesignInfo();
		for (Enumeration d = info.getDesigns(); d.hasMoreElements();) {
			EDADesignInfo.Design design = (EDADesignInfo.Design) d.nextElement();
			Vector parts = new Vector();
			for (Enumeration e = design.getRefDeses(); e.hasMoreElements();)
				parts.addElement(e.nextElement());
			Vector nets = new Vector();
			for (Enumeration e = design.getNets(); e.hasMoreElements();)
				nets.addElement(e.nextElement());
			String[] names = new String[parts.size()];
			String[] pages = new String[parts.size()];
			for (int i = 0; i < names.length; i++) {
				RefDesEntry part = (RefDesEntry) parts.elementAt(i);
				Enumeration gates = part.getGates();
				names[i] = part.getName();
				// A part's page is the page of its first gate. With no gates it is the design's
				// PCB page.
				pages[i] = String.valueOf(gates.hasMoreElements() ? ((EDADesignInfo.Gate) gates.nextElement()).getPage() : design.getPCBPage());
			}
			// Within each design, reference designators come before nets.
			addItems(o, list, new EntityTypeInfo(o, "Component Instance", names.length, names, pages));
			names = new String[nets.size()];
			pages = new String[nets.size()];
			for (int i = 0; i < names.length; i++) {
				NetEntry net = (NetEntry) nets.elementAt(i);
				names[i] = net.getName();
				// A net's page is its first page, or the design's PCB page when it has none.
				pages[i] = String.valueOf(net.getPages().length > 0 ? net.getPages()[0] : design.getPCBPage());
			}
			addItems(o, list, new EntityTypeInfo(o, "Net", names.length, names, pages));
		}
		// The list is replaced whole, and setting the model again makes the table read the new
		// rows.
		o.items = list;
		o.table.setModel(o);
		for (int i = 0; i < list.size(); i++) {
			SelectionItem item = (SelectionItem) list.elementAt(i);
			// Kept items are matched by name and type name, since the new list holds new
			// SelectionItem objects.
			for (int k = 0; k < o.kept.size(); k++) {
				SelectionItem old = (SelectionItem) o.kept.elementAt(k);
				if (old.getName().equals(item.getName()) && old.getTypeInfo().getName().equals(item.getTypeInfo().getName()))
					o.table.select(i);
			}
		}
		o.table.updateLayout();
	}

	private static void addItems(SelectionDialog o, Vector list, EntityTypeInfo info)
	{
		info.setLabel(info.getName() + " (" + info.getCount() + ")");
		for (int i = 0; i < info.getCount(); i++)
			list.addElement(new SelectionItem(info, info.getNames()[i], Integer.parseInt(info.getValues()[i])));
	}

	static Vector getSelectedItems(SelectionDialog o)
	{
		Vector chosen = new Vector();
		int[] rows = o.table.getSelectedRows();
		// A null from getSelectedRows gives an empty result.
		for (int i = 0; rows != null && i < rows.length; i++)
			chosen.addElement(o.items.elementAt(rows[i]));
		return chosen;
	}

	/**
	 * Selects the item's entity on the drawing; with changePage, an item on another page goes
	 * to that page first and is selected once it shows.
	 */
	static void updateItemSelection(SelectionDialog o, SelectionItem item, boolean changePage)
	{
		// With a page of 0 or less, or the page already shown, the item is selected in place. The
		// refresh job is queued after the page change so the selection waits for the new page.
		if (changePage && item.getPage() > 0 && item.getPage() != o.bean.getPage()) {
			o.bean.getRootJobGroup().add(new SetPageJob(o, "SetPage", o.bean, item.getPage()));
			o.bean.getRootJobGroup().add(new RefreshSelectionJob(o, "RefreshSelection", o.bean));
			return;
		}
		String type = item.getTypeInfo().getName();
		Vector found = new Vector();
		// Entities are collected by type, then filtered by name. Every entity with that name is
		// selected, and with none the array is empty.
		o.bean.getController().get2DController().enumEntities(new EntityCollector(o, type, type, found));
		Vector named = new Vector();
		for (int i = 0; i < found.size(); i++) {
			if (((Vue2DEntity) found.elementAt(i)).getName().equals(item.getName()))
				named.addElement(found.elementAt(i));
		}
		Vue2DEntity[] entities = new Vue2DEntity[named.size()];
		named.copyInto(entities);
		selectBean(o, o.bean, entities, "local_select");
	}

	/** Selects and highlights the entities in the bean (null clears both). */
	static void selectBean(SelectionDialog o, VueBean bean, Vue2DEntity[] entities, String tag)
	{
		Vue2DController con = bean.getController().get2DController();
		con.getSelector().set(entities, tag);
		con.getHighlight().set(entities);
	}
}
