package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.COptionPane;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPropertyPage;
import com.melsanor.gui.CTextComponent;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Base for configuration pages. Holds a StackLayout panel and the parent dialog, which supplies
 * all translated strings.
 */
public abstract class ConfigPanel implements CPropertyPage {
	private CPanel panel = null;
	public static final int DEFAULT_SPACING = 8;
	private VueBasicDialog dialog;	

	/**
	 * Creates a new configuration panel.
	 * 
	 * @param dialog the parent dialog
	 */
	public ConfigPanel(VueBasicDialog dialog) {
		super();
        panel = GUIFactory.createPanel(new StackLayout());
        panel.setBorder(null);
        this.dialog = dialog;
	}

	/**
	 * Get the panel associated with this page.
	 * @return CPanel
	 */
	public CPanel getPanel() {
		return panel;
	}
	
	/**
	 * Gets the Dialog associated with the GUI.
	 * @return VueBasicDialog
	 **/
	public VueBasicDialog getDialog(){
		return dialog;
	}

	/**
	 * Get a translation from the parent dialog.
	 * @param s String
	 * @return String
	 */
	public final String translate(String s) {
		// Needs a non-null parent dialog; translateAll below has the same requirement.
		return getDialog().getResourceString(s);
	}

	/**
	 * Take an array of IDs and return an array of translated strings
	 */
	public final String[] translateAll(String[] s) {
		return getDialog().getDialogStrings(s);
	}

	/**
	 * Get the title of this panel.
	 * @return java.lang.String
	 */
	public abstract String getTitle();

	/**
	 * Sets the properties reflected on this property page.
	 */
	public abstract void setProperties(Object propertyObject);

	/**
	 * Validates the properties of this page.
	 * @return boolean
	 */
	public abstract boolean validateProperties();

	/**
	 * Updates the properties that will be returned.
	 */
	public abstract void updateProperties();

    /**
     * Called when this property page is selected
     */
    public abstract void selectNotify();

	/**
	 * Shows a given error string in a dialog as well as sends focus back to that field.
	 * @param errorText java.lang.String
	 * @param textField com.melsanor.gui.CTextField
	 */
	protected void showError(String errorText, CTextField textField) {
        COptionPane optionPane = GUIFactory.createOptionPane();
        Component comp = getDialog().getDialogComponent();
        optionPane.showMessageDialog(comp, errorText, VueBasicDialog.getResourceString("JVUE_SHORTNAME", "VueFrame"),
                2);
		// Focus goes back to the field only if it lacks it. Moving the caret to the selection end
		// clears any selection.
		if (textField != null) {
			if (!textField.hasFocus()) {
				textField.requestFocus();
				textField.setCaretPosition(textField.getSelectionEnd());
			}
		}
	}
		/**
	 * Change the enabled status for this component.
	 * 
	 * @param comp CComponent
	 * @param toggleEnableMode boolean
	 */
	void setEditEnabled(CComponent comp, boolean toggleEnableMode) {
		if (comp != null) {
			comp.setEnabled(toggleEnableMode);
			// Text components are also made non-editable, so enabled and editable always match.
			if (comp instanceof CTextComponent) {
				((CTextComponent) comp).setEditable(toggleEnableMode);
			}
		}
	}

	protected String[] getSystemPropertyKeys() {
		// If reading system properties throws, the empty set is used. The result then holds only
		// the prompt entry.
		Properties props = new Properties();
		try {
			props = System.getProperties();
		}
		catch (Throwable e) {
		}
		// One slot more than there are properties. Index 0 is the translated "INSERTVARIABLE"
		// prompt, followed by keys in enumeration order, unsorted. For example, 3 properties give
		// an array of 4.
		String[] propKeys = new String[props.size() + 1];
		propKeys[0] = translate("INSERTVARIABLE");
		Enumeration propNames = props.keys();
		int index = 1;
		while (propNames.hasMoreElements()) {
			// The cast assumes every system property key is a String.
			propKeys[index] = (String) propNames.nextElement();
			index += 1;
		}
		return propKeys;
	}
}
