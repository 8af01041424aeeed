/*
 * Preference page with a layer-propagation check box and three mutually exclusive radio buttons
 * that choose what a cross probe does to the zoom. The controls are made in the constructor, so
 * setConfiguration and setReadOnly work before getPage lays them out; getPage builds the panel
 * once and caches it. setConfiguration maps the stored action code 0, 1 or 2 to a button, and
 * saveToConfiguration, reached through updateProperties, maps the selected button back to that
 * code. Both setters hand on to the superclass after handling this page's own controls.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.EcadConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

public class CrossProbeDialog extends CompositePropertyPage {
	private CRadioButton keepZoomButton = null;
	private CRadioButton zoomSelectedButton = null;
	private CRadioButton zoomFitButton = null;
	private CCheckBox propagateLayerBox;

	private Configuration configuration = null;
	private Component page = null;

	public CrossProbeDialog(VueBasicDialog dialog) {
		super(dialog);
		// Controls are built here rather than in getPage, so setConfiguration can select buttons
		// before the page is ever shown.
		createControls();
	}

	protected void createControls() {
		propagateLayerBox = getDialog().createCheckBox("LAYERSETTINGS");
		// Sharing one group makes the three zoom buttons mutually exclusive.
		CButtonGroup group = GUIFactory.createButtonGroup();
		keepZoomButton = getDialog().createRadioButton(
				"KEEP_CURRENT_ZOOMLEVEL", group, null);
		zoomSelectedButton = getDialog().createRadioButton(
				"ZOOM_SELECTED", group, null);
		zoomFitButton = getDialog().createRadioButton("ZOOM_FIT", group, null);
	}

	public Component getPage() {
		if (page != null) {
			return page;
		}

		final FormLayout layout = new FormLayout(
				"6dlu, default:grow, 10dlu, default:grow");

		// 1) Create the builder
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// With an offset of 1, appended components start after the 6dlu indent column, while
		// separators still span the full row.
		builder.setLeadingColumnOffset(1);
		// 2) Add some components using the following convenience methods:
		builder.setDefaultDialogBorder();
		builder.appendSeparator(translate("COMPARE_SYNCHRONIZATION")); //$NON-NLS-1$
		builder.nextLine();
		builder.append((Component) propagateLayerBox);
		builder.nextLine();
		builder.appendSeparator(translate("CROSSPROBE_ACTION")); //$NON-NLS-1$
		builder.nextLine();
		builder.append((Component) keepZoomButton);
		builder.nextLine();
		builder.append((Component) zoomSelectedButton);
		builder.nextLine();
		builder.append((Component) zoomFitButton);

		// 3) Store the resulting panel
		page = builder.getPanel();

		return page;
	}

	/**
	 * Overridden method.
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		keepZoomButton.setEnabled(!readOnly);
		zoomFitButton.setEnabled(!readOnly);
		zoomSelectedButton.setEnabled(!readOnly);
		propagateLayerBox.setEnabled(!readOnly);
		super.setReadOnly(readOnly);
	}

	/**
	 * Save the modified values to the configuration.
	 */
	public void saveToConfiguration() {
		final EcadConfiguration ecadConfiguration = configuration
				.getEcadConfiguration();
		// 0: keep current zoom level, 1: zoom to selected, 2: zoom to fit
		int crossProbeAction = 1;
		// Zoom-to-selected (1) is the fallback whenever neither of the other two buttons is
		// selected, which matches the default case in setConfiguration.
		if (keepZoomButton.isSelected()) {
			crossProbeAction = 0;
		} else if (zoomFitButton.isSelected()) {
			crossProbeAction = 2;
		}
		ecadConfiguration.setCrossProbeAction(crossProbeAction);
		ecadConfiguration.setPropagateLayer(propagateLayerBox.isSelected());
	}

	/**
	 * Overridden method.
	 * @param config Configuration
	 */
	public void setConfiguration(Configuration config) {
		this.configuration = config;

		final EcadConfiguration ecadConfiguration = config.getEcadConfiguration();

		// Set cross probe action button
		switch (ecadConfiguration.getCrossProbeAction()) {
		case 0:
			keepZoomButton.setSelected(true);
			break;
		case 2:
			zoomFitButton.setSelected(true);
			break;
		case 1:
		default:
			zoomSelectedButton.setSelected(true);
			break;
		}

		propagateLayerBox.setSelected(ecadConfiguration.isPropagateLayer());

		// The superclass is called only after this page's controls are loaded.
		super.setConfiguration(config);
	}

	/**
	 * Overridden method.
	 * @return String
	 */
	public String getTitle() {
		return translate("EDA-ANALYSIS"); 
	}

	/**
	 * Overridden method.
	 * @return String
	 */
	public String getName() {
		return translate("ANALYSIS");
	}

	/**
	 * Overridden method.
	 */
	public void updateProperties() {
		// updateProperties only delegates to saveToConfiguration, which dereferences the
		// configuration, so setConfiguration must have been called first.
		saveToConfiguration();
	}
}
