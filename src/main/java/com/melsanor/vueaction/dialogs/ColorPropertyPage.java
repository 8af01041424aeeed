package com.melsanor.vueaction.dialogs;

import com.melsanor.common.BackgroundColorConfiguration;
import com.melsanor.common.Configuration;
import com.melsanor.common.EcadConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

/**
 * A page for color properties.
 */
public class ColorPropertyPage extends AbstractColorPropertyPage {
	private CButton backColorButton = null;
	private CButton measureColorButton = null;
	private CLabel label = null;
	boolean readOnly = false; // Indicates if all components are editable.
	private Configuration configuration = null;
	private Component page = null;

	/**
	 * Constructor used to create the GUI components used in this panel.
	 * Accepts the parent dialog object to reflect the dialog properties
	 * @param dialog The dialog reference
	 */
	public ColorPropertyPage(VueBasicDialog dialog) {
		super(dialog);
	}

	/**
	 * Reads the configuration, so setConfiguration must be called before getPage.
	 */
	protected void initComponents() {
		backColorButton = createColorButton(configuration.getBackColorConfiguration().getColor(1));
		EcadConfiguration ecadConf = configuration.getEcadConfiguration();
		// The measure color is kept as an int RGB value; new Color(int) makes it opaque.
		measureColorButton = createColorButton(new Color(ecadConf.getMeasureColor()));
		// Applies a readOnly state that was set before the page was built.
		backColorButton.setEnabled(!readOnly);
		measureColorButton.setEnabled(!readOnly);
	}

	public Component getPage() {
		if(page != null){
			return page;
		}
		// Buttons are created lazily, on the first getPage call only.
		initComponents();
	    // A label column, a 10dlu gap and a button column. Only rows 1 and 3 are filled.
	    FormLayout layout = new FormLayout(
				"pref, 10dlu, pref",
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
		com.jgoodies.forms.builder.PanelBuilder builder = new com.jgoodies.forms.builder.PanelBuilder(layout);
		builder.setDefaultDialogBorder();		
		CellConstraints cc = new CellConstraints();
		builder.addLabel(translate("BACKGROUND_NOACCKEY"), cc.xy(1, 1));
		builder.add((Component) backColorButton, cc.xy(3, 1));
		builder.addLabel(translate("MEASURE"), cc.xy(1, 3));
		builder.add((Component) measureColorButton, cc.xy(3, 3));
		page = builder.getPanel();
		return page;
	}
	
	/**
	 * Change the enabled status for the components in this page.
	 * @param readOnly   boolean
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Buttons are null until getPage runs. The flag is stored and applied when they are
		// created.
		if (backColorButton != null) {
			backColorButton.setEnabled(!readOnly);
		}
		if (measureColorButton != null) {
			measureColorButton.setEnabled(!readOnly);
		}
	}
	
	/**
	 * Sets the configuration for this page.
	 */
	public void setConfiguration(Configuration c) {
		configuration = c;
	}

	public String getName(){
		return translate("COLORS");
	}
	
	public String getTitle(){
		return translate("2D-COLORS");
	}
	
	/**
	 * Update this configuration with the values in the gui.
	 */
	public void updateProperties() {
		BackgroundColorConfiguration backColorConf = configuration.getBackColorConfiguration();
		Color buttonColor = getButtonColor(backColorButton);
		// Null means no color was picked for this button, so the configured color is left as it
		// is.
		if (buttonColor != null) {
			backColorConf.setColor(
					1,
					buttonColor);  
		}
	
		EcadConfiguration ecadConf = configuration.getEcadConfiguration();
		buttonColor = getButtonColor(measureColorButton);
		if(buttonColor != null){
			// Stored as getRGB(), which includes the alpha bits.
			ecadConf.setMeasureColor(buttonColor.getRGB());
		}
	}
}
