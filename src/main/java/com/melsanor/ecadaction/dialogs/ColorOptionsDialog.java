package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CColorChooser;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * Dialog box to select a color from a list of options.
 *
 */
public final class ColorOptionsDialog extends VueBasicDialog {
	/**
	 * The index of each entry is the action code in performAction: 0 is OK, 2 is Reset, and 1
	 * (Cancel) goes to the superclass.
	 */
	public static final String[] DIALOG_BUTTONS = { "OK", "CANCEL", "RESET" }; // OK, Cancel, Reset

	// UI components
	private CColorChooser colorChooser = GUIFactory.createColorChooser();
	private CButtonGroup buttonGroup = GUIFactory.createButtonGroup();
	private CRadioButton[][] optionButtons;

	// Values to display
	private String[][] optionNames;
	private Color[][] colors;
	private Color[][] defaultColors;

	private String[] groupTitles;

	// Currently selected color, determined by selectedGroup and selectedIndex.
	// The currently selected color is shown in the colorChooser.
	private int selectedGroup;
	private int selectedIndex;
	private int maxOptions;

	/**
	 * Constructor that takes an array of color options.
	 * 
	 * @param frame
	 *            VueFrame
	 * @param options
	 *            String[]
	 * @param colors
	 *            Color[]
	 */
	public ColorOptionsDialog(VueFrame frame, String[] options, Color[] colors) {
		// One group titled like the dialog.
		this(frame, new String[] {"COLOR_OPTIONS"}, new String[][] {options}, new Color[][] {colors}); //$NON-NLS-1$
	}

	/**
	 * Constructor that takes arrays of color options and colors arranges in
	 * groups.
	 * 
	 * @param frame
	 *            VueFrame
	 * @param groupTitles
	 *            String[]
	 * @param optionNames
	 *            String[][]
	 * @param colors
	 *            Color[][]
	 */
	public ColorOptionsDialog(VueFrame frame, String[] groupTitles, String[][] optionNames,
			Color[][] colors) {

		super(frame, "COLOR_OPTIONS", DIALOG_BUTTONS, null, true); //$NON-NLS-1$

		this.optionNames = optionNames;
		this.colors = colors;
		// colors is the caller's array and is edited in place, while defaultColors is an
		// independent copy kept for Reset.
		this.defaultColors = copyColors(colors);
		this.groupTitles = groupTitles;
		maxOptions = 0;
		// Button rows are sized to the largest group, so rows for shorter groups end in null
		// entries.
		for (int i = 0; i < optionNames.length; i++) {
			if (optionNames[i].length > maxOptions) {
				maxOptions = optionNames[i].length;
			}
		}
		optionButtons = new CRadioButton[optionNames.length][maxOptions];

		selectedGroup = 0;
		selectedIndex = 0;
		this.setModal(true);

		center();
	}

	/**
	 * Overridden method.
	 */
	protected void buildContent() {
		super.buildContent();

		colorChooser.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
		// Needs colors[0] to have at least one entry, since group 0 option 0 is shown first.
		colorChooser.setColor(colors[selectedGroup][selectedIndex]);
		setMainComponent(colorChooser);

		CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 10, 10));
		panel.setBorder(GUIFactory.createEmptyBorder(new Insets(0, 0, 0, 0)));

		for (int i = 0; i < optionNames.length; i++) {
			CPanel groupPanel = GUIFactory.createPanel(new StackLayout(1, 0, 10,
					10));
			groupPanel.setBorder(GUIFactory.createTitledBorder(getResourceString(groupTitles[i])));
			for (int j = 0; j < optionNames[i].length; j++) {
				optionButtons[i][j] = GUIFactory.createRadioButton();
				String s = Resources.getText(getResourceString(optionNames[i][j]));
				// A button gets text and an action command only when its name localizes to a
				// value.
				if (getResourceString(optionNames[i][j]) != null) {
					optionButtons[i][j].setText(s);
					optionButtons[i][j].setActionCommand(s);
				}
				if (buttonGroup != null) {
					// All groups share one button group, so only one option is selected across the
					// whole dialog.
					buttonGroup.add(optionButtons[i][j]);
				}
				optionButtons[i][j].addActionListener(this);
				groupPanel.add(optionButtons[i][j]);
			}
			panel.add(groupPanel);
		}
		optionButtons[selectedGroup][selectedIndex].setSelected(true);
		addToContent(panel, BorderLayout.CENTER);

		addToContent(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Overridden method.
	 * @param ae
	 *            ActionEvent
	 */
	protected void dialogAction(ActionEvent ae) {
		Object obj = ae.getSource();
		for (int i = 0; i < optionButtons.length; i++) {
			for (int j = 0; j < optionButtons[i].length; j++) {
				if (obj == optionButtons[i][j]) {
					// The chooser's current color is stored into the slot being left before
					// switching; without this, edits to that option would be lost.
					colors[selectedGroup][selectedIndex] = colorChooser.getColor();
					selectedGroup = i;
					selectedIndex = j;
					colorChooser.setColor(colors[selectedGroup][selectedIndex]);
				}
			}
		}
	}

	/**
	 * Overridden method.
	 * @param action int
	 */
	protected void buttonPressed(int action) {
		switch (action) {
		case 0: // OK
			// The chooser color of the current option is stored only on switch or OK, so it is
			// saved here before the dialog closes.
			colors[selectedGroup][selectedIndex] = colorChooser.getColor();
			setAccepted(true);
			close();
			break;
		case 2: // Reset
			// After Reset, colors is a new array rather than the caller's, so results should be
			// read through getColors. The current selection is kept.
			colors = copyColors(defaultColors);
			colorChooser.setColor(colors[selectedGroup][selectedIndex]);
			break;
		default:
			super.buttonPressed(action);
			break;
		}
	}

	/**
	 * Returns the modified options colors.
	 * @return Color[]
	 */
	public Color[] getColors() {
		// Flattens the groups in order. With groups of 2 and 3 colors the result holds 5, and
		// group 1 option 0 lands at index 2.
		int count = 0;
		for (int i = 0; i < colors.length; i++) {
			count += colors[i].length;
		}
		Color[] result = new Color[count];
		int k = 0;
		for (int i = 0; i < colors.length; i++) {
			for (int j = 0; j < colors[i].length; j++) {
				result[k] = colors[i][j];
				k++;
			}
		}
		return result;
	}

	// Utilities
	private CPanel createTitledPanel(Container container, String title, int x, int y, int width,
			int height) {
		CPanel panel = GUIFactory.createPanel(null);
		panel.setBorder(GUIFactory.createTitledBorder(getResourceString(title)));
		panel.setBounds(x, y, width, height);
		container.add((Component) panel);
		return panel;
	}

	// Make a copy of 2-D array of colors
	private Color[][] copyColors(Color[][] colors) {
		// Null input gives null, and null rows and entries stay null in the copy.
		Color[][] copy = (Color[][]) null;
		if (colors != null) {
			copy = new Color[colors.length][];
			for (int i = 0; i < colors.length; i++) {
				if (colors[i] != null) {
					copy[i] = new Color[colors[i].length];
					for (int j = 0; j < colors[i].length; j++) {
						if (colors[i][j] != null) {
							copy[i][j] = new Color(colors[i][j].getRGB());
						}
					}
				}
			}
		}
		return copy;
	}
}
