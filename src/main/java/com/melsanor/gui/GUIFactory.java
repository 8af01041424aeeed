package com.melsanor.gui;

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
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Static front for building GUI components; every create call goes to the active factory.
 */
public class GUIFactory {
    
    /**
     * A Hashtable of GUIObjectCreator instances keyed by String identifiers
     * (like KFC and SWING below) that identify the different types of factories
     * available.  This allows different factories (if available) to be switched
     * dynamically as needed.
     */
    private static final Hashtable toolKits = new Hashtable(2);
    
    /**
     * Only SWING is registered here, so looking up KFC finds nothing unless it is added to
     * toolKits elsewhere.
     */
    public static final String KFC = "KFC";
    public static final String SWING = "SWING";
    
    /**
     * The current active factory instance.
     */
    private static GUIObjectCreator factory = null;
    
    /**
     * The CUtilities instance that corresponds to ths current
     * active factory instance.
     */
    private static CUtilities utilities = null;

    /**
     * Whether or not popups and menus should be 'heavyweight'.
     */
    private static boolean heavyWeightPopups = false;
    
    /**
     * Indicates whether Swing is available as a GUI toolkit.
     * 0=not yet checked, 1=unavailable, 2=available.
     */
    private static int swingAvailability = 0;
    
    /**
     * Only stores the flag; reading it is up to the code that builds popups and menus.
     */
    public static final void setHeavyWeightPopups(boolean b) {
        heavyWeightPopups = b;
    }
    
    public static final boolean isPopupHeavyWeight() {
        return heavyWeightPopups;
    }
    
    /**
     * Static initialization block.  Initializes the GUIFactory also at the
     * time of class initialization and resolution.
     */
    static {
        // Runs when the class loads, so the active factory is chosen before any static method can
        // be called.
        initFactories();
    }

    /**
     * Private method to initialize the factories.  This registers the Swing
     * factory and selects the default factory to be used (Swing if available,
     * KFC otherwise).
     */
    private static final synchronized void initFactories() {
        
        try {
            // Loaded by name, so this class compiles and loads even when the Swing factory class
            // is absent.
            Class coreGuiClass = Class.forName("com.melsanor.gui.swing.SwingFactory");
            toolKits.put(SWING, coreGuiClass.newInstance());
        } catch (Throwable t) {
            Messages.debugMsg(50, "Error creating gui factory for SWING", t);
        }
        
        // Pick the default factory.
        factory = chooseFactory();

        // If we don't have a factory yet, eject eject!
        if (null == factory) {
            // Only logs the error; factory stays null and every later create call throws
            // NullPointerException.
            Messages.error("Unable to initialize UI.");
        }
    }

    /**
     * Attempts to set the active toolkit to the one with the specified id. The
     * <code>id</code> parameter is simply not case-sensitive.
     * @param id one of GUIFactory.KFC, GUIFactory.SWING, etc.
     */
    public static synchronized void setToolKit(final String id) {
        if (id == null) {
            return;
        }
        // Keys are upper case, so "swing" and "Swing" both find the SWING entry.
        final String key = id.toUpperCase();
        GUIObjectCreator newToolKit = (GUIObjectCreator) toolKits.get(key);
        if (newToolKit == null) {
            // An unknown id falls back to the default choice instead of keeping the current
            // factory.
            newToolKit = chooseFactory();
        }
        installFactory(newToolKit);
    }

    /**
     * Sets the LookAndFeel of the Swing toolkit, if Swing is available and
     * its factory is registered.
     * @param id the LookAndFeel id to use
     */
    public static synchronized void setLookAndFeel(final String id) {
        // Does nothing when Swing is unavailable or the Swing factory was not registered.
        if (isSwingAvailable()){
            GUIObjectCreator g = (GUIObjectCreator) toolKits.get(SWING);
            if (g != null) {
                g.setLookAndFeel(id);
            }
        }
    }
    
    /**
     * Lets the active factory use the locale to initialize the default font.
     * @param loc Locale to initialize the default font for
     */
    public static synchronized void initDefaultFont(Locale loc) {
        // Needs an active factory; with none this throws NullPointerException.
        factory.initDefaultFont(loc);
    }
    
    /**
     * Sets the specified GUIObjectCreator as the current active factory also
     * creating the current Utilities object using its createUtilities() method.
     */
    private static final synchronized void installFactory(final GUIObjectCreator fact) {
        // A null factory is rejected and the previous factory and utilities stay in place.
        if (fact != null) {
            factory = fact;
            try {
                // The utilities come from the new factory, since createUtilities uses the factory
                // set just above.
                utilities = createUtilities();
                if (utilities != null) {
                    // Ignore most Exceptions - This method is not required.
                    try {
                        // Calls a public no-argument init method found by reflection, so utilities
                        // classes without one are accepted.
                        utilities.getClass().getMethod("init", null)
                            .invoke(utilities, null);
                    } catch (NoSuchMethodException e) {
                        // no operation
                    } catch (Exception e) {
                        Messages.msg("Failed to init utilities", e);
                    }
                }
            } catch (Exception e) {
                Messages.msg("Invalid utilities object", e);
            }
        } else {
            Messages.msg("Tried to set NULL factory!!!");
        }
    }

    /**
     * Choose the default GUIObjectCreator for this operating environment.
     */
    private static synchronized GUIObjectCreator chooseFactory() {
        // Returns null when the chosen toolkit has no registered entry.
        return isSwingAvailable()
            ? (GUIObjectCreator) toolKits.get(SWING)
            : (GUIObjectCreator) toolKits.get(KFC);
    }
    
    /**
     * Returns whether or not Swing is available as a GUI toolkit.
     */
    private static boolean isSwingAvailable() {
        // Determine whether or not Swing is available.
        if (swingAvailability == 0) {
            // The result is cached, so the class lookup is tried only once.
            try {
                // Marked unavailable before the lookup, so a failed lookup leaves 1 and is not
                // retried.
                swingAvailability = 1;
                // Errors such as NoClassDefFoundError are not Exceptions and would pass through
                // this catch.
                Class.forName("javax.swing.JButton");
                swingAvailability = 2;
            
            } catch (Exception e) {
                /* do nothing */
            }
        }
        return (swingAvailability == 2);
    }

    /**
     * Return whether or not the current toolkit is the one named SWING.
     */
    public static boolean isSwing() {
        // Compared by identity with the registered instance, not by class.
        return factory == toolKits.get(SWING);
    }

    /**
     * Return whether or not the current toolkit is the one named KFC.
     */
    public static boolean isKFC() {
        // When no KFC entry exists this is true only while factory is also null.
        return factory == toolKits.get(KFC);
    }
    
    public static Color getButtonHighlightColor() {
        return factory.getButtonHighlightColor();    
    }
    
    public static Color getButtonDarkShadowColor() {
        return factory.getButtonDarkShadowColor();    
    }

    public static Color getActiveCaptionColor() {
        return factory.getActiveCaptionColor();    
    }

    public static CButton createButton() {
        return factory.createButton();
    }

    public static CButton createButton(String string) {
        return factory.createButton(string);
    }

    public static CCheckBoxMenuItem createCheckBoxMenuItem() {
        return factory.createCheckBoxMenuItem();
    }

    public static CComboBox createComboBox() {
        return factory.createComboBox();
    }

    public static CComboBox createComboBox(Object objects[]) {
        return factory.createComboBox(objects);
    }

    public static CLabel createLabel() {
        return factory.createLabel();
    }

    public static CLabel createLabel(String s) {
        return factory.createLabel(s);
    }

    public static CLabel createLabel(String s, int i) {
        return factory.createLabel(s, i);
    }

    public static CList createList() {
        return factory.createList();
    }

    public static CList createList(boolean b) {
        return factory.createList(b);
    }

    public static CMenu createMenu() {
        return factory.createMenu();
    }

    public static CPopupMenu createPopupMenu() {
        return factory.createPopupMenu();
    }

    public static CPopupMenuSeparator createPopupMenuSeparator() {
        return factory.createPopupMenuSeparator();
    }

    public static CPopup createPopup(Component owner, Component contents, int x, int y) {
        return factory.createPopup(owner, contents, x, y);
    }

    public static CMenuBar createMenuBar() {
        return factory.createMenuBar();
    }

    public static CMenuItem createMenuItem() {
        return factory.createMenuItem();
    }

    public static CCheckBox createCheckBox() {
        return factory.createCheckBox();
    }

    public static CTriStateCheckBox createTriStateCheckBox() {
        return factory.createTriStateCheckBox();
    }

    public static CColorChooser createColorChooser() {
        return factory.createColorChooser();
    }

    public static CPanel createPanel() {
        return factory.createPanel();
    }

    public static CPanel createPanel(LayoutManager layoutmanager) {
        return factory.createPanel(layoutmanager);
    }

    public static CTitledPanel createTitledPanel(String text) {
        return factory.createTitledPanel(text);
    }

    public static CTimer createTimer(int i, ActionListener actionlistener) {
        return factory.createTimer(i, actionlistener);
    }

    public static CTextField createTextField() {
        return factory.createTextField();
    }

    public static CTextField createTextField(String s) {
        return factory.createTextField(s);
    }

    public static CButtonGroup createButtonGroup() {
        return factory.createButtonGroup();
    }

    public static CScrollPane createScrollPane() {
        return factory.createScrollPane();
    }
     
    public static CScrollPane createScrollPane(CComponent component){
        return factory.createScrollPane(component);
    }

    public static CTextArea createTextArea() {
        return factory.createTextArea();
    }

    public static CTitledBorder createTitledBorder(String s) {
        return factory.createTitledBorder(s);
    }

    public static CRadioButton createRadioButton() {
        return factory.createRadioButton();
    }

    public static CTabbedPane createTabbedPane() {
        return factory.createTabbedPane();
    }

    public static CTable createTable() {
        return factory.createTable();
    }

    public static CTextPane createTextPane() {
        return factory.createTextPane();
    }

    public static CTextScrollPane createTextScrollPane() {
        return factory.createTextScrollPane();
    }

    public static CSplitPane createSplitPane(int i, CComponent ccomponent, CComponent ccomponent1) {
        return factory.createSplitPane(i, ccomponent, ccomponent1);
    }

    public static CProgressBar createProgressBar() {
        return factory.createProgressBar();
    }

    public static CPasswordField createPasswordField(String s) {
        return factory.createPasswordField(s);
    }

    public static COptionPane createOptionPane() {
        return factory.createOptionPane();
    }

    public static CMutableTreeNode createMutableTreeNode() {
        return factory.createMutableTreeNode();
    }

    public static CBorder createEmptyBorder(Insets insets) {
        return factory.createEmptyBorder(insets);
    }

    public static CEtchedBorder createEtchedBorder() {
        return factory.createEtchedBorder();
    }

    public static CBevelBorder createBevelBorder(int i) {
        return factory.createBevelBorder(i);
    }

    public static CBevelBorder createBevelBorder(int i, Color color, Color color1) {
        return factory.createBevelBorder(i, color, color1);
    }

    public static CBevelBorder createBevelBorder(int i, Color color, Color color1, Color color2, Color color3) {
        return factory.createBevelBorder(i, color, color1, color2, color3);
    }

    public static CToolBar createToolBar(Frame parent) {
        return factory.createToolBar(parent);
    }
    public static CToolBar createTabbedPaneToolBar(Frame parent) {
        return factory.createTabbedPaneToolBar(parent);
    }

    public static CToolBarSeparator createToolBarSeparator() {
        return factory.createToolBarSeparator();
    }

    public static CStatusBar createStatusBar() {
        return factory.createStatusBar();
    }

    public static CTree createTree(CMutableTreeNode mutabletreenode) {
        return factory.createTree(mutabletreenode);
    }

    public static CTableTree createTableTree(CMutableTreeNode mutabletreenode) {
        return factory.createTableTree(mutabletreenode);
    }

    public static CMutableTreeNode createMutableTreeNode(Object obj) {
        return factory.createMutableTreeNode(obj);
    }

    public static CRootPane createRootPane() {
        return factory.createRootPane();
    }

    public static CImageIcon createImageIcon(URL url) {
        return factory.createImageIcon(url);
    }

    public static CImageIcon createImageIcon(byte abyte0[]) {
        return factory.createImageIcon(abyte0);
    }
    
    public static CImageIcon createImageIcon(Image img) {
        return factory.createImageIcon(img);
    }

    public static CKeyStroke createKeyStroke() {
        return factory.createKeyStroke();
    }

    /**
     * Always asks the active factory for a new object; getUtilities returns the cached one.
     */
    public static CUtilities createUtilities() {
        return factory.createUtilities();
    }

    public static CUtilities getUtilities() {
        // Lazily creates the cache if no factory has been installed through installFactory yet.
        if (utilities != null) {
            return utilities;
        } else {
            return (utilities = createUtilities());
        }
    }

    public static CRTFEditorPane createRTFEditorPane() {
        return factory.createRTFEditorPane();
    }

    public static CSlider createSlider() {
        return factory.createSlider();
    }

    public static CResizer createResizer() {
        return factory.createResizer();
    }

    public static CResizer createResizer(int i) {
        return factory.createResizer(i);
    }

    public static Adjustable createScrollBar(int orientation) {
        return factory.createScrollBar(orientation);
    }

    public static CFileChooser createFileChooser() {
        return factory.createFileChooser();
    }

    public static CFileChooser createFileChooser(File filecontroller) {
        return factory.createFileChooser(filecontroller);
    }

    public static CFileChooser createFileChooser(File filecontroller, FileChooserController controller) {
        return factory.createFileChooser(filecontroller, controller);
    }

    public static CDateChooser createDateChooser(Component component) {
        return factory.createDateChooser(component);
    }
    
    public static CSeparator createSeparator() {
        return factory.createSeparator();
    }
    
    public static int getDefaultTextFieldWidth() {
        return factory.getDefaultTextFieldWidth();
    }
    
    public static void start() {
        factory.start();
    }
    
    public static void stop() {
        factory.stop();
    }
}
