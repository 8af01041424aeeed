/*
 * Implements the toolkit's object creator with Swing: each create method builds a new Swing-backed
 * object and returns it through its toolkit interface, casting toolkit components to AWT
 * Components where Swing needs them. The remaining methods act on process-wide Swing state rather
 * than on any one object: colours and fonts come from and go into UIManager defaults, start and
 * stop switch tool tips and popup weight, and setLookAndFeel swaps the look and feel and refreshes
 * every open frame. initDefaultFont and setLookAndFeel change UIManager for the whole application,
 * so components made earlier keep their old fonts until their UI is updated.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CCheckBoxMenuItem;
import com.melsanor.gui.CColorChooser;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CDateChooser;
import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.CImageIcon;
import com.melsanor.gui.CKeyStroke;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CList;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuBar;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.COptionPane;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPasswordField;
import com.melsanor.gui.CPopup;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CPopupMenuSeparator;
import com.melsanor.gui.CProgressBar;
import com.melsanor.gui.CRTFEditorPane;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CResizer;
import com.melsanor.gui.CRootPane;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CSeparator;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.CSplitPane;
import com.melsanor.gui.CStatusBar;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.CTextPane;
import com.melsanor.gui.CTextScrollPane;
import com.melsanor.gui.CTimer;
import com.melsanor.gui.CTitledPanel;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.CToolBarSeparator;
import com.melsanor.gui.CTree;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.CUtilities;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.GUIObjectCreator;
import com.melsanor.gui.border.CBevelBorder;
import com.melsanor.gui.border.CBorder;
import com.melsanor.gui.border.CEtchedBorder;
import com.melsanor.gui.border.CTitledBorder;
import com.melsanor.gui.filechooser.FileChooserController;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.util.Messages;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The Swing toolkit; GUIFactory loads it by this name. Colours come from the look and feel.
 * createSplitPane and createResizer take SwingConstants orientations: HORIZONTAL puts the split
 * components side by side and makes a resizer a horizontal bar.
 */
public class SwingFactory implements GUIObjectCreator {

	/** Columns of the text fields this factory makes. */
	private static final int DEFAULT_TEXT_FIELD_COLUMNS = 10;

	public Color getActiveCaptionColor() {
		// UIManager returns null when the current look and feel defines no colour under this key.
		return UIManager.getColor("activeCaption");
	}

	public Color getButtonHighlightColor() {
		return UIManager.getColor("Button.highlight");
	}

	public Color getButtonDarkShadowColor() {
		return UIManager.getColor("Button.darkShadow");
	}

	public CButton createButton() {
		return new SwingButton();
	}

	public CButton createButton(String s) {
		return new SwingButton(s);
	}

	public CCheckBoxMenuItem createCheckBoxMenuItem() {
		return new SwingCheckBoxMenuItem();
	}

	public CComboBox createComboBox() {
		return new SwingComboBox();
	}

	public CComboBox createComboBox(Object[] items) {
		return new SwingComboBox(items);
	}

	public CLabel createLabel() {
		return new SwingLabel();
	}

	public CLabel createLabel(String s) {
		return new SwingLabel(s);
	}

	public CLabel createLabel(String s, int alignment) {
		return new SwingLabel(s, alignment);
	}

	public CList createList() {
		return new SwingList();
	}

	public CList createList(boolean multipleSelection) {
		return new SwingList(multipleSelection);
	}

	public CMenu createMenu() {
		return new SwingMenu();
	}

	public CPopupMenu createPopupMenu() {
		return new SwingPopupMenu();
	}

	public CPopup createPopup(Component owner, Component contents, int x, int y) {
		return new SwingPopup(owner, contents, x, y);
	}

	public CPopupMenuSeparator createPopupMenuSeparator() {
		return new SwingPopupMenuSeparator();
	}

	public CMenuBar createMenuBar() {
		return new SwingMenuBar();
	}

	public CMenuItem createMenuItem() {
		return new SwingMenuItem();
	}

	public CCheckBox createCheckBox() {
		return new SwingCheckBox();
	}

	public CTriStateCheckBox createTriStateCheckBox() {
		return new SwingTriStateCheckBox();
	}

	public CColorChooser createColorChooser() {
		return new SwingColorChooser();
	}

	public CPanel createPanel() {
		return new SwingPanel();
	}

	public CPanel createPanel(LayoutManager layout) {
		return new SwingPanel(layout);
	}

	public CTitledPanel createTitledPanel(String title) {
		return new SwingTitledPanel(title);
	}

	public CTimer createTimer(int delay, ActionListener listener) {
		return new SwingTimer(delay, listener);
	}

	public CTextField createTextField() {
		// Ten columns sets the preferred width; it counts character columns, not pixels.
		SwingTextField field = new SwingTextField();
		field.setColumns(DEFAULT_TEXT_FIELD_COLUMNS);
		return field;
	}

	public CTextField createTextField(String s) {
		// Set after construction, so the preferred width is ten columns whatever the length of s.
		SwingTextField field = new SwingTextField(s);
		field.setColumns(DEFAULT_TEXT_FIELD_COLUMNS);
		return field;
	}

	public CButtonGroup createButtonGroup() {
		return new SwingButtonGroup();
	}

	public CScrollPane createScrollPane() {
		return new SwingScrollPane();
	}

	public CScrollPane createScrollPane(CComponent view) {
		// view must be an AWT Component, or the cast throws ClassCastException.
		return new SwingScrollPane((Component) view);
	}

	public CTextArea createTextArea() {
		return new SwingTextArea();
	}

	public CRTFEditorPane createRTFEditorPane() {
		return new SwingRTFEditorPane();
	}

	public CTitledBorder createTitledBorder(String title) {
		return new SwingTitledBorder(title);
	}

	public CRadioButton createRadioButton() {
		return new SwingRadioButton();
	}

	public CTabbedPane createTabbedPane() {
		return new SwingTabbedPane();
	}

	public CTable createTable() {
		return new SwingTable();
	}

	public CTextPane createTextPane() {
		return new SwingTextPane();
	}

	public CTextScrollPane createTextScrollPane() {
		return new SwingTextScrollPane();
	}

	public CSplitPane createSplitPane(int orientation, CComponent first, CComponent second) {
		// Both components must be AWT Components; orientation is passed to SwingSplitPane
		// unchanged.
		return new SwingSplitPane(orientation, (Component) first, (Component) second);
	}

	public CProgressBar createProgressBar() {
		return new SwingProgressBar();
	}

	public CPasswordField createPasswordField(String s) {
		return new SwingPasswordField(s);
	}

	public COptionPane createOptionPane() {
		return new SwingOptionPane();
	}

	public CMutableTreeNode createMutableTreeNode() {
		return new SwingMutableTreeNode();
	}

	public CBorder createEmptyBorder(Insets insets) {
		return new SwingBorder(insets);
	}

	public CEtchedBorder createEtchedBorder() {
		return new SwingEtchedBorder();
	}

	public CBevelBorder createBevelBorder(int type) {
		return new SwingBevelBorder(type);
	}

	public CBevelBorder createBevelBorder(int type, Color highlight, Color shadow) {
		return new SwingBevelBorder(type, highlight, shadow);
	}

	public CBevelBorder createBevelBorder(int type, Color highlightOuter, Color highlightInner, Color shadowOuter,
			Color shadowInner) {
		return new SwingBevelBorder(type, highlightOuter, highlightInner, shadowOuter, shadowInner);
	}

	public CToolBar createToolBar(Frame parent) {
		return new SwingToolBar();
	}

	public CToolBar createTabbedPaneToolBar(Frame parent) {
		return new SwingTabbedPaneToolBar();
	}

	public CToolBarSeparator createToolBarSeparator() {
		return new SwingToolBarSeparator();
	}

	public CStatusBar createStatusBar() {
		return new SwingStatusBar();
	}

	public CTree createTree(CMutableTreeNode root) {
		return new SwingTree(root);
	}

	public CTableTree createTableTree(CMutableTreeNode root) {
		return new SwingTableTree(root);
	}

	public CMutableTreeNode createMutableTreeNode(Object userObject) {
		return new SwingMutableTreeNode(userObject);
	}

	public CRootPane createRootPane() {
		return new SwingRootPane();
	}

	public CImageIcon createImageIcon(URL url) {
		return new SwingImageIcon(url);
	}

	public CImageIcon createImageIcon(byte[] data) {
		return new SwingImageIcon(data);
	}

	public CImageIcon createImageIcon(Image image) {
		return new SwingImageIcon(image);
	}

	public CKeyStroke createKeyStroke() {
		return new SwingKeyStroke();
	}

	public CUtilities createUtilities() {
		return new SwingUtilities();
	}

	public CSlider createSlider() {
		return new SwingSlider();
	}

	public CResizer createResizer() {
		// With no orientation given, the resizer is vertical.
		return new SwingResizer(SwingConstants.VERTICAL);
	}

	public CResizer createResizer(int orientation) {
		return new SwingResizer(orientation);
	}

	public Adjustable createScrollBar(int orientation) {
		// orientation is JScrollBar's HORIZONTAL or VERTICAL; the plain JScrollBar is returned as
		// an Adjustable.
		return new JScrollBar(orientation);
	}

	/**
	 * Switches every font of the look and feel that cannot show the locale's own name of its
	 * language to the logical font Dialog, which covers the scripts of the platform.
	 */
	public void initDefaultFont(Locale loc) {
		// The language's name written in that language, so the sample uses the locale's own
		// script.
		String sample = loc.getDisplayLanguage(loc);
		// Keys are gathered first and changed in a second pass, so the defaults table is not
		// modified while its keys are being enumerated.
		Vector keys = new Vector();
		for (Enumeration e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			// Only String keys ending in ".font", such as "Label.font", are taken.
			if (key instanceof String && ((String) key).endsWith(".font"))
				keys.addElement(key);
		}
		for (int i = 0; i < keys.size(); i++) {
			Font font = UIManager.getFont(keys.elementAt(i));
			// canDisplayUpTo returns -1 when every character can be shown and otherwise the index
			// of the first one that cannot; a font that fails is replaced by Dialog with the same
			// style and size, wrapped as FontUIResource so it counts as a look-and-feel default.
			if (font != null && font.canDisplayUpTo(sample) != -1)
				UIManager.put(keys.elementAt(i), new FontUIResource(Font.DIALOG, font.getStyle(), font.getSize()));
		}
	}

	public int getDefaultTextFieldWidth() {
		// Gives the column count of createTextField, not a pixel width.
		return DEFAULT_TEXT_FIELD_COLUMNS;
	}

	/**
	 * Turns tool tips on and makes popup menus heavyweight if GUIFactory asks for it.
	 */
	public void start() {
		// Applies only to popups made from now on, and false here makes them heavyweight.
		JPopupMenu.setDefaultLightWeightPopupEnabled(!GUIFactory.isPopupHeavyWeight());
		ToolTipManager.sharedInstance().setEnabled(true);
	}

	/**
	 * Closes open menus and turns tool tips off.
	 */
	public void stop() {
		// Clearing the selected path closes any open menu or popup menu.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		ToolTipManager.sharedInstance().setEnabled(false);
	}

	/**
	 * Installs the look and feel named by its name (such as "Metal"), its class name, or "system"
	 * for the platform's own, and updates the open windows.
	 */
	public void setLookAndFeel(String s) {
		// A null or blank name leaves the look and feel unchanged.
		if (s == null || s.trim().length() == 0)
			return;
		// Any value other than "system" is first treated as a class name.
		String className = "system".equalsIgnoreCase(s) ? UIManager.getSystemLookAndFeelClassName() : s;
		UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
		// A case-insensitive match on an installed name overrides that, so "metal" gives Metal's
		// class name, and the last match wins.
		for (int i = 0; i < installed.length; i++)
			if (installed[i].getName().equalsIgnoreCase(s))
				className = installed[i].getClassName();
		try {
			// Throws for an unknown, unloadable or unsupported class.
			UIManager.setLookAndFeel(className);
			// Windows already shown would keep their old UI delegates, so each frame's component
			// tree is refreshed.
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++)
				javax.swing.SwingUtilities.updateComponentTreeUI(frames[i]);
		} catch (Exception e) {
			// Failures are reported through Messages instead of reaching the caller.
			Messages.error("Cannot set look and feel " + s, e);
		}
	}

	public CFileChooser createFileChooser() {
		return new SwingFileChooser();
	}

	public CFileChooser createFileChooser(File directory) {
		return new SwingFileChooser(directory);
	}

	public CFileChooser createFileChooser(File directory, FileChooserController controller) {
		return new SwingFileChooser(directory, controller);
	}

	public CDateChooser createDateChooser(Component owner) {
		return new SwingDateChooser(owner);
	}

	public CSeparator createSeparator() {
		return new SwingSeparator();
	}
}
