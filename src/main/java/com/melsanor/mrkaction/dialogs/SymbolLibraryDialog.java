/*
 * Lists the libraries of the performer's SymbolLibraries property on the left and the selected
 * library's symbols on the right. Releasing the mouse over the symbol list at a point outside the
 * dialog asks the action to place that symbol at the screen point. New and Rename open
 * SymbolLibraryDialog2 and, once confirmed, queue a SymbolLibraryJob on the root job group.
 * currentJob marks a request in flight; it gates the buttons and is cancelled on close. The static
 * helpers expose private state to other classes of the package.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.job.Job;
import com.melsanor.mrkaction.MrkActionSymbol;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * Modeless dialog of the symbol libraries on the server (property "SymbolLibraries"): a symbol
 * dragged out of its list and dropped on the view is placed there. Libraries are made and
 * edited through SymbolLibraryDialog2, the request running as a SymbolLibraryJob.
 */
public class SymbolLibraryDialog extends VueBasicDialog implements CListSelectionListener {
	private final MrkActionSymbol action;
	private final CList libraryList = GUIFactory.createList();
	private final CList symbolList = GUIFactory.createList();
	/**
	 * Selected in buildContent and passed to createSymbol as its last argument.
	 */
	private final CCheckBox isotropicBox = createCheckBox("ISOTROPIC");
	private SymbolLibraryEntry[] libraries = new SymbolLibraryEntry[0];
	/**
	 * Non-null while a library request runs. valueChanged then keeps Rename disabled, and close
	 * cancels the job.
	 */
	private Job currentJob;

	public SymbolLibraryDialog(VueFrame frame, MrkActionSymbol action) {
		// Button indexes follow this array: 0 closes, and 1 and 2 open SymbolLibraryDialog2 with
		// mode button minus 1.
		super(frame, "SYMBOL_LIBRARY", new String[] { "CLOSE", "NEW_LABEL", "RENAME" }, null, true);
		this.action = action;
		setModal(false);
	}

	protected void buildContent() {
		super.buildContent();
		CPanel panel = GUIFactory.createPanel(new GridLayout(1, 2, 10, 0));
		panel.add((Component) scroll(libraryList));
		panel.add((Component) scroll(symbolList));
		setContent(panel);
		isotropicBox.setSelected(true);
		addOption(isotropicBox);
		libraryList.addListSelectionListener(this);
		((Component) symbolList).addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				drop(e);
			}
		});
		// Fills both lists once the content exists.
		refreshLibraries();
	}

	private static CScrollPane scroll(CList list) {
		CScrollPane pane = GUIFactory.createScrollPane();
		pane.setViewportView((Component) list);
		pane.setPreferredSize(new Dimension(160, 200));
		return pane;
	}

	/** A symbol released outside the dialog is placed where it was dropped. */
	private void drop(MouseEvent e) {
		Point p = e.getLocationOnScreen();
		Point origin = getLocationOnScreen();
		SymbolLibraryEntry library = (SymbolLibraryEntry) libraryList.getSelectedValue();
		int symbol = symbolList.getSelectedIndex();
		// The release point is converted to dialog-relative coordinates, so only a release outside
		// the dialog places a symbol. Nothing happens unless both a library and a symbol are
		// selected.
		if (library != null && symbol >= 0 && !contains(p.x - origin.x, p.y - origin.y))
			action.createSymbol(p, library.toString(), library.getSymbols()[symbol], isotropicBox.isSelected());
	}

	public void valueChanged(EventObject e) {
		SymbolLibraryEntry library = (SymbolLibraryEntry) libraryList.getSelectedValue();
		// Also called with null from refreshLibraries. The empty array clears the symbol list when
		// no library is selected.
		symbolList.setListData(library != null ? library.getSymbolNames() : new String[0]);
		// Rename needs a selected library and no running job.
		getButton(2).setEnabled(library != null && currentJob == null);
	}

	private void refreshLibraries() {
		Property list = action.getPerformer().getProperty("SymbolLibraries");
		// A missing property gives empty lists instead of an error.
		Property[] p = list != null ? list.getChildrenWithName("SymbolLibrary") : new Property[0];
		libraries = new SymbolLibraryEntry[p.length];
		for (int i = 0; i < p.length; i++)
			libraries[i] = new SymbolLibraryEntry(p[i]);
		libraryList.setListData(libraries);
		valueChanged(null);
	}

	/** The libraries listed. */
	Object[] getValues() {
		return libraries;
	}

	void setSelectedIndex(int index) {
		libraryList.setSelectedIndex(index);
	}

	protected void buttonPressed(int button) {
		if (button == 0) {
			close();
			return;
		}
		SymbolLibraryDialog2 dialog = new SymbolLibraryDialog2(getFrame(), button - 1);
		SymbolLibraryEntry library = (SymbolLibraryEntry) libraryList.getSelectedValue();
		// Rename pre-fills the dialog from the selected library; valueChanged and setBusy enable
		// that button only when a library is selected.
		if (button == 2)
			dialog.setInitialValues(library.getSymbolNames(), library.toString(), library.getInfo("Description"),
					library.getInfo("Author"), library.getInfo("Keywords"));
		dialog.show();
		if (dialog.isConfirmed()) {
			// The job is recorded before it is queued, so close can cancel it. setBusy then
			// disables New and Rename and shows the wait cursor.
			currentJob = new SymbolLibraryJob(this, "Symbol Library", dialog.buildRequest(), true);
			setBusy(true);
			action.getPerformer().getRootJobGroup().add(currentJob);
		}
	}

	private void setBusy(boolean busy) {
		getButton(1).setEnabled(!busy);
		// Rename is re-enabled only when a library is selected.
		getButton(2).setEnabled(!busy && libraryList.getSelectedValue() != null);
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void close() {
		if (currentJob != null)
			currentJob.cancel();
		super.close();
	}

	static VueFrame getFrame(SymbolLibraryDialog dialog) {
		return dialog.getFrame();
	}

	/**
	 * Lets package code set or clear the running job, which valueChanged and close check.
	 */
	static void setCurrentJob(SymbolLibraryDialog dialog, Job job) {
		dialog.currentJob = job;
	}

	static void setBusy(SymbolLibraryDialog dialog, boolean busy) {
		dialog.setBusy(busy);
	}

	static void refreshLibraries(SymbolLibraryDialog dialog) {
		dialog.refreshLibraries();
	}

	/**
	 * Returns the dialog itself; its getValues and setSelectedIndex stand for the library list.
	 */
	static SymbolLibraryDialog getLibraryList(SymbolLibraryDialog dialog) {
		return dialog;
	}
}
