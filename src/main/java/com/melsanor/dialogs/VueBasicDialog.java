package com.melsanor.dialogs;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Base of the viewer's dialogs: a content area above a row of numbered buttons, with strings
 * from the VueDialog bundle. The dialog is built the first time it is packed or shown: the build
 * hooks initDialog, init, buildContent and createBody each call the next, the last lays out the
 * content area and the buttons, so a subclass calls super in its hook and then fills the area. A
 * pressed button goes to buttonPressed; any other action event this dialog listens to goes to
 * dialogAction.
 * <p>
 * The content area holds the content (centre), the main component (top), the side panel (right)
 * and added panels (bottom). With the last constructor flag true the dialog is only hidden when
 * it closes, else it is disposed; dialogs are modal unless setModal(false) is called.
 */
public class VueBasicDialog extends VueDialog implements ActionListener {

	public static final Insets DEFAULT_INSETS = new Insets(10, 10, 10, 10);
	/**
	 * Index 0 is OK, so buttonPressed(0) accepts; the other constructors always put these two
	 * before any given buttons.
	 */
	private static final String[] DEFAULT_BUTTONS = { "OK", "CANCEL" };

	/** The scroll pane of the last table panel made by createTablePanel. */
	protected CScrollPane scrollPane;
	/**
	 * Always the same pane as scrollPane; both are replaced by each createTablePanel call.
	 */
	protected CScrollPane tableScrollPane;

	/**
	 * A button's number is its index here; actionPerformed hands that index to buttonPressed.
	 */
	private Vector m_buttons = new Vector();
	private CPanel m_buttonPanel;
	private CPanel m_mainPanel;
	private CPanel m_extraPanel;
	private boolean m_initialized = false;
	private boolean m_readOnly = false;

	/** A dialog with OK and CANCEL buttons, titled by the string of key. */
	public VueBasicDialog(VueFrame frame, String key) {
		this(frame, key, true);
	}

	public VueBasicDialog(VueFrame frame, String key, boolean hide) {
		this(frame, key, DEFAULT_BUTTONS, null, hide);
	}

	/** A dialog with OK, CANCEL and then the given buttons. */
	public VueBasicDialog(VueFrame frame, String key, String[] buttonKeys, boolean hide) {
		this(frame, key, DEFAULT_BUTTONS, buttonKeys, hide);
	}

	/** A dialog with the first, then the second group of buttons, numbered in that order. */
	public VueBasicDialog(VueFrame frame, String key, String[] buttonKeys, String[] moreKeys, boolean hide) {
		// A null frame is allowed here and gives a dialog without an owner.
		this(frame, (frame != null) ? frame.getOwnerFrame() : null, key, buttonKeys, moreKeys, hide);
	}

	protected VueBasicDialog(VueFrame frame, Frame owner, String key, String[] buttonKeys, String[] moreKeys,
			boolean hide) {
		super(frame, owner, getResourceString(key));
		// Goes through the VueDialog override, so close() later hides or disposes as chosen here.
		setDefaultCloseOperation(hide ? HIDE_ON_CLOSE : DISPOSE_ON_CLOSE);
		// The panel does not exist yet, so these buttons are only listed; getButtonPanel lays them
		// out later.
		for (int i = 0; buttonKeys != null && i < buttonKeys.length; i++)
			addButton(true, buttonKeys[i]);
		for (int i = 0; moreKeys != null && i < moreKeys.length; i++)
			addButton(true, moreKeys[i]);
	}

	//---------------------------------------------------------------------------------------------
	// building

	protected void ensureInitialized() {
		if (m_initialized)
			return;
		// initDialog sets the flag before it builds, so a hook that packs or shows the dialog
		// during the build does not start a second build.
		initDialog();
		// Asked only after the build, so the subclass's components exist; with none, the default
		// focus order stays.
		final CComponent[] order = getFocusComponents();
		if (order != null && order.length > 0)
			setFocusTraversalPolicy(new FocusTraversalPolicy() {
				public Component getComponentAfter(Container root, Component c) {
					return step(c, 1);
				}

				public Component getComponentBefore(Container root, Component c) {
					// Adding length - 1 modulo length steps back one with wrap-around: with three
					// components, before index 0 comes index (0 + 2) % 3 = 2.
					return step(c, order.length - 1);
				}

				public Component getFirstComponent(Container root) {
					return (Component) order[0];
				}

				public Component getLastComponent(Container root) {
					return (Component) order[order.length - 1];
				}

				public Component getDefaultComponent(Container root) {
					return (Component) order[0];
				}

				private Component step(Component c, int offset) {
					int i = 0;
					while (i < order.length && order[i] != c)
						i++;
					return (Component) order[(i + offset) % order.length];
				}
			});
	}

	/** Builds the dialog unless it is built; the first build hook. */
	protected void initDialog() {
		if (m_initialized)
			return;
		// Set before init() so that a re-entrant call returns at once instead of building twice.
		m_initialized = true;
		init();
	}

	protected void init() {
		buildContent();
	}

	protected void buildContent() {
		createBody();
	}

	/** The last build hook: lays out the content area and the buttons. */
	protected void createBody() {
		// Only its first call lays out the content pane; it also makes the button panel.
		getMainPanel();
	}

	protected CComponent[] getFocusComponents() {
		return null;
	}

	public void pack() {
		ensureInitialized();
		super.pack();
	}

	public void show() {
		ensureInitialized();
		// A width of 0 means the dialog was never sized, so only the first show centres it; later
		// shows keep the place the user left it at.
		if (getWidth() == 0)
			center();
		super.show();
	}

	public void close() {
		// Runs before super.close(), so the closing callbacks run after the subclass has dropped
		// its listeners. Closing the window also lands here, because VueDialog's window listener
		// calls close().
		removeListeners();
		super.close();
	}

	/** Called when the dialog closes, for subclasses to drop the listeners they added. */
	protected void removeListeners() {
	}

	/** Lays the dialog out again after its content changed. */
	protected void refresh() {
		invalidate();
		validate();
		repaint();
	}

	/** Forgets an earlier result (the dialog is built first). */
	protected void resetState() {
		// The build comes first, so a subclass's build hooks cannot later override the reset.
		ensureInitialized();
		setAccepted(false);
	}

	//---------------------------------------------------------------------------------------------
	// content area

	/** The content area, laid out with the buttons below it on first use. */
	public CPanel getMainPanel() {
		if (m_mainPanel == null) {
			m_mainPanel = GUIFactory.createPanel(new BorderLayout(10, 10));
			m_mainPanel.setBorder(GUIFactory.createEmptyBorder(DEFAULT_INSETS));
			// Replaces whatever layout the content pane had; the content area and buttons become
			// its only children.
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add((Component) m_mainPanel, BorderLayout.CENTER);
			getContentPane().add((Component) getButtonPanel(), BorderLayout.SOUTH);
		}
		return m_mainPanel;
	}

	/** Puts the component at the place of the content area, replacing what was there. */
	protected void addToContent(CComponent component, Object place) {
		Container area = (Container) getMainPanel();
		// The cast relies on the BorderLayout set in getMainPanel. BorderLayout keeps one
		// component per place, but the old one would stay a child of the panel, so it is removed
		// first.
		Component old = ((BorderLayout) area.getLayout()).getLayoutComponent(place);
		if (old != null)
			area.remove(old);
		area.add((Component) component, place);
		area.validate();
	}

	protected void setContent(CComponent content) {
		addToContent(content, BorderLayout.CENTER);
	}

	protected void setMainComponent(CComponent component) {
		addToContent(component, BorderLayout.NORTH);
	}

	protected void setSidePanel(CPanel panel) {
		addToContent(panel, BorderLayout.EAST);
	}

	/** Adds a panel below the content. */
	protected void addPanel(CPanel panel) {
		addToContent(panel, BorderLayout.SOUTH);
	}

	/** The side panel holding the options, made on first use. */
	protected CPanel getExtraPanel() {
		if (m_extraPanel == null) {
			m_extraPanel = GUIFactory.createPanel(new StackLayout(1));
			setSidePanel(m_extraPanel);
		}
		return m_extraPanel;
	}

	protected void addOption(CComponent option) {
		getExtraPanel().add(option);
	}

	/** Enables or disables every control of the content area. */
	public void setEditable(boolean editable) {
		// The buttons are outside the content area, so they stay enabled.
		setAllEnabled((Container) getMainPanel(), editable);
	}

	private static void setAllEnabled(Container container, boolean enabled) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			c.setEnabled(enabled);
			// Swing components are containers too, so this reaches every nested control.
			if (c instanceof Container)
				setAllEnabled((Container) c, enabled);
		}
	}

	public void setReadOnly(boolean readOnly) {
		// Only recorded; nothing in this class disables controls for it.
		m_readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public int getContentWidth() {
		return getContentPane().getWidth();
	}

	public int getContentHeight() {
		return getContentPane().getHeight();
	}

	public Component getDialogComponent() {
		return this;
	}

	public Component getParentComponent() {
		return this;
	}

	//---------------------------------------------------------------------------------------------
	// buttons

	/** Appends a numbered button labelled by the string of key. */
	protected void addButton(boolean enabled, String key) {
		CButton button = createButton(key);
		button.setEnabled(enabled);
		button.addActionListener(this);
		m_buttons.addElement(button);
		// Before the panel exists the button is only listed. After that it goes straight into the
		// panel, and layoutButtons lays the panel out again.
		if (m_buttonPanel != null)
			m_buttonPanel.add(button);
	}

	/** Replaces the numbered buttons. */
	protected void createButtons(boolean enabled, String[] keys) {
		for (int i = 0; i < m_buttons.size(); i++) {
			CButton button = (CButton) m_buttons.elementAt(i);
			// The listener is removed, so a removed button no longer reaches buttonPressed.
			button.removeActionListener(this);
			if (m_buttonPanel != null)
				m_buttonPanel.remove(button);
		}
		m_buttons.removeAllElements();
		// keys must not be null; the new buttons are numbered from 0 again.
		for (int i = 0; i < keys.length; i++)
			addButton(enabled, keys[i]);
	}

	/** Called once the button panel is made, for subclasses to add buttons of their own. */
	protected void createButtons() {
	}

	/** The panel of the buttons, made on first use. */
	protected CPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = GUIFactory.createPanel();
			arrangeButtons(m_buttonPanel, true);
			// Runs after the numbered buttons are arranged; buttons it adds with addButton go
			// straight into the panel after them, since the panel is already set.
			createButtons();
		}
		return m_buttonPanel;
	}

	/** Lays the numbered buttons out in the panel, in a row or a column. */
	protected void arrangeButtons(CPanel panel, boolean horizontal) {
		((Container) panel).removeAll();
		// GridLayout(0, 1) gives one column with as many rows as there are buttons.
		panel.setLayout(horizontal ? (LayoutManager) new FlowLayout(FlowLayout.RIGHT) : new GridLayout(0, 1, 5, 5));
		for (int i = 0; i < m_buttons.size(); i++)
			panel.add((CComponent) m_buttons.elementAt(i));
	}

	protected void layoutButtons() {
		getButtonPanel().invalidate();
		validate();
	}

	public CButton[] getButtons() {
		CButton[] buttons = new CButton[m_buttons.size()];
		// A copy: changing the array does not change the dialog's buttons.
		m_buttons.copyInto(buttons);
		return buttons;
	}

	/** The numbered button, or null. */
	public CButton getButton(int index) {
		return (index >= 0 && index < m_buttons.size()) ? (CButton) m_buttons.elementAt(index) : null;
	}

	public void setButtonLabel(CButton button, String key) {
		label(button, key);
	}

	public void actionPerformed(ActionEvent e) {
		// Any other source, including a button added to the panel without addButton, goes to
		// dialogAction.
		int index = m_buttons.indexOf(e.getSource());
		if (index >= 0)
			buttonPressed(index);
		else
			dialogAction(e);
	}

	/** Action events that are not from a numbered button. */
	protected void dialogAction(ActionEvent e) {
	}

	//---------------------------------------------------------------------------------------------
	// components

	public CButton createButton(String key) {
		CButton button = GUIFactory.createButton();
		label(button, key);
		return button;
	}

	public CLabel createLabel(String key) {
		return GUIFactory.createLabel(getResourceString(key));
	}

	public CCheckBox createCheckBox(String key) {
		CCheckBox box = GUIFactory.createCheckBox();
		label(box, key);
		return box;
	}

	public CRadioButton createRadioButton(String key, CButtonGroup group, ActionListener listener) {
		CRadioButton button = GUIFactory.createRadioButton();
		label(button, key);
		group.add(button);
		if (listener != null)
			button.addActionListener(listener);
		return button;
	}

	/** A panel framed by the string of key. */
	public CPanel createTitledPanel(String key) {
		String title = getResourceString(key);
		CPanel panel = GUIFactory.createPanel();
		// The spaces keep the title text off the border line; a missing string gives an empty
		// title.
		panel.setBorder(GUIFactory.createTitledBorder((title != null) ? " " + title + " " : ""));
		return panel;
	}

	/** The table in a scroll pane (kept in scrollPane) in a panel framed by the string of key. */
	public CPanel createTablePanel(CTable table, String key) {
		scrollPane = GUIFactory.createScrollPane(table);
		tableScrollPane = scrollPane;
		CPanel panel = createTitledPanel(key);
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}

	public CPanel createMessagePanel(String key) {
		CPanel panel = GUIFactory.createPanel(new BorderLayout());
		panel.add(createLabel(key), BorderLayout.CENTER);
		return panel;
	}

	/** The component with the string of key before it, or above it when vertical. */
	public CPanel createLabeledComponent(String key, CComponent component, boolean vertical) {
		CPanel panel = GUIFactory.createPanel(new BorderLayout(5, 5));
		panel.add(createLabel(key), vertical ? BorderLayout.NORTH : BorderLayout.WEST);
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}

	public CPanel createLabeledPanel(String key, CComponent component, boolean vertical) {
		return createLabeledComponent(key, component, vertical);
	}

	public CPanel createLabeledPanel(String key, CComponent component) {
		return createLabeledComponent(key, component, false);
	}

	public CPanel createLabeledField(String key, CComponent component) {
		return createLabeledComponent(key, component, false);
	}

	public FileDialog createFileDialog(String key, int mode) {
		return new FileDialog(this, getResourceString(key), mode);
	}

	//---------------------------------------------------------------------------------------------
	// strings and messages

	/** The text of a string of the VueDialog bundle (its first part, without mnemonic marks), or null. */
	public static String getResourceString(String key) {
		return Resources.getText(first(Resources.loadDialogString(key)));
	}

	private static String first(String s) {
		return (s != null) ? Resources.nextPart(new StringBuffer(s)) : null;
	}

	private static void label(CAbstractButton button, String key) {
		String s = first(Resources.loadDialogString(key));
		button.setText(Resources.getText(s));
		// A mnemonic of ' ' is taken as none, and the button's mnemonic is left unset.
		if (Resources.getMnemonic(s) != ' ')
			button.setMnemonic(Resources.getMnemonic(s));
	}

	/** The text of a string of the named bundle, or null. */
	public static String getResourceString(String key, String bundle) {
		return Resources.getText(first(Resources.loadString(key, bundle)));
	}

	public String[] getDialogStrings(String[] keys) {
		String[] texts = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			texts[i] = getResourceString(keys[i]);
		return texts;
	}

	/** The bundle of the dialog strings. */
	public String getResourceContext() {
		return "VueDialog";
	}

	/** The value with at most six decimals, for the current locale. */
	public String formatNumber(double value) {
		return formatNumber(value, 6);
	}

	public String formatNumber(double value, int decimals) {
		return Util.formatDouble(value, 0, decimals);
	}

	private void message(String text, int type) {
		// Every message is titled with JVUE_SHORTNAME from the VueFrame bundle.
		GUIFactory.createOptionPane().showMessageDialog(this, text, getResourceString("JVUE_SHORTNAME", "VueFrame"), type);
	}

	private String format(String key, String[] args) {
		String pattern = getResourceString(key);
		// A missing pattern falls back to the key itself, so the message is never empty; "Cannot
		// read {0}" with {"a.txt"} gives "Cannot read a.txt".
		return MessageFormat.format((pattern != null) ? pattern : key, (Object[]) args);
	}

	public void showWarning(String key) {
		message(getResourceString(key), 2);
	}

	public void showFormattedWarning(String key, String[] args) {
		message(format(key, args), 2);
	}

	public void showMessage(String key) {
		message(getResourceString(key), 1);
	}

	public void showMessage(String key, String[] args) {
		message(format(key, args), 1);
	}

	public void showErrorMessage(String key) {
		message(getResourceString(key), 0);
	}

	//---------------------------------------------------------------------------------------------
	// the viewer

	/** The active viewer of the frame. */
	public VueBean getVueBean() {
		// Throws NullPointerException on a dialog made with a null frame.
		return getFrame().getActiveVueBean();
	}
}
