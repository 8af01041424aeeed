package com.melsanor.smaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.SMConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextComponent;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.text.MessageFormat;

public class MiscOptionsPage extends CompositePropertyPage {
	
	// Controls
	private CCheckBox showAxesBox;
	private CTextField expandLevelField;
	private CCheckBox alignUcsBox;
	private CRadioButton bboxRadio;
	private CRadioButton entityRadio;
	
	// The configuration
	private Configuration configuration;

	// The page panel
	private Component pageComponent = null;
	
	/**
	 * Creates th epage.
	 */
	public MiscOptionsPage(VueBasicDialog dialog) {
		super(dialog);
		createControls();
	}
	
	/**
	 * Creates the dialog controls.
	 */
	protected void createControls() {
		VueBasicDialog sMBasicDialog = getDialog();
		
		showAxesBox = sMBasicDialog.createCheckBox("SHOW_GLOBAL_AXES");
		
		alignUcsBox = sMBasicDialog.createCheckBox("MANIPALIGNWITHUCS");
		
		// 3 is the initial tree level shown until setConfiguration() fills in the stored value.
		expandLevelField = GUIFactory.createTextField(Integer.toString(3));
		expandLevelField.setColumns(8);
	
		CButtonGroup cButtonGroup = GUIFactory.createButtonGroup();
		bboxRadio = getDialog().createRadioButton("HIGHLIGHT_BBOX", cButtonGroup, null);
		entityRadio = getDialog().createRadioButton("HIGHLIGHT_ENTITY", cButtonGroup, null);
	}
	
	/**
	 * Retrieves the page.
	 * 
	 * @return dialog page.
	 */
	public Component getPage() {
		if (pageComponent != null) {
			return pageComponent;
		}

		FormLayout formLayout = new FormLayout("6dlu, default:grow, 10dlu, default:grow");
		com.jgoodies.forms.builder.DefaultFormBuilder builder = new com.jgoodies.forms.builder.DefaultFormBuilder(formLayout);
		builder.setLeadingColumnOffset(1);

		// Show axes box
		builder.setDefaultDialogBorder();
		builder.appendSeparator(translate("DISPLAY"));

		builder.append((Component) showAxesBox);

		// Expand level
		builder.nextLine();
		builder.appendSeparator(translate("MODELTREE"));

		CPanel p = GUIFactory.createPanel(new StackLayout(2, 0, 10, 10));
		p.add((Component) getDialog().createLabel("TREELEVEL"));
		p.add((Component) expandLevelField);
		builder.append((Component) p);

		// Align manipulator witb ucs
		builder.nextLine();
		builder.appendSeparator(translate("MANIPULATOR"));

		builder.nextLine();
		builder.append((Component) alignUcsBox);

		// Selection highlight
		builder.nextLine();
		builder.appendSeparator(translate("SELECTION_NOACCKEY"));

		builder.nextLine();
		builder.append((Component) bboxRadio);
		
		builder.nextLine();
		builder.append((Component) entityRadio);	

		pageComponent = builder.getPanel();
		return pageComponent;
	}
	
	/**
	 * Sets the page read-only
	 * 
	 * @param readOnly true if the page is read-only, false otherwise
	 */
	public void setReadOnly(boolean readOnly) {
		showAxesBox.setEnabled(!readOnly);
		alignUcsBox.setEnabled(!readOnly);
		expandLevelField.setEnabled(!readOnly);
		bboxRadio.setEnabled(!readOnly);
		entityRadio.setEnabled(!readOnly);
	}
		
	/**
	 * Saves the settings in the configuration object.
	 */
	private void saveSettings() {
		SMConfiguration configuration = this.configuration.getSMConfiguration();
		
		configuration.setAxesShow(showAxesBox.isSelected());
		configuration.setManipulatorAlignedWithCurUCS(alignUcsBox.isSelected());
		
		try {
			// An unparsable level is silently ignored, so the previous configuration value is
			// kept; validateProperties() is where the user is shown the error.
			configuration.setExpandTreeLevel(Integer.valueOf(expandLevelField.getText()));
		}
		catch (Exception exception) {
		}
		
		// The bounding-box highlight is stored as 0 and the entity highlight as 1;
		// setConfiguration() treats any value other than 0 as entity highlight.
		configuration.setSelHighlight(bboxRadio.isSelected() ? 0 : 1);
	}
	
	/**
	 * Sets the configuration.
	 * 
	 * @param configuration holding the settings.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		SMConfiguration configuration2 = this.configuration.getSMConfiguration();
		
		// Show axes box
		boolean bl = configuration2.isAxesShow();
		showAxesBox.setSelected(bl);
		
		// Align manipulator with UCS
		bl = configuration2.isManipulatorAlignedwithCurUCS();
		alignUcsBox.setSelected(bl);
	
		// Expand tree level
		int levels = configuration2.getExpandTreeLevel();
		expandLevelField.setText(levels + "");
		
		//set selection type
		if (configuration2.getSelHighlight() == 0)
			bboxRadio.setSelected(true);
		else
			entityRadio.setSelected(true);
	}
		
	/**
	 * @return name to display in the list.
	 */
	public String getName() {
		return translate("MISCELLANEOUS");
	}
	
	/**
	 * @return dialog title. 
	 */
	public String getTitle() {
		return translate("3D-MISCELLANEOUS");
	}

	/**
	 * Validates dialog properties.
	 * 
	 * @return true if the properties are valid, false otherwise.
	 */
	public boolean validateProperties() {
		boolean invalid = false;
		int j = 0;
		
		try {
			j = Integer.valueOf(expandLevelField.getText());
			// The tree expand level must lie between 1 and 20 inclusive. The same bounds are
			// passed below as the message arguments, so both must change together.
			if (j < 1 || j > 20) {
				invalid = true;
			}
		}
		catch (NumberFormatException exception) {
			invalid = true;
		}
		
		if (invalid) {
			String[] args = {"1", "20"};	
			showValidationError("ENTERRANGEINT", args, expandLevelField);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shows a validation error given a resource key, an array of arguments and the dialog control 
	 * to display the error for.
	 * 
	 * @param resourceKey the key to the resource message.
	 * @param args the array of arguments to be used to format the message created from the resource.
	 * @param component that needs the error.
	 */
	private void showValidationError(String resourceKey, Object[] args, CTextComponent component) {
		if (resourceKey == null) {
			return;
		}

		// Get the message
		String message = translate(resourceKey);
		if (args != null) {
			MessageFormat form = new MessageFormat(message);
			message = form.format(args);
		}

		// Show the error
		GUIFactory.createOptionPane().showMessageDialog(getDialog().getParentComponent(), message,
				Resources.loadFrameString("JVUE_SHORTNAME"), 2);

		// Select the text of the JTextComponent
		if (component != null) {
			component.requestFocus();
			component.selectAll();
		}
	}

	/**
	 * Updates the dialog properties. Just calls saveSettings() method.
	 */
	public void updateProperties() {
		saveSettings();
	}
			
}
