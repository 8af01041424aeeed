package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.DRCRequest;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.TaskResults;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.impl.EcadModel;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.EventObject;
import java.util.Vector;

/**
 * The design rule check of an ECAD page: the board's rules ("Design Rule" entities) with their
 * limits, to check or not and edit; Run lists the violations, and choosing one selects its
 * entities on the drawing. The check state is 0 (rules changed since the last run), 1 (running)
 * or 2 (done).
 */
public class EntityCheckDialog extends VueBasicDialog implements TaskProgressListener, CListSelectionListener
{
	private static final String[] BUTTON_KEYS = {"ECAD_RUN", "ECAD_CLOSE", "HELP"};

	private final VueBean bean;
	private final CTable table = GUIFactory.createTable();
	private final CList list = GUIFactory.createList();
	private final Vector violations = new Vector();
	private SortableItemTableModel model;
	/** The page model the rules were read from. */
	private EcadModel rulesModel;
	private int state;

	public EntityCheckDialog(VueFrame frame)
	{
		super(frame, "ECAD_DESIGN_RULE_CHECK", BUTTON_KEYS, null, false);
		bean = frame.getActiveVueBean();
		setModal(false);
		list.addListSelectionListener(this);
	}

	protected void buildContent()
	{
		super.buildContent();
		CPanel panel = GUIFactory.createPanel(new StackLayout(1, 5, 0, 0));
		CScrollPane rules = GUIFactory.createScrollPane();
		rules.setPreferredSize(new Dimension(320, 100));
		rules.setViewportView((Component) table);
		panel.add((Component) rules);
		CScrollPane found = GUIFactory.createScrollPane(list);
		found.setPreferredSize(new Dimension(320, 150));
		panel.add((Component) found);
		setContent(panel);
		refresh(this);
	}

	/** Shows the dialog, reading the rules again when the page's entities were. */
	public void show()
	{
		// The model is null until buildContent has run. The check is queued, so the rules are read
		// again after this call rather than during it.
		if (model != null)
			GUIFactory.createUtilities().invokeLater(new RefreshIfNeeded(this));
		super.show();
	}

	protected void buttonPressed(int id)
	{
		switch (id) {
		case 0:
			run();
			break;
		case 2:
			getFrame().showHelp();
			break;
		default:
			// Close and any other button queue the SimplifyModel job, then close the dialog.
			bean.getRootJobGroup().add(new SimplifyModelJob(this, "SimplifyModel"));
			close();
		}
	}

	/** Checks the checked rules with their limits in a job; the results come to onResultsUpdate. */
	private void run()
	{
		Vector rules = new Vector();
		Vector limits = new Vector();
		// Rules and limits are added together, so the request pairs them by index. Unchecked rows
		// are left out.
		for (int i = 0; i < model.getRowCount(); i++) {
			SortableRow row = model.getItem(i);
			if (row.isChecked()) {
				rules.addElement(row.getName());
				limits.addElement(row.getValue());
			}
		}
		// The earlier run's violations are dropped first; otherwise the new results would be
		// appended to them. State 1 then disables Run.
		resetState(this);
		setState(this, 1);
		bean.getRootJobGroup().add(new RunDesignRuleCheckJob(this, "DesignRuleCheck",
				new DRCRequest((String[]) rules.toArray(new String[rules.size()]), limits.toArray()), this));
	}

	/** Adds the violations found ({rule, text, entities}); null ends the check. */
	public Object onResultsUpdate(TaskResults results)
	{
		if (results == null) {
			setState(this, 2);
			return null;
		}
		// Results come in batches. Each batch is appended, and the whole list is rebuilt as "rule:
		// text" from every violation so far.
		Object[] found = results.getResults();
		for (int i = 0; i < found.length; i++)
			violations.addElement(found[i]);
		Vector lines = new Vector();
		for (int i = 0; i < violations.size(); i++) {
			Object[] v = (Object[]) violations.elementAt(i);
			lines.addElement(v[0] + ": " + v[1]);
		}
		list.setListData(lines);
		return null;
	}

	/** Selects and highlights the entities of the violation chosen. */
	public void valueChanged(EventObject e)
	{
		int index = list.getSelectedIndex();
		// The index is -1 when the selection is cleared. Nothing is done then.
		if (index < 0 || index >= violations.size())
			return;
		Vue2DEntity[] entities = (Vue2DEntity[]) ((Object[]) violations.elementAt(index))[2];
		Vue2DController con = bean.getController().get2DController();
		con.getSelector().set(entities, "local_select");
		con.getHighlight().set(entities);
		// One entity with an extent (min.x <= max.x) is enough to leave without an error. The
		// error is queued rather than shown inside the selection event.
		for (int i = 0; i < entities.length; i++) {
			PAN_CtlRange range = entities[i].getExtents();
			if (range != null && range.min.x <= range.max.x)
				return;
		}
		GUIFactory.createUtilities().invokeLater(new ShowInvisibleError(this));
	}

	void showError(String key)
	{
		GUIFactory.createOptionPane().showMessageDialog(this, getResourceString(key), getTitle(), 0);
	}

	static Vue2DController getModel(EntityCheckDialog o)
	{ return o.bean.getController().get2DController(); }

	static VueBean getBean(EntityCheckDialog o)
	{ return o.bean; }

	/** True when the page's entities were read again since the rules were. */
	static boolean needsRefresh(EntityCheckDialog o)
	{ return getModel(o).getEcadModel() != o.rulesModel; }

	/** Reads the rules of the page again: "Design Rule" entities, their Limit, whole numbers when Integer. */
	static void refresh(EntityCheckDialog o)
	{
		o.rulesModel = getModel(o).getEcadModel();
		Vector rules = o.rulesModel.getEntities("Design Rule");
		SortableRow[] rows = new SortableRow[rules.size()];
		for (int i = 0; i < rows.length; i++) {
			Vue2DEntity rule = (Vue2DEntity) rules.elementAt(i);
			Number limit = (Number) rule.getAttribute("Limit");
			// A missing Integer attribute counts as false. intValue drops the fraction, so a limit
			// of 2.7 shows as 2.
			boolean whole = Boolean.TRUE.equals(rule.getAttribute("Integer"));
			rows[i] = new SortableRow(rule.getName(), whole ? (Object) new Integer(limit.intValue()) : limit, whole ? 0 : 1);
		}
		// The first column has no title.
		o.model = new SortableItemTableModel(o, new String[] {"", o.getResourceString("ECAD_RULE"), o.getResourceString("ECAD_LIMIT")}, rows);
		o.table.setModel(o.model);
		o.table.updateLayout();
		// Reading the rules again drops the violations and sets state 0, so Run is offered.
		resetState(o);
		setState(o, 0);
	}

	/** Whether the text is a whole number not below min. */
	static boolean isValidInteger(EntityCheckDialog o, String text, int min)
	{
		try {
			// Surrounding spaces are ignored and min itself passes. Text out of int range throws
			// and gives false.
			return Integer.parseInt(text.trim()) >= min;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The positive number of the text, or null. */
	static Double parseDouble(EntityCheckDialog o, String text)
	{
		try {
			double d = Double.parseDouble(text.trim());
			// Zero and negative numbers give null. NaN fails d > 0 as well.
			return d > 0 ? new Double(d) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static CTable getLayoutHelper(EntityCheckDialog o)
	{ return o.table; }

	/** Valid false: a limit typed in was refused, which the user is told. */
	static void setError(EntityCheckDialog o, boolean valid)
	{
		if (!valid)
			o.showError("ECAD_INVALID_LIMIT");
	}

	static int getState(EntityCheckDialog o)
	{ return o.state; }

	/** Run is offered unless a check runs. */
	static void setState(EntityCheckDialog o, int state)
	{
		o.state = state;
		// Button 0 is Run.
		o.getButtons()[0].setEnabled(state != 1);
	}

	/** Forgets the violations found. */
	static void resetState(EntityCheckDialog o)
	{
		o.violations.removeAllElements();
		o.list.setListData(new Vector());
	}

	/** Rules are not sorted while a check runs. */
	static boolean isSortLocked(EntityCheckDialog o)
	{ return o.state == 1; }

	/** The rows were sorted: the chosen row is another one now, so none stays chosen. */
	static void setSortState(EntityCheckDialog o, int sortState)
	{
		o.table.clearSelection();
	}
}
