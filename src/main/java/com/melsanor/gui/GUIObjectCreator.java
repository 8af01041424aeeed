/*
 * Declares one GUI toolkit: a factory for every C-prefixed widget, border, icon, timer and
 * chooser, plus toolkit-wide colours, default-font setup, look and feel, and start and stop.
 * GUIFactory holds the implementations by key, keeps one as the active creator, and forwards each
 * of its static create and get calls to that creator unchanged. An implementation registered
 * through Class.forName and newInstance, as GUIFactory does for SWING, needs a public no-argument
 * constructor. GUIFactory's forwarding methods read the active creator directly, so one must have
 * been chosen at class initialization or by setToolKit.
 */
package com.melsanor.gui;

import com.melsanor.gui.border.CBevelBorder;
import com.melsanor.gui.border.CBorder;
import com.melsanor.gui.border.CEtchedBorder;
import com.melsanor.gui.border.CTitledBorder;
import com.melsanor.gui.filechooser.FileChooserController;
import com.melsanor.gui.tree.CMutableTreeNode;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Locale;

public interface GUIObjectCreator
{

	/**
	 * GUIFactory forwards the three colour getters unchanged; they return AWT Colors, not toolkit
	 * wrappers.
	 */
	public abstract Color getActiveCaptionColor();

	public abstract Color getButtonHighlightColor();

	public abstract Color getButtonDarkShadowColor();

	public abstract CButton createButton();

	public abstract CButton createButton(String s);

	public abstract CCheckBoxMenuItem createCheckBoxMenuItem();

	public abstract CComboBox createComboBox();

	public abstract CComboBox createComboBox(Object aobj[]);

	public abstract CLabel createLabel();

	public abstract CLabel createLabel(String s);

	public abstract CLabel createLabel(String s, int i);

	public abstract CList createList();

	public abstract CList createList(boolean flag);

	public abstract CMenu createMenu();

	public abstract CPopupMenu createPopupMenu();

	/**
	 * GUIFactory.createPopup passes its owner, contents, x and y in this order.
	 */
	public abstract CPopup createPopup(Component component, Component component1, int i, int j);

	public abstract CPopupMenuSeparator createPopupMenuSeparator();

	public abstract CMenuBar createMenuBar();

	public abstract CMenuItem createMenuItem();

	public abstract CCheckBox createCheckBox();

	public abstract CTriStateCheckBox createTriStateCheckBox();

	public abstract CColorChooser createColorChooser();

	public abstract CPanel createPanel();

	public abstract CPanel createPanel(LayoutManager layoutmanager);

	public abstract CTitledPanel createTitledPanel(String s);

	public abstract CTimer createTimer(int i, ActionListener actionlistener);

	public abstract CTextField createTextField();

	public abstract CTextField createTextField(String s);

	public abstract CButtonGroup createButtonGroup();

	public abstract CScrollPane createScrollPane();
    
    public abstract CScrollPane createScrollPane(CComponent component);

	public abstract CTextArea createTextArea();

    public abstract CRTFEditorPane createRTFEditorPane();
    
	public abstract CTitledBorder createTitledBorder(String s);

	public abstract CRadioButton createRadioButton();

	public abstract CTabbedPane createTabbedPane();

	public abstract CTable createTable();

	public abstract CTextPane createTextPane();

	public abstract CTextScrollPane createTextScrollPane();

	public abstract CSplitPane createSplitPane(int i, CComponent ccomponent, CComponent ccomponent1);

	public abstract CProgressBar createProgressBar();

	public abstract CPasswordField createPasswordField(String s);

	public abstract COptionPane createOptionPane();

	public abstract CMutableTreeNode createMutableTreeNode();

	public abstract CBorder createEmptyBorder(Insets insets);

	public abstract CEtchedBorder createEtchedBorder();

	public abstract CBevelBorder createBevelBorder(int i);

	public abstract CBevelBorder createBevelBorder(int i, Color color, Color color1);

	public abstract CBevelBorder createBevelBorder(int i, Color color, Color color1, Color color2, Color color3);

	public abstract CToolBar createToolBar(Frame parent);
    
    public abstract CToolBar createTabbedPaneToolBar(Frame parent);

	public abstract CToolBarSeparator createToolBarSeparator();

	public abstract CStatusBar createStatusBar();

	public abstract CTree createTree(CMutableTreeNode mutabletreenode);

	public abstract CTableTree createTableTree(CMutableTreeNode mutabletreeNode);

	public abstract CMutableTreeNode createMutableTreeNode(Object obj);

	public abstract CRootPane createRootPane();

	public abstract CImageIcon createImageIcon(URL url);

	public abstract CImageIcon createImageIcon(byte abyte0[]);
    
    public abstract CImageIcon createImageIcon(Image img);

	public abstract CKeyStroke createKeyStroke();

	/**
	 * GUIFactory.installFactory calls this on every install. It then uses reflection to call a
	 * public no-argument init method on the result, if one exists. A missing init is ignored, and
	 * any other failure is only logged.
	 */
	public abstract CUtilities createUtilities();

	public abstract CSlider createSlider();

	public abstract CResizer createResizer();

	public abstract CResizer createResizer(int i);

	public abstract Adjustable createScrollBar(int orientation);

    /**
     * Reached through GUIFactory.initDefaultFont, which forwards to whichever creator is active.
     */
    public abstract void initDefaultFont(Locale loc);


    public abstract int getDefaultTextFieldWidth();
    
	/**
	 * GUIFactory.start and GUIFactory.stop forward here with no further steps.
	 */
	public abstract void start();

	public abstract void stop();

	/**
	 * GUIFactory calls this only on the creator registered under SWING, and only once
	 * javax.swing.JButton has loaded.
	 */
	public abstract void setLookAndFeel(String s);

	public abstract CFileChooser createFileChooser();

	/**
	 * GUIFactory passes the File argument of its matching overload straight through.
	 */
	public abstract CFileChooser createFileChooser(File filecontroller);

	public abstract CFileChooser createFileChooser(File filecontroller, FileChooserController controller);

	public abstract CDateChooser createDateChooser(Component component);
    
    public abstract CSeparator createSeparator();

}
