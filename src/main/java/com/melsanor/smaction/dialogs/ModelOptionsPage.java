package com.melsanor.smaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.SMConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * This class provides a dialog page for changing the model open options. This
 * includes dynamic load option, low and high loading and the initial visibility
 * option.
 */
public class ModelOptionsPage extends CompositePropertyPage {

	/** The mesh resolution slider's values */
	public static final int MESH_RES_0 = 0;
	public static final int MESH_RES_1 = 1;
	public static final int MESH_RES_2 = 2;
	public static final int MESH_RES_3 = 3;

	private CCheckBox loadManagerBox;
	private CSlider meshResSlider;
	private CLabel lowLabel;
	private CLabel highLabel;
	private CRadioButton defaultVisibilityRadio;
	private CRadioButton allVisibleRadio;
	private CRadioButton allInvisibleRadio;
	private Configuration configuration = null;
	private Component pageComponent = null;
	
	/**
	 * Creates the page.
	 */
	public ModelOptionsPage(VueBasicDialog sMBasicDialog) {
		super(sMBasicDialog);
		createControls();
	}

	/**
	 * Creates the dialog controls.
	 */
	protected void createControls() {
		VueBasicDialog sMBasicDialog = getDialog();
		
		loadManagerBox = sMBasicDialog.createCheckBox("LOAD_MANAGER");
		
		CButtonGroup cButtonGroup = GUIFactory.createButtonGroup();
		defaultVisibilityRadio = sMBasicDialog.createRadioButton("DEFAULTVISIBILITY", cButtonGroup, null);
		allVisibleRadio = sMBasicDialog.createRadioButton("ALLVISIBLE", cButtonGroup, null);
		allInvisibleRadio = sMBasicDialog.createRadioButton("ALLINVISIBLE", cButtonGroup, null);
		
		meshResSlider = GUIFactory.createSlider();
		meshResSlider.setIntRange(MESH_RES_0, MESH_RES_3);
		meshResSlider.setMajorTickSpacing(1);
		meshResSlider.setPaintTicks(true);
		meshResSlider.setSnapToTicks(true);
		
		lowLabel = sMBasicDialog.createLabel("LOW");
		highLabel = sMBasicDialog.createLabel("HIGH");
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

		// Load Manager
		builder.setDefaultDialogBorder();
		builder.appendSeparator(translate("LOADING"));

		builder.nextLine();
		builder.append((Component) loadManagerBox);

		// Precision of triangular meshe
		builder.nextLine();
		builder.appendSeparator(translate("DYNAMIC_LOAD_MESH_RES"));

		builder.nextLine();
		builder.append((Component) buildSliderPanel());

		// Initial visibility
		builder.nextLine();
		builder.appendSeparator(translate("INITIAL_VISIBILITY"));

		builder.append((Component) defaultVisibilityRadio);

		builder.nextLine();
		builder.append((Component) allVisibleRadio);

		builder.nextLine();
		builder.append((Component) allInvisibleRadio);

		builder.nextLine();
		
		pageComponent = builder.getPanel();
		return pageComponent;
	}

	/**
	 * Creates low/s high slider panel.
	 * 
	 * @return the contructed slider.
	 */
	private CPanel buildSliderPanel() {
		CPanel cPanel = GUIFactory.createPanel(new BorderLayout(5, 5));
		VueBasicDialog sMBasicDialog = getDialog();
		cPanel.setBorder(GUIFactory.createEmptyBorder(VueBasicDialog.DEFAULT_INSETS));
		cPanel.add((Component) lowLabel, BorderLayout.WEST);
		cPanel.add((Component) highLabel, BorderLayout.EAST);
		cPanel.add((Component) meshResSlider, BorderLayout.CENTER);
		
		return cPanel;
	}

	/**
	 * Sets the page read-only.
	 * 
	 * @param readOnly true if the page is read-only, false otherwise.
	 */
	public void setReadOnly(boolean readOnly) {
		// Only disabling is handled, so passing false never re-enables the controls.
		if (readOnly) {
			loadManagerBox.setEnabled(false);
			meshResSlider.setEnabled(false);
			defaultVisibilityRadio.setEnabled(false);
			allVisibleRadio.setEnabled(false);
			allInvisibleRadio.setEnabled(false);
		}
	}

	/**
	 * Saves the settings in the configuration object.
	 */
	private void saveSettings() {
		SMConfiguration sMConfiguration = configuration.getSMConfiguration();
		
		sMConfiguration.setDynamicLoadManager(loadManagerBox.isSelected());
		
		// The slider runs from 0 to 3 while the stored mesh resolution runs from 1 to 4. For
		// example, slider position 2 is saved as 3.
		sMConfiguration.setDefMeshRes(meshResSlider.getIntValue() + 1);

		// 0: default visibility, 1: all visible, 2: all invisible
		int initVis = 0;
		if (allVisibleRadio.isSelected()) {
			initVis = 1;
		}
		else if (allInvisibleRadio.isSelected()) {
			initVis = 2;
		}
		sMConfiguration.setInitialVisibility(initVis);
	}

	/**
	 * Sets the configuration.
	 * 
	 * @param configuration holding the settings.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		SMConfiguration configuration2 = this.configuration.getSMConfiguration();
		
		// Load manager
		boolean bl = configuration2.isDynamicLoadManager();
		loadManagerBox.setSelected(bl);

		// Fidelity of the triangular meshes
		int mesh = configuration2.getDefMeshRes() - 1;
		// A stored value outside 1 to 4 leaves the slider where it is.
		if (mesh >= MESH_RES_0 && mesh <= MESH_RES_3) {
			meshResSlider.setIntValue(mesh);
		}

		// Initial visibility
		int visibility = configuration2.getInitialVisibility();
		switch (visibility) {
			case 0:
				defaultVisibilityRadio.setSelected(true);
				break;
			case 1:
				allVisibleRadio.setSelected(true);
				break;
			case 2:
				allInvisibleRadio.setSelected(true);
				break;
			default:
				defaultVisibilityRadio.setSelected(true);
				break;
		}
	}

	/**
	 * Gets the name of the page.
	 * 
	 * @return the name of the page.
	 */
	public String getName() {
		return translate("MODEL");
	}

	/**
	 * Gets the title of the page.
	 * 
	 * @return the title of the page.
	 */
	public String getTitle() {
		return translate("3D-MODEL");
	}

	/**
	 * Updates the dialog layer properties. Just calls the saveSettimgs()
	 * method.
	 */
	public void updateProperties() {
		saveSettings();
	}
	
}
