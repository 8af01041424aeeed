package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.dialogs.ConfigPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>Title: PageRangeFilterDialog</p>
 *
 * <p>Description: Implements the pageRange "filter" panel in the FilterEntitiesDialog.</p>
 *
 * @see com.melsanor.mrkaction.dialogs.FilterEntitiesDialog
 *
 */
class PageRangeFilterDialog extends ConfigPanel implements ActionListener {

	// Members
	private String title = null;
	private int totalPages = 1;
	private int currentPage = 1;
	private MrkFilterProperties properties = null;
	// UI
	private CRadioButton allPagesButton;
	private CRadioButton currentPageButton;
	private CRadioButton pageRangeButton;
	private CButtonGroup buttonGroup = GUIFactory.createButtonGroup();
	private CTextField fromPageField;
	private CTextField toPageField;

	// Constants
	private final static int TEXT_COLUMNS = 5;
	private final static String DEFAULT_PAGE_TEXT = "1";

	/**
	 * Constructor
	 *
	 * @param owner the dialog that owns this panel
	 * @param title the title of this panel
	 * @param totalPages number of pages in the current layer
	 * @param currentPage currently selected page number
	 */
	public PageRangeFilterDialog(final FilterEntitiesDialog owner,
			final String title, final int totalPages,
			final int currentPage) {
		// Pass the dialog that owns this pane to the base class.
		super(owner);

		// Stored for updateProperties and validateProperties: totalPages bounds the range check
		// and currentPage is passed along when the filter is saved.
		this.title = title;
		this.totalPages = totalPages;
		this.currentPage = currentPage;

		// Create radio buttons
		allPagesButton = GUIFactory.createRadioButton();
		allPagesButton.setText(translate("ALL_PAGES"));
		buttonGroup.add(allPagesButton);
		allPagesButton.addActionListener(this);
		// All Pages is the initial choice, which matches the range fields starting disabled below.
		allPagesButton.setSelected(true);  // Initialize to selected

		currentPageButton = GUIFactory.createRadioButton();
		currentPageButton.setText(translate("CURRENT_PAGE"));
		buttonGroup.add(currentPageButton);
		currentPageButton.addActionListener(this);

		pageRangeButton = GUIFactory.createRadioButton();
		pageRangeButton.setText(translate("PAGE_RANGE_FROM"));
		buttonGroup.add(pageRangeButton);
		pageRangeButton.addActionListener(this);

		// Create text fields
		fromPageField = GUIFactory.createTextField();
		// Both fields start at "1" and stay disabled until Page Range is chosen, so the range is
		// never edited while another option is active.
		fromPageField.setText(DEFAULT_PAGE_TEXT);
		fromPageField.setColumns(TEXT_COLUMNS);
		fromPageField.setEnabled(false);
		toPageField = GUIFactory.createTextField();
		toPageField.setText(DEFAULT_PAGE_TEXT);
		toPageField.setColumns(TEXT_COLUMNS);
		toPageField.setEnabled(false);

		// Create grid bag panel
		CPanel gbpanel = GUIFactory.createPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;  // Anchor top left
		gbc.insets.top = 10;
		gbc.insets.left = 0;
		gbc.insets.right = 12;
		gbc.insets.bottom = 0;

		// Add All Pages
		setGridPosition(gbc, 0, 0);
		gbpanel.add((Component) allPagesButton, gbc);
		// Add Current Page
		setGridPosition(gbc, 0, 1);
		gbpanel.add((Component) currentPageButton, gbc);
		// Add Page Range From
		setGridPosition(gbc, 0, 2);
		gbpanel.add((Component) pageRangeButton, gbc);
		// Add From Page field
		setGridPosition(gbc, 1, 2);
		gbpanel.add((Component) fromPageField, gbc);
		// Add To label
		CLabel toLabel = GUIFactory.createLabel(translate("FILTER_PAGE_TO"));
		// The "to" label sits in column 0 under the Page Range button, so the second field lines
		// up under the first in column 1.
		setGridPosition(gbc, 0, 3);
		// The anchor is switched only for this label and restored before the next add, because the
		// same constraints object is reused for every cell.
		gbc.anchor = GridBagConstraints.SOUTHEAST;  // Anchor bottom right
		gbpanel.add((Component) toLabel, gbc);
		// Add To Page field
		gbc.anchor = GridBagConstraints.NORTHWEST;  // Anchor top left
		setGridPosition(gbc, 1, 3);
		gbpanel.add((Component) toPageField, gbc);

		// Add label above grid bag panel
		getPanel().setBorder(
				GUIFactory.createEmptyBorder(
				new Insets(20, 20, 20, 20)));
		CLabel criteriaLabel = GUIFactory.createLabel(
				translate("MARKUP_FILTER_SHOW_PAGES"));
		getPanel().setLayout(new BorderLayout());
		getPanel().add((Component) criteriaLabel, BorderLayout.NORTH);
		getPanel().add((Component) gbpanel, BorderLayout.CENTER);
		gbpanel.setBorder(GUIFactory.createEmptyBorder(
				new Insets(0, 0, 75, 0)));
	}

	// Convenience method for setting grid bag constraints
	private void setGridPosition(GridBagConstraints gbc, int x, int y) {
		// Width and height are reset on every call so that no span set for an earlier cell carries
		// over to the next one.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
	}

	/**
	 * Use this method as the <code>ActionListener</code> for the
	 * radio buttons and text
	 * 
	 * @param ae the <code>ActionEvent</code> to process
	 */
	public void actionPerformed(ActionEvent ae) {
		// Events from any other source fall through with index 0, which disables the range fields.
		int index = 0;
		Object src = ae.getSource();
		// Find out which radio button was selected.
		if (src == allPagesButton) {
			index = 0;
		} else if (src == currentPageButton) {
			index = 1;
		} else if (src == pageRangeButton) {
			index = 2;
		}
		updateRangeFields(index);
	}

	/**
	 * Based on the selected action, reflect the state of the range fields
	 * 
	 * @param index index of the radio button that was selected
	 */
	private void updateRangeFields(int index) {

		// Index 2 (Page Range) is the only value that enables the fields; 0, 1 and any other value
		// disable them.
		boolean rangeEnabled = false;
		if (index == 2) {
			//Pagerange was selected, so enable the "from" and "to" fields
			rangeEnabled = true;
		}
		fromPageField.setEnabled(rangeEnabled);
		toPageField.setEnabled(rangeEnabled);
	}

	/**
	 * Get the title associated with this panel
	 *
	 * @return title for this panel
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Initialize the dialog with custom properties.
	 *
	 * @param obj the property object to be processed.
	 */
	public void setProperties(Object obj) {
		// Anything other than MrkFilterProperties is ignored and leaves the panel as it was;
		// properties stays null in that case, which updateProperties relies on not happening.
		if (obj instanceof MrkFilterProperties) {
			this.properties = (MrkFilterProperties) obj;
		} else {
			return;
		}

		// Get the page range setting
		int pageRangeType = properties.getPageRangeTypeToShow();

		// Initialize the state of the UI buttons
		allPagesButton.setSelected(false);
		currentPageButton.setSelected(false);
		pageRangeButton.setSelected(false);
		// Type 1 is Current Page and 2 is Page Range; 0 and any unknown value fall back to All
		// Pages.
		switch (pageRangeType) {
			case 1:
				currentPageButton.setSelected(true);
				break;
			case 2:
				pageRangeButton.setSelected(true);
				break;
			default:  // Select All Pages
				allPagesButton.setSelected(true);
				break;
		}
		// The raw type is passed on, so only type 2 enables the range fields.
		updateRangeFields(pageRangeType);
		// The stored bounds are shown even when the range option is not selected, so they come
		// back if the user switches to it.
		fromPageField.setText(properties.getFirstPageToShow() + "");
		toPageField.setText(properties.getLastPageToShow() + "");
	}

	/**
	 * Validate the properties and report appropriate error messages.
	 *
	 * @return true if there are no user input errors
	 */
	public boolean validateProperties() {
		boolean isValid = true;
		// This default message and field apply to parse failures, non-positive values and from >
		// to.
		String message = "MARKUP_FILTER_INVALID_PAGE_RANGE";
		CTextField textfield = fromPageField;
		// Range should be validated only if it's actually needed
		if (pageRangeButton.isSelected()) {
			try {
				int from = Integer.parseInt(fromPageField.getText());
				int to = Integer.parseInt(toPageField.getText());
				// Example with 10 pages: 3..5 passes, 5..3 or 0..4 get the generic message, 12..15
				// flags the from field and 3..12 flags the to field.
				if ((from <= 0) || (to <= 0) || (from > to)) {
					isValid = false;
				} else if (from > totalPages) {
					isValid = false;
					message = "MARKUP_FILTER_INVALID_PAGE_EXCEEDS_TOTAL";
				} else if (to > totalPages) {
					isValid = false;
					message = "MARKUP_FILTER_INVALID_PAGE_EXCEEDS_TOTAL";
					textfield = toPageField;
				}
			} catch (Exception e) {
				isValid = false;
			}
		}
		if (!isValid) {
			// Update the dialog message panel and set focus to the
			// textfield.
			showError(translate(message), textfield);
		}
		return isValid;
	}

	/**
	 * Retrieve the updated filter properties.  These properties will be
	 * saved to the database if the OK button is pressed.
	 */
	public void updateProperties() {
		// The fields are parsed even when the range option is not chosen, so leftover bad text
		// only logs an error and falls back to 1..1.
		int pageRangeType = 0;
		int from;
		int to;
		try {
			from = Integer.parseInt(fromPageField.getText());
			to = Integer.parseInt(toPageField.getText());
		} catch (Exception e) {
			Messages.error("FilterPageNumber.updateProperties:  " +
					"Failed to get page range.");
			from = 1;
			to = 1;
		}

		if (allPagesButton.isSelected()) {
			pageRangeType = 0;
		} else if (currentPageButton.isSelected()) {
			pageRangeType = 1;
		} else if (pageRangeButton.isSelected()) {
			pageRangeType = 2;
		}
		// currentPage is always passed, whichever type is chosen.
		properties.setPagesToShow(pageRangeType, currentPage, from, to);
	}

	/**
	 * Called when this panel is selected.  Use this method just prior to
	 *  the panel being displayed.
	 */
	public void selectNotify() {
	}
}
