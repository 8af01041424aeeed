package com.melsanor.vueaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.util.StringUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides style and size properties for a font.
 */
public class FontPropertyPage extends CompositePropertyPage implements ActionListener {
	/**
	 * Must stay in ascending order, because selectSize takes the first entry not smaller than the
	 * requested size.
	 */
	private String[] sizes = { "8", "9", "10", "11", "12", "14", "16",
			"18", "20", "22", "24", "26", "28", "36", "48", "72" };
	/**
	 * The font list is read once, when the page is created.
	 */
	private String[] fontNames = Graphics2DFactory.getFontList();

	private CComboBox fontCombo;// Font selector.
	private CComboBox sizeCombo;// Font size selector.
	private CLabel fontLabel;// Font label > fontCombo.
	private CLabel sizeLabel;// Size label > sizeCombo.
	private CCheckBox boldCheckBox;// Bold selector.
	private CCheckBox italicCheckBox; // Italic selector.
	private CPanel samplePanel;// Panel to contain the sample text.
	private CLabel sampleLabel; // Label to display the sample text.
	private CPanel stylePanel;// Panel to hold bold and italic check boxes.
	private CPanel sampleContainer;// Panel to hold the sample panel.

	// Font properties.
	private int fontSize = 12; // Font size.
	private String fontFamily = "Dialog"; // Font Family.
	private int fontStyle = Font.PLAIN; // Font style.
	/**
	 * Dialog, plain, 12 is shown until setConfiguration applies the configured base font.
	 */
	private Font font = new Font(fontFamily, fontStyle, fontSize); // The font.
	private boolean readOnly = false; // Flag for the editability of the
										// components.
	private Configuration configuration = null;
	private Component page = null;

	/**
	 * Constructor of this object. Accepts the root dialog object for accessing
	 * resources and other dialog utilities.
	 * @param parent the root dialog
	 */
	public FontPropertyPage(VueBasicDialog parent) {
		super(parent);
		// Controls are built here, so setConfiguration and setReadOnly work before getPage is
		// called.
		initComponents();
	}

	protected void initComponents() {
		// Initialize font combo box.
		fontLabel = getDialog().createLabel("FONT");
		fontCombo = GUIFactory.createComboBox(fontNames);
		fontCombo.setMaximumRowCount(8);
		fontCombo.addActionListener(this);
		fontCombo.setEditable(false);
		// Initialize fontSize combo box.
		sizeLabel = getDialog().createLabel("SIZE");
		sizeCombo = GUIFactory.createComboBox(sizes);
		sizeCombo.setMaximumRowCount(6);
		sizeCombo.addActionListener(this);
		sizeCombo.setEditable(false);
		// Initialize checkboxes for font styles.
		boldCheckBox = GUIFactory.createCheckBox();
		boldCheckBox.setText(translate("BOLD"));
		boldCheckBox.addActionListener(this);
		italicCheckBox = GUIFactory.createCheckBox();
		italicCheckBox.setText(translate("ITALIC"));
		italicCheckBox.addActionListener(this);
		// Style panel.
		stylePanel = GUIFactory.createPanel(new StackLayout(2));
		stylePanel.setBorder(GUIFactory.createTitledBorder(" " + translate("STYLE")));
		stylePanel.add((Component) boldCheckBox);
		stylePanel.add((Component) italicCheckBox);

		// Sample text.
		samplePanel = GUIFactory.createPanel();
		samplePanel.setPreferredSize(new Dimension(200, 80));
		samplePanel.setMaximumSize(new Dimension(200, 80));
		sampleContainer = GUIFactory.createPanel(new StackLayout(1));
		sampleLabel = getDialog().createLabel("SMPLTEXT");
		sampleLabel.setFont(font);
		sampleContainer.setBorder(GUIFactory.createTitledBorder(" "	+ translate("SAMPLE")));
		samplePanel.add((Component) sampleLabel);
		sampleContainer.add((Component) samplePanel);
	}

	/**
	 * Sets the configuration for this page.
	 */
	public void setConfiguration(Configuration c) {
		configuration = c;
		// Needs a non-null configuration. Its base font replaces the current one and is pushed
		// into all controls.
		applyFont(configuration.getBaseFont());
	}
	
	public String getName(){
		return Resources.getText(translate("BASEFONT"));
	}
	public String getTitle(){
		return translate("GENERAL-FONT");
	}
	
	/**
	 * Update this configuration with values in the gui.
	 */
	public void updateProperties() {
		// Writes the last font built from the controls; null configuration is not checked.
		configuration.setBaseFont(font);
	}

	public Component getPage() {
		// The page is built once and cached, so later calls return the same component.
		if(page != null){
			return page;
		}

		// One column with eleven rows. Odd rows hold content and even rows are 5dlu gaps, matching
		// rows 1 to 11 below.
		FormLayout layout = new FormLayout("pref", "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
		com.jgoodies.forms.builder.PanelBuilder builder = new com.jgoodies.forms.builder.PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		
		CellConstraints cc = new CellConstraints();
		builder.addLabel(translate("FONT"), cc.xy(1, 1));
		builder.add((Component) fontCombo, cc.xy(1, 3));
		builder.addLabel(translate("SIZE"), cc.xy(1, 5));
		builder.add((Component) sizeCombo, cc.xy(1, 7));
		builder.add((Component) stylePanel, cc.xy(1, 9));
		builder.add((Component) sampleContainer, cc.xy(1, 11));
		page = builder.getPanel();
		return page;		
	}
	
	/**
	 * Makes the given font the current one and applies it to the GUI components.
	 */
	private void applyFont(Font font0) {
		// Font properties.
		font = font0;
		fontSize = font.getSize();
		fontFamily = font.getName();
		fontStyle = font.getStyle();

		boldCheckBox.setSelected(font.isBold()); // Set bold style.
		italicCheckBox.setSelected(font.isItalic()); // Set italic style.
		fontCombo.setSelectedItem(font.getName()); // Set font family.
		// Picks the first listed size at least as large as the font. For example, 13 selects "14".
		// Sizes above 72 leave the size combo unchanged.
		selectSize(font.getSize()); // Set font size, find a "sensible"
									// one.
		sampleLabel.setFont(this.font); // Set sample label's font.
	}

	/**
	 * Sets and GUI components editabality to the flag passed.
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Only disables. Passing false stores the flag but does not re-enable the controls.
		if (readOnly) {
			fontCombo.setEnabled(false);
			sizeCombo.setEnabled(false);
			boldCheckBox.setEnabled(false);
			italicCheckBox.setEnabled(false);
		}
	}

	private void selectSize(int theSize) {
		for (int i = 0; i < sizes.length; i++) {
			// search from the front and stop as soon as
			// there's a big enough font.
			if (theSize <= StringUtil.safeParseInt(sizes[i])) {
				sizeCombo.setSelectedItem(sizes[i]);
				break;
			}
		}
	}

    /**
     * Implements ActionListener interface. Handles actions occured for all
     * componentsa added to this page.
     * 
     * @param ae
     *            is generated by the combo boxes and check boxes.
     */
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();

		if (source == sizeCombo) {
			Object value = sizeCombo.getCSelectedItem();
			// The combo holds only the numeric strings from sizes and is not editable, so parsing
			// gets a number.
			fontSize = (new Integer((String) value)).intValue();
			font = new Font(fontFamily, fontStyle, fontSize);

			sampleLabel.setFont(font);
		}
		else if (source == fontCombo) {
			Object value = fontCombo.getCSelectedItem();
			fontFamily = (String) value;
			font = new Font(fontFamily, fontStyle, fontSize);
			sampleLabel.setFont(font);
		}
		else if (source == boldCheckBox || source == italicCheckBox) {
			// Current style settings.
			int basicForStyle = Font.PLAIN | (boldCheckBox.isSelected() ? Font.BOLD : 0)
				| (italicCheckBox.isSelected() ? Font.ITALIC : 0);

			fontStyle = basicForStyle;
			font = new Font(fontFamily, fontStyle, fontSize);

			sampleLabel.setFont(font);
		}
	}
}
