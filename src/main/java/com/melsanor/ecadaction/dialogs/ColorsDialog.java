/*
 * Preference page with six color buttons, for the background, the selection, the first and second
 * sets, and the 3D board and component colors, which writes the chosen colors back into the
 * configuration. setConfiguration must run before the first getPage call, because getPage builds
 * the buttons from colors read out of the configuration and then caches the laid-out panel.
 * setReadOnly can come before or after the buttons exist: it stores the flag, which createControls
 * applies, and it updates any buttons already built. updateProperties reads each button's color
 * and stores it only when that color is non-null.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.EcadConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.melsanor.vueaction.dialogs.AbstractColorPropertyPage;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

public class ColorsDialog extends AbstractColorPropertyPage {
	private CButton backgroundButton = null;
	private CButton selectionButton = null;
	private CButton firstSetButton = null;
	private CButton secondSetButton = null;
	private CButton boardButton = null;
	private CButton componentButton = null;
	private CLabel label = null;
	/**
	 * Package-visible flag that createControls reads when it builds the buttons, so a setReadOnly
	 * call made before getPage still takes effect.
	 */
	boolean readOnly = false;
	private Configuration configuration = null;
	/**
	 * Panel built on the first getPage call and returned unchanged on later calls.
	 */
	private Component page = null;

	public ColorsDialog(VueBasicDialog dialog) {
		super(dialog);
	}

	protected void createControls() {

		// Each button starts with a color read from the configuration, so setConfiguration must
		// have run by now or these reads throw a NullPointerException.
		this.backgroundButton = createColorButton(backgroundColor());
		this.selectionButton = createColorButton(selectionColor());
		this.firstSetButton = createColorButton(firstSetColor());
		this.secondSetButton = createColorButton(secondSetColor());
		this.boardButton = createColorButton(boardColor());
		this.componentButton = createColorButton(componentColor());
		boolean readOnly = this.readOnly;
		// Buttons start disabled in read-only mode; later changes go through setReadOnly.
		this.backgroundButton.setEnabled(!readOnly);
		this.selectionButton.setEnabled(!readOnly);
		this.firstSetButton.setEnabled(!readOnly);
		this.secondSetButton.setEnabled(!readOnly);
		this.boardButton.setEnabled(!readOnly);
		this.componentButton.setEnabled(!readOnly);
	}

	private Color backgroundColor() {
		// The background color lives in slot 6 of the back color configuration, and
		// updateProperties writes back to the same slot.
		return this.configuration.getBackColorConfiguration().getColor(6);
	}

	private Color selectionColor() {
		// The EcadConfiguration getters return packed RGB ints, which are wrapped in a Color here
		// and stored back through getRGB in updateProperties.
		return new Color(configuration.getEcadConfiguration()
				.getSelectionColor());
	}

	private Color firstSetColor() {
		return new Color(configuration.getEcadConfiguration().getFirstSetColor());
	}

	private Color secondSetColor() {
		return new Color(configuration.getEcadConfiguration()
				.getSecondSetColor());
	}

	private Color boardColor() {
		return new Color(configuration.getEcadConfiguration().getBoardColor());
	}

	private Color componentColor() {
		return new Color(configuration.getEcadConfiguration()
				.getComponentColor());
	}

	public Component getPage() {
		if (this.page != null) {
			return this.page;
		}
		// Buttons are created only on this first call, once the configuration is available.
		this.createControls();

		// Labels go in column 2 and buttons in column 4, behind a 6dlu indent; odd rows hold
		// content and even rows are spacing, so rows 1 and 11 take the separators and rows 3 to 9
		// and 13 to 15 take the label and button pairs.
		final FormLayout layout = new FormLayout("6dlu, pref, 10dlu, pref, default:grow",
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 10dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");

		// Build the content and return the result
		final PanelBuilder builder = new PanelBuilder(layout);

		builder.setDefaultDialogBorder();
		// Without constraints, this first separator lands in the builder's current cell, row 1.
		builder.addSeparator(translate("COMMON")); //$NON-NLS-1$

		CellConstraints constraints = new CellConstraints();

		builder.addLabel(translate("BACKGROUND_NOACCKEY"), constraints.xy(2, 3)); //$NON-NLS-1$
		builder.add((Component) this.backgroundButton, constraints.xy(4, 3));

		builder.addLabel(translate("SELECTION"), constraints.xy(2, 5)); //$NON-NLS-1$
		builder.add((Component) this.selectionButton, constraints.xy(4, 5));

		builder.addLabel(translate("MINDIST_SET1"), constraints.xy(2, 7)); //$NON-NLS-1$
		builder.add((Component) this.firstSetButton, constraints.xy(4, 7));

		builder.addLabel(translate("MINDIST_SET2"), constraints.xy(2, 9)); //$NON-NLS-1$
		builder.add((Component) this.secondSetButton, constraints.xy(4, 9));

		// xyw spans all five columns, so this separator runs across the full width of the page.
		builder.addSeparator(translate("3D_VIEW"), constraints.xyw(1, 11, 5)); //$NON-NLS-1$

		builder.addLabel(translate("ECAD_3D_BOARDCOLOR"), constraints.xy(2, 13)); //$NON-NLS-1$
		builder.add((Component) this.boardButton, constraints.xy(4, 13));

		builder.addLabel(translate("ECAD_3D_COMPONENTCOLOR"), constraints.xy(2, 15)); //$NON-NLS-1$
		builder.add((Component) this.componentButton, constraints.xy(4, 15));

		this.page = builder.getPanel();
		return this.page;
	}

	/**
	 * Overridden method.
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// The buttons exist only after getPage has run; before that, only the flag is stored, and
		// createControls applies it later.
		if (this.backgroundButton != null) {
			this.backgroundButton.setEnabled(!readOnly);
			this.selectionButton.setEnabled(!readOnly);
			this.firstSetButton.setEnabled(!readOnly);
			this.secondSetButton.setEnabled(!readOnly);
			this.boardButton.setEnabled(!readOnly);
			this.componentButton.setEnabled(!readOnly);
		}
	}

	/**
	 * Overridden method.
	 * @param configuration Configuration
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Overridden method.
	 */
	public void updateProperties() {
		// A null button color leaves that setting unchanged in the configuration.
		Color color = getButtonColor(this.backgroundButton);
		if (color != null) {
			configuration.getBackColorConfiguration().setColor(6, color);
		}

		final EcadConfiguration ecadConfiguration = configuration
				.getEcadConfiguration();
		color = getButtonColor(this.selectionButton);
		if (color != null) {
			ecadConfiguration.setSelectionColor(color.getRGB());
		}
		color = getButtonColor(this.firstSetButton);
		if (color != null) {
			ecadConfiguration.setFirstSetColor(color.getRGB());
		}
		color = getButtonColor(this.secondSetButton);
		if (color != null) {
			ecadConfiguration.setSecondSetColor(color.getRGB());
		}
		color = getButtonColor(this.boardButton);
		if (color != null) {
			ecadConfiguration.setBoardColor(color.getRGB());
		}
		color = getButtonColor(this.componentButton);
		if (color != null) {
			ecadConfiguration.setComponentColor(color.getRGB());
		}
	}

	/**
	 * Overridden method.
	 * @return String
	 */
	public String getName() {
		return translate("COLORS"); //$NON-NLS-1$
	}

	/**
	 * Overridden method.
	 * @return String
	 */
	public String getTitle() {
		return translate("EDA-COLORS"); //$NON-NLS-1$
	}
}
