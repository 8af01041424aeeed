/*
 * Dialog for collision display options: two checkboxes, a three-way choice for the selected pair
 * and a two-way choice for the other parts. Values come from a table keyed 0 to 3, which is either
 * passed in or read from the profile's SMView section. loadSettings copies the table into the
 * controls. saveSettings writes the controls to the profile when button 0 is pressed and the
 * dialog is not read-only.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.util.Hashtable;

class SMVueOptionsDialog extends VueBasicDialog {
    private CCheckBox zoomToCheckBox;
    private CCheckBox showIntersectionCheckBox;
    private CRadioButton opaquePairRadio;
    private CRadioButton transparentPairRadio;
    private CRadioButton hidePairRadio;
    private CRadioButton transparentRestRadio;
    private CRadioButton hideRestRadio;
    /**
     * Codes for the selected-pair choice: 1 opaque, 2 transparent, 3 hide. The other-parts choice
     * uses 2 and 3 with the same meaning.
     */
    private static final int OPAQUE_PAIR = 1;
    private static final int TRANSPARENT_PAIR = 2;
    private static final int HIDE_PAIR = 3;
    /**
     * Keys of the settings table; readSettings fills all four.
     */
    private static final Integer ZOOM_TO_KEY = new Integer(0);
    private static final Integer SHOW_INTERSECTION_KEY = new Integer(1);
    private static final Integer SELECTED_PAIR_KEY = new Integer(2);
    private static final Integer OTHER_PARTS_KEY = new Integer(3);
    /**
     * Null until it is supplied by the constructor or read lazily from the profile by getSettings.
     */
    private Hashtable settings = null;
    
    /**
     * The table may be null, in which case the profile is read on first use. initComponents runs
     * before loadSettings because loading selects the controls it creates.
     */
    public SMVueOptionsDialog(VueFrame vueframe, String s, Hashtable hashtable){
        super(vueframe, s);
        settings = hashtable;
        initComponents();
        loadSettings();
    }
    
    protected void buildContent(){
        super.buildContent();
        // The outer panel stacks three titled groups: actions, selected pair and other parts.
        CPanel cpanel = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        CPanel cpanel1 = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        cpanel1.setBorder(null);
        CPanel cpanel2 = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        cpanel2.setBorder(GUIFactory.createTitledBorder(getResourceString("ACTIONS")));
        cpanel2.add((Component) zoomToCheckBox);
        cpanel2.add((Component) showIntersectionCheckBox);
        cpanel.add((Component) cpanel2);
        CPanel cpanel3 = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        cpanel3.setBorder(GUIFactory.createTitledBorder(getResourceString("SELECTED_PAIR")));
        cpanel3.add((Component) opaquePairRadio);
        cpanel3.add((Component) transparentPairRadio);
        cpanel3.add((Component) hidePairRadio);
        cpanel.add((Component) cpanel3);
        CPanel cpanel4 = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        cpanel4.setBorder(GUIFactory.createTitledBorder(getResourceString("OTHER_PARTS")));
        cpanel4.add((Component) transparentRestRadio);
        cpanel4.add((Component) hideRestRadio);
        cpanel.add((Component) cpanel4);
        setContent(cpanel);
        // Controls are editable only when the dialog is not read-only.
        setEditable(!isReadOnly());
    }
    
    protected void initComponents(){
        zoomToCheckBox = createCheckBox("ZOOM_TO");
        showIntersectionCheckBox = createCheckBox("SHOW_INTERSECTION");
        // Separate button groups make the pair choice and the other-parts choice exclusive
        // independently. The TRANSPARENT and HIDE resource keys are reused in both groups.
        CButtonGroup cbuttongroup = GUIFactory.createButtonGroup();
        opaquePairRadio = createRadioButton("OPAQUE", cbuttongroup, null);
        transparentPairRadio = createRadioButton("TRANSPARENT", cbuttongroup, null);
        hidePairRadio = createRadioButton("HIDE", cbuttongroup, null);
        CButtonGroup cbuttongroup1 = GUIFactory.createButtonGroup();
        transparentRestRadio = createRadioButton("TRANSPARENT", cbuttongroup1, null);
        hideRestRadio = createRadioButton("HIDE", cbuttongroup1, null);
    }
    
    protected void buttonPressed(int i){
        switch(i){
            // Button 0 saves the settings before the base class handles the press. Other buttons
            // go straight to the base class.
            case 0:
                if(!isReadOnly())
                    saveSettings();
                break;
                
            default:
                break;
        }
        super.buttonPressed(i);
    }
    
    protected CComponent[] getFocusComponents(){
        // Focus moves through the controls from top to bottom and then to the first dialog button.
        return (new CComponent[] {
            zoomToCheckBox, showIntersectionCheckBox, opaquePairRadio, transparentPairRadio, hidePairRadio, transparentRestRadio, hideRestRadio, getButtons()[0]
        });
    }
    
    private void loadSettings(){
        Hashtable hashtable = getSettings();
        // The unboxing casts require all four keys with Boolean or Integer values; a missing key
        // throws NullPointerException. A table passed to the constructor must contain all four.
        boolean flag2 = ((Boolean)hashtable.get(ZOOM_TO_KEY)).booleanValue();
        zoomToCheckBox.setSelected(flag2);
        boolean flag3 = ((Boolean)hashtable.get(SHOW_INTERSECTION_KEY)).booleanValue();
        showIntersectionCheckBox.setSelected(flag3);
        int i = ((Integer)hashtable.get(SELECTED_PAIR_KEY)).intValue();
        // 1 selects opaque, 3 selects hide, and 2 or any other value selects transparent, e.g. 7
        // shows transparent.
        switch(i){
            case 1:
                opaquePairRadio.setSelected(true);
                break;
                
            case 2:
            default:
                transparentPairRadio.setSelected(true);
                break;
                
            case 3:
                hidePairRadio.setSelected(true);
                break;
        }
        int j = ((Integer)hashtable.get(OTHER_PARTS_KEY)).intValue();
        // 2 selects transparent; 3 or any other value selects hide.
        switch(j){
            case 3:
            default:
                hideRestRadio.setSelected(true);
                break;
                
            case 2:
                transparentRestRadio.setSelected(true);
                break;
        }
    }
    
    /**
     * Writes to the profile only; the settings table held by this dialog is not changed.
     */
    private void saveSettings(){
        getVueBean().getProfile().addBoolean("SMView", "IC_OPTS_ZOOM_TO", zoomToCheckBox.isSelected());
        getVueBean().getProfile().addBoolean("SMView", "IC_OPTS_SHOW_INTER", showIntersectionCheckBox.isSelected());
        // Stays 1 (opaque) unless transparent or hide is selected.
        int i = 1;
        if(transparentPairRadio.isSelected())
            i = 2;
        else
        if(hidePairRadio.isSelected())
            i = 3;
        getVueBean().getProfile().addInteger("SMView", "IC_OPTS_SEL_PAIR", i);
        // Stays 2 (transparent) unless hide is selected.
        int j = 2;
        if(hideRestRadio.isSelected())
            j = 3;
        getVueBean().getProfile().addInteger("SMView", "IC_OPTS_THE_REST", j);
    }
    
    private Hashtable getSettings(){
        // The profile is read once and the table is cached for later calls.
        if(settings == null)
            settings = readSettings(getVueBean());
        return settings;
    }
    
    public static Hashtable readSettings(VueBean vuebean){
        // Defaults apply when the profile has no entry: zoom on, show intersection on, pair code 2
        // (transparent) and other-parts code 3 (hide).
        boolean flag = vuebean.getProfile().getBoolean("SMView", "IC_OPTS_ZOOM_TO", true);
        boolean flag1 = vuebean.getProfile().getBoolean("SMView", "IC_OPTS_SHOW_INTER", true);
        int i = vuebean.getProfile().getInteger("SMView", "IC_OPTS_SEL_PAIR", 2);
        int j = vuebean.getProfile().getInteger("SMView", "IC_OPTS_THE_REST", 3);
        Hashtable hashtable = new Hashtable(4);
        hashtable.put(ZOOM_TO_KEY, new Boolean(flag));
        hashtable.put(SHOW_INTERSECTION_KEY, new Boolean(flag1));
        hashtable.put(SELECTED_PAIR_KEY, new Integer(i));
        hashtable.put(OTHER_PARTS_KEY, new Integer(j));
        return hashtable;
    }
}
