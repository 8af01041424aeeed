package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.MessageFormat;

/**
 * A dialog for getting translation, rotate, scale incremental step values.
 */
public class SMVueOptionsStepDialog extends VueBasicDialog {

	private static final int FIELD_COLUMNS = 8;

	private static final double MIN_TRANSLATE = 0;
	private static final double MAX_TRANSLATE = 50;
	private static final double MIN_ROTATE = 0;
	private static final double MAX_ROTATE = 180;
	private static final double MIN_SCALE = 0;
	/**
	 * Scale steps must lie above 0 and at most 0.999; translate has only a lower bound, and
	 * MAX_TRANSLATE is not checked.
	 */
	private static final double MAX_SCALE = 0.999;

	/**
	 * The label of translation value.
	 */
	private CLabel translateLabel;

	/**
	 * The label of rotate value.
	 */
	private CLabel rotateLabel;

	/**
	 * The label of scale value.
	 */
	private CLabel scaleLabel;

	/**
	 * The text field of translation value.
	 */
	private CTextField translateField;

	/**
	 * The text field of rotate value.
	 */
	private CTextField rotateField;

	/**
	 * The text field of scale value.
	 */
	private CTextField scaleField;

	/**
	 * The label of unit key.
	 */
	private CLabel unitLabel;

	/**
	 * The label of degree unit key.
	 */
	private CLabel degreeUnitLabel;

	/**
	 * The given translation incremental step value.
	 */
	private double translateStep = 0;

	/**
	 * The given rotate incremental step value.
	 */
	private double rotateStep = 0;

	/**
	 * The given scale incremental step value.
	 */
	private double scaleStep = 0;

	/**
	 * The unit key.
	 */
	private String unitKey;

	/**
	 * Initializes an options dialog.
	 */
	public SMVueOptionsStepDialog(final VueFrame frame,
			final double translateStep, final double rotateStep,
			final double scaleStep, final String unitKey) {
		super(frame, "OPTIONS");
		this.translateStep = translateStep;
		this.rotateStep = rotateStep;
		this.scaleStep = scaleStep;
		this.unitKey = unitKey;
	}

	/**
	 * Overrides to create the main content area of the dialog.
	 */
	protected void buildContent() {
		super.buildContent();
		final CPanel panel = GUIFactory.createPanel(new GridLayout(3, 2, 10, 10));
		panel.setBorder(null);

		translateLabel = createLabel("INCREMENT_TRANSLATE");
		panel.add((Component) translateLabel);
		translateField = GUIFactory.createTextField(formatNumber(translateStep));
		translateField.setColumns(FIELD_COLUMNS);
		panel.add((Component) translateField);

		rotateLabel = createLabel("INCREMENT_ROTATE");
		panel.add((Component) rotateLabel);
		rotateField = GUIFactory.createTextField(formatNumber(rotateStep));
		rotateField.setColumns(FIELD_COLUMNS);
		panel.add((Component) rotateField);

		scaleLabel = createLabel("INCREMENT_SCALE");
		panel.add((Component) scaleLabel);
		scaleField = GUIFactory.createTextField(formatNumber(scaleStep));
		scaleField.setColumns(FIELD_COLUMNS);
		panel.add((Component) scaleField);

		final CPanel panel2 = GUIFactory.createPanel(new GridLayout(3, 1, 10, 10));
		panel2.setBorder(null);
		unitLabel = createLabel("UNIT_" + unitKey);
		unitLabel.setText("(" + unitLabel.getText() + ")");
		unitLabel.setCHorizontalAlignment(1);
		panel2.add((Component) unitLabel);
		degreeUnitLabel = createLabel("UNIT_DEG");
		degreeUnitLabel.setText("(" + degreeUnitLabel.getText() + ")");
		degreeUnitLabel.setCHorizontalAlignment(1);
		panel2.add((Component) degreeUnitLabel);
		setContent(panel);
		setSidePanel(panel2);
	}

	/**
	 * Handles the button at the given index.
	 *
	 * @param index
	 *            the button index
	 */
	protected void buttonPressed(int index) {
		switch (index) {
		case 0: {
			if (validateInput()) {
				setAccepted(true);
				close();
			}
			break;
		}
		default: {
			super.buttonPressed(index);
			break;
		}
		}
	}

	/**
	 * Checks the entered step values and reports the first invalid one.
	 *
	 * @return <code>true</code> if all values are valid
	 */
	private boolean validateInput() {
		// Each bound excludes its minimum, so a step of 0 is rejected; checks run in order and
		// only the first failure is reported.
		if (getTranslateStep() <= MIN_TRANSLATE) {
			showError("ASKPOSITIVEVALUE", "INCREMENT_TRANSLATE", null);
			return false;
		}

		if (getRotateStep() <= MIN_ROTATE || getRotateStep() > MAX_ROTATE) {
			showError("ASKVALUE", "INCREMENT_ROTATE", new String[] {
					String.valueOf(MIN_ROTATE), String.valueOf(MAX_ROTATE) });
			return false;
		}

		if (getScaleStep() <= MIN_SCALE || getScaleStep() > MAX_SCALE) {
			showError("ASKVALUE", "INCREMENT_SCALE", new String[] {
					String.valueOf(MIN_SCALE), String.valueOf(MAX_SCALE) });
			return false;
		}

		return true;
	}

	/**
	 * Returns the translation step value.
	 *
	 * @return the translation step value
	 */
	public double getTranslateStep() {
		try {
			return Util.parseDouble(translateField.getText());
		} catch (final Exception e) {
			// Text that cannot be parsed is reset to the original step, and -1 is returned, which
			// validation then rejects as out of range.
			translateField.setText(formatNumber(translateStep));
			return -1;
		}
	}

	/**
	 * Returns the rotate step value.
	 *
	 * @return the rotate step value
	 */
	public double getRotateStep() {
		try {
			return Util.parseDouble(rotateField.getText());
		} catch (final Exception e) {
			rotateField.setText(formatNumber(rotateStep));
			return -1;
		}
	}

	/**
	 * Returns the scale step value.
	 *
	 * @return the scale step value
	 */
	public double getScaleStep() {
		try {
			return Util.parseDouble(scaleField.getText());
		} catch (final Exception e) {
			scaleField.setText(formatNumber(scaleStep));
			return -1;
		}
	}

	/**
	 * Shows a warning message built from the given resource keys.
	 */
	private void showError(final String key, final String title,
			final Object[] args) {
		if (key != null) {
			String message = Resources.loadDialogString(key);
			if (args != null) {
				// The two arguments fill the message pattern with the allowed minimum and maximum.
				final MessageFormat mf = new MessageFormat(message);
				message = mf.format(args);
			}
			final String shortName = Resources.loadFrameString("JVUE_SHORTNAME");
			final String dialogTitle = shortName + " - " +
					Resources.loadDialogString(title);
			// Message type 2 is the standard warning type of the option pane.
			GUIFactory.createOptionPane().showMessageDialog(
					this, message, dialogTitle,
					2);
		}
	}
}
