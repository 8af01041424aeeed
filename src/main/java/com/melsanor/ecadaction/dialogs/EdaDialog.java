/*
 * Top-level EDA preference page covering the selection display mode (with a dim-level slider and a
 * live preview icon), the entity-info tooltip switch, and the default 3D board thickness,
 * component height and unit. Controls are created in the constructor; setConfiguration loads them
 * from the EcadConfiguration, and getPage lays them out once and caches the panel.
 * validateProperties checks both 3D values against MAX_DIMENSION after unit conversion, and
 * updateProperties writes everything back through saveToConfiguration. getChildren supplies the
 * cross-probe and colors pages as sub-pages. The page listens to its own radio buttons to keep the
 * slider enabled only while dimming is chosen.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.Constants;
import com.melsanor.dialogs.DialogPage;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.CTextComponent;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.mrkaction.ColorIcon;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EdaDialog extends CompositePropertyPage implements ActionListener {
	
	// Board 3D view dimensions in inch units.
	private static final double MAX_DIMENSION = 24000.0;
	private CRadioButton highlightEntityButton = null;
	private CRadioButton dimUnselectedButton = null;
	/**
	 * Package-visible slider whose real value, between 0.25 and 0.95, is the dim level that is
	 * loaded, previewed and saved.
	 */
	CSlider dimLevelSlider = null;
	private CCheckBox tooltipCheckBox;
	
	// value fields for 3D view
	private CTextField boardThicknessField;
	private CTextField componentHeightField;
	private CComboBox unitComboBox;

	// Available unit codes to choose from
	private static final int[] UNIT_CODES = { 14, 15, 12, 2, 5, 7, 8, 1, 9,
			10, 11 };
	private Configuration configuration = null;
	private Component page = null;
	/**
	 * Created lazily by getChildren and then reused.
	 */
	private DialogPage[] children = null;
	/**
	 * Shows the DimIcon preview; the slider's change listener casts this label's icon to DimIcon,
	 * so the icon must stay a DimIcon.
	 */
	CLabel previewLabel = GUIFactory.createLabel(""); //$NON-NLS-1$

	public EdaDialog(VueBasicDialog dialog) {
		super(dialog);
		createControls();
	}

	protected void createControls() {
		CButtonGroup group = GUIFactory.createButtonGroup();
		this.highlightEntityButton = getDialog().createRadioButton(
				"HIGHLIGHT_ENTITY", group, null); //$NON-NLS-1$
		this.highlightEntityButton.addActionListener(this);
		this.dimUnselectedButton = getDialog().createRadioButton("DIMUNSELECTED", group, null); //$NON-NLS-1$
		this.dimUnselectedButton.addActionListener(this);

		this.dimLevelSlider = GUIFactory.createSlider();
		this.dimLevelSlider.setRealRange(0.25, 0.95);
		this.dimLevelSlider.setPreferredSize(new Dimension(160, 20));
		// The slider stays disabled until setConfiguration or a radio button click selects the dim
		// option.
		this.dimLevelSlider.setEnabled(false);

		this.tooltipCheckBox = getDialog().createCheckBox(
				"SHOW_ENTITY_INFO_TOOLTIP");
		
		// Initialize 3D view value fields
		this.boardThicknessField = GUIFactory.createTextField("0");  //$NON-NLS-1$
		this.componentHeightField = GUIFactory.createTextField("0"); //$NON-NLS-1$
		String units, value;
		this.unitComboBox = GUIFactory.createComboBox();
		for (int i = 0; i < UNIT_CODES.length; i++) {
			units = (UNIT_CODES[i] == 65535) ? "UNKNOWN" : 
				       Constants.UNITS[1][UNIT_CODES[i]];
			// Both branches add exactly one item per code, which keeps the combo indices aligned
			// with UNIT_CODES; when translate returns null, the raw unit name is shown instead.
			value = translate("UNIT_" + units ); //$NON-NLS-1$
			if (value != null) {
				unitComboBox.addItem(value);
			} else {
				unitComboBox.addItem(units);
			}
		}		
	}

	public Component getPage() {
		if (page != null) {
			return page;
		}

		final FormLayout layout = new FormLayout(
				"6dlu, default:grow, 10dlu, default:grow"); //$NON-NLS-1$

		// 1) Create the builder
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setLeadingColumnOffset(1);
		// 2) Add some components using the following convenience methods:
		builder.setDefaultDialogBorder();
		builder.appendSeparator(translate("SELECTION_NOACCKEY")); //$NON-NLS-1$
		builder.nextLine();
		builder.append((Component) this.highlightEntityButton);
		builder.nextLine();
		builder.append((Component) this.dimUnselectedButton);
		builder.nextLine();
		previewLabel.setIcon(new ColorIcon(Color.blue, 16));
		DimIcon icon = new DimIcon(this);
		previewLabel.setIcon(icon);
		// Before setConfiguration the slider value has not been loaded, so the preview opacity is
		// set only when a configuration exists; the change listener keeps it current after that.
		if (configuration != null) {
			icon.setOpacity(dimLevelSlider.getRealValue());
		}
		CPanel panel = GUIFactory.createPanel();
		panel.add(GUIFactory.createLabel(translate("LOW"))); //$NON-NLS-1$
		panel.add(dimLevelSlider);
		panel.add(GUIFactory.createLabel(translate("HIGH"))); //$NON-NLS-1$
		panel.add(previewLabel);
		builder.append((Component) panel, 3);
		builder.nextLine();

		// Update the preview icon when the dim level changes
		dimLevelSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				DimIcon icon = (DimIcon) previewLabel.getIcon();
				icon.setOpacity(dimLevelSlider.getRealValue());
			}
		});

		builder.appendSeparator(translate("MOUSE_HOVER")); //$NON-NLS-1$
		builder.nextLine();
		builder.append((Component) this.tooltipCheckBox);
		builder.nextLine();
		
		builder.appendSeparator(translate("3D_VIEW")); //$NON-NLS-1$
		builder.append(translate("ECAD_3D_DEFAULTBOARDTHICKNESS"), //$NON-NLS-1$
		          (Component) boardThicknessField);
		builder.nextLine();
		builder.append(translate("ECAD_3D_DEFAULTCOMPONENTTHICKNESS"), //$NON-NLS-1$
		          (Component) componentHeightField);
		builder.nextLine();
		builder.append(translate("DEFAULT_UNITS"),
		          (Component) unitComboBox); //$NON-NLS-1$

		// 3) Store the resulting panel
		page = builder.getPanel();
		return page;
	}

	/**
	 * Overridden method.
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		this.highlightEntityButton.setEnabled(!readOnly);
		this.dimUnselectedButton.setEnabled(!readOnly);
		// Leaving read-only mode does not re-enable the slider here; only actionPerformed or
		// setConfiguration turns it back on.
		if (readOnly) {
			dimLevelSlider.setEnabled(false);
		}
		this.tooltipCheckBox.setEnabled(!readOnly);
		this.boardThicknessField.setEnabled(!readOnly);
		this.componentHeightField.setEnabled(!readOnly);
		this.unitComboBox.setEnabled(!readOnly);
		super.setReadOnly(readOnly);
	}

	/**
	 * Save the modified values to the configuration.
	 */
	public void saveToConfiguration() {
		final EcadConfiguration ecadConfiguration = configuration
				.getEcadConfiguration();

		// Set selection mode.
		ecadConfiguration
				.setSelectionHighlight(this.highlightEntityButton.isSelected() ? 0
						: 1);

		// Check if unselected parts dim level changed
		if (this.dimUnselectedButton.isSelected()) {
			ecadConfiguration.setUnSelectedDimLevel(dimLevelSlider.getRealValue());
		}

		// Set hover (tooltips) status.
		ecadConfiguration.setTooltipEnabled(this.tooltipCheckBox.isSelected());

		// Set default 3D values for board thickness, component height and unit
		try {
			// Each field is parsed on its own: a parse failure reports an error and leaves that
			// setting unchanged, while the other values are still saved.
			ecadConfiguration.setDefaultBoardThickness(
					Util.parseDouble(this.boardThicknessField.getText()));
			
		} catch (ParseException e) {
			String msg = "Invalid double value for board thickness = " +
		                 this.boardThicknessField.getText();
		    Messages.error(msg,e);
		}
		try {
			ecadConfiguration.setDefaultComponentHeight( 
					Util.parseDouble(this.componentHeightField.getText())
					);
		} catch (ParseException e) {
			String msg = "Invalid double value for component height = " +
		                 this.componentHeightField.getText();
		    Messages.error(msg,e);
		}
		ecadConfiguration.setDefaultUnit(UNIT_CODES[unitComboBox.getSelectedIndex()]);
	}

	/**
	 * Overridden method.
	 * @param config Configuration
	 */
	public void setConfiguration(Configuration config) {
		this.configuration = config;

		final EcadConfiguration ecadConfiguration = config
				.getEcadConfiguration();

		// Set the selection status of the first two radio buttons.
		boolean isMacBitmapCompositeSupported = Graphics2DFactory
				.isCompositeSupported();
		// Dimming is restored only when compositing is supported; otherwise highlight is selected
		// even if the stored mode is 1.
		if (ecadConfiguration.getSelectionHighlight() == 1
				&& isMacBitmapCompositeSupported) {
			this.dimUnselectedButton.setSelected(true);
			this.dimLevelSlider.setEnabled(true);
		} else {
			this.highlightEntityButton.setSelected(true);
		}

		// The level is loaded whatever the mode, so switching to dimming later starts from the
		// saved level.
		dimLevelSlider.setRealValue(ecadConfiguration.getUnselectedDimlevel());
		
		// Disable DimmedUnSelected Option, if it is not supported in the platform
		if (!isMacBitmapCompositeSupported) {
			this.dimUnselectedButton.setEnabled(false);
			this.dimLevelSlider.setEnabled(false);
		}

		this.tooltipCheckBox.setSelected(ecadConfiguration.isTooltipEnabled());

		// Set value fields for 3D view
		boardThicknessField.setText(getDialog()
				.formatNumber(ecadConfiguration.getDefaultBoardThickness()));
		componentHeightField.setText(getDialog()
				.formatNumber(ecadConfiguration.getDefaultComponentHeight()));
		int unitCode = ecadConfiguration.getDefaultUnit();
		// If the stored unit is not in UNIT_CODES, the combo box keeps its current selection.
		for (int i = 0; i < UNIT_CODES.length; i++) {
			if (unitCode == UNIT_CODES[i]) {
				unitComboBox.setSelectedIndex(i);
				break;
			}
		}

		super.setConfiguration(config);
	}

	/**
	 * Overridden method.
	 * @return String
	 */
	public String getTitle() {
		return translate("EDA"); //$NON-NLS-1$
	}

	/**
	 * Overridden method.
	 * @return DialogPage[]
	 */
	public DialogPage[] getChildren() {
		// Children are created once and cached, so each keeps its controls and state across calls.
		if (children == null) {
			children = new DialogPage[] { new CrossProbeDialog(getDialog()),
					new ColorsDialog(getDialog()) };
		}
		return children;
	}

	/**
	 * Overridden method.
	 * @return boolean
	 */
	public boolean isExpanded() {
		// The page is reported as expanded, so its sub-pages are shown opened.
		return true;
	}

	/**
	 * Overridden method.
	 */
	public void updateProperties() {
		saveToConfiguration();
	}
	
	/**
	 * Overridden method.
	 * @return boolean
	 */
	public boolean validateProperties() {
		boolean isDimInvalid = false;

		// Convert the values to inch units and verify 
		// each against MAX_DIMENSION
		int unit = UNIT_CODES[unitComboBox.getSelectedIndex()];
		// cf converts a value in the selected unit into the units of MAX_DIMENSION. When the
		// selected code is 12, cf is 1 and the limit is 24000. If the selected unit's factor were
		// half that of code 12, cf would be 2, so an entry of 13000 becomes 26000 and fails the
		// check, and the message would give 12000 as the maximum.
		double cf = Util.getConversionFactor(12) 
		                      / Util.getConversionFactor(unit);
		try {
			isDimInvalid = (Util.parseDouble(boardThicknessField.getText()) 
				   * cf > MAX_DIMENSION);
		} catch (ParseException e) {
			// Text that cannot be parsed counts as invalid.
			isDimInvalid = true;
		}
		if (isDimInvalid) {
			Object[] msgArgs = new Object[2];
			msgArgs[0] = "0.0"; //$NON-NLS-1$
			// The message arguments are the lower bound "0.0" and the upper bound converted back
			// into the selected unit.
			msgArgs[1] = getDialog().formatNumber(MAX_DIMENSION / cf);
			showValueError("ASKVALUE", msgArgs, boardThicknessField); //$NON-NLS-1$
			// The method returns on the first invalid field, so component height is checked only
			// after board thickness passes.
			return false;
		}

		try {
			isDimInvalid = (Util.parseDouble(componentHeightField.getText()) 
				   * cf > MAX_DIMENSION);
		} catch (ParseException e) {
			isDimInvalid = true;
		}
		if (isDimInvalid) {
			Object[] msgArgs = new Object[2];
			msgArgs[0] = "0.0"; //$NON-NLS-1$
			msgArgs[1] = getDialog().formatNumber(MAX_DIMENSION / cf);
			showValueError("ASKVALUE", msgArgs, componentHeightField); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private void showValueError(String msgKey, Object[] msgArgs, 
			                        CTextComponent component) {
		// A null key shows nothing and leaves focus where it is.
		if (msgKey != null) {
			String msg = translate(msgKey);
			if (msgArgs != null) {
				// MessageFormat fills the placeholders of the translated text with the bounds.
				msg = new MessageFormat(msg).format(msgArgs);
			}
			GUIFactory.createOptionPane().showMessageDialog(
					getDialog().getFrame(), msg,
					Resources.loadFrameString("JVUE_SHORTNAME"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			if (component != null) {
				// Focus returns to the bad field with its text selected, so the user can type over
				// it.
				component.requestFocus();
				component.selectAll();
			}
		}
	}
	
	/**
	 * Overridden method.
	 * @param actionevent ActionEvent
	 */
	public void actionPerformed(ActionEvent actionevent) {
		Object source = actionevent.getSource();
		// Only the two selection radio buttons are handled; the slider follows whether dimming is
		// selected.
		if (source == highlightEntityButton || source == dimUnselectedButton) {
			// toggle dimLevelSlider status based on radio button that was 
			// selected 
			dimLevelSlider.setEnabled(dimUnselectedButton.isSelected());
		}
	}
}
