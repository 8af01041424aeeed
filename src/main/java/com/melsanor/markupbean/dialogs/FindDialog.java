/*
 * Modal dialog for searching the text of the CTextComponent given at construction. Its widgets are
 * built on the first show() rather than in the constructor, so fields such as findField and
 * downButton stay null until then. The Next button runs findNext, which reads the search text and
 * options. It then calls find, which picks a start position from the caret or current selection,
 * passes the scan to Util.find and selects any match in the target. That selection becomes the
 * start point for the next press. Cancel closes the dialog.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextComponent;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SDialog;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.border.CBevelBorder;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog for searching text in a text component.
 */
public class FindDialog extends SDialog implements ActionListener {

    /**
     * Replaced by a new label inside buildContent, so this initial instance is never added to the
     * layout.
     */
    private CLabel findLabel = GUIFactory.createLabel();

    private CPanel optionsPanel;

    private CTextField findField;

    private CCheckBox matchWholeBox;

    private CCheckBox matchCaseBox;

    private CRadioButton upButton;

    private CRadioButton downButton;

    private CButton nextButton;

    private CButton cancelButton;

    /* the text component on which the text search is performed */
    private CTextComponent target;

    /** ready flag. */
    private boolean built = false;

    /**
     * Parameterized constructor.
     * 
     * @param owner
     *            The parent frame.
     * @param textComponent
     *            The CTextComponent.
     */
    public FindDialog(Frame owner, CTextComponent textComponent) {
        super(owner);
        setDefaultCloseOperation(2);
        setResizable(false);
        setVisible(false);
        // Modal, so the owner frame cannot be used while the search dialog is open.
        setModal(true);
        // Kept both as the component being searched and as the reference point for centring in
        // build.
        target = textComponent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Dialog#show()
     */
    public void show() {
        // Later calls skip the build, so the same widgets and the chosen options carry over from
        // one opening to the next.
        if (!built) {
            build();
        }

        super.show();
    }

    /**
     * Initializes this for display.
     */
    private void build() {
        if (built) {
            return;
        }

        // The flag is set before buildContent runs, so a build that throws is not retried. The
        // error is reported through Messages, and the dialog is still packed with whatever
        // components were added.
        built = true;
        setTitle(localize("FIND"));
        try {
            buildContent();
        } catch (Exception e) {
            Messages.msg("Unable to build text search dialog", e);
        }
        pack();
        setLocationRelativeTo(target);
    }

    /**
     * Builds up the dialog.
     */
    protected void buildContent() {
        CPanel upPanel = GUIFactory.createPanel();
        upPanel.setLayout(new BorderLayout(10, 10));
        // The label text comes from localize, falling back to the raw key when no dialog string
        // exists.
        findLabel = createLabel("FINDWHAT_");
        upPanel.add(findLabel, BorderLayout.WEST);
        findField = createTextField();
        findField.setPreferredSize(new Dimension(100, 25));
        upPanel.add(findField, BorderLayout.CENTER);

        // checks panel
        CPanel checksPanel = GUIFactory.createPanel();
        checksPanel.setLayout(new StackLayout(1, 0, 10, 10));
        matchWholeBox = createCheckBox("MATCHWHOLE");
        matchCaseBox = createCheckBox("MATCHCASE");
        checksPanel.add(matchWholeBox);
        checksPanel.add(matchCaseBox);
        // One bevel border instance is shared by both check boxes.
        CBevelBorder bevel = GUIFactory.createBevelBorder(1,
                Color.lightGray, Color.darkGray);
        matchWholeBox.setBorder(bevel);
        matchCaseBox.setBorder(bevel);

        // direction panel
        CPanel directionPanel = GUIFactory.createPanel();
        directionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
        directionPanel.setBorder(GUIFactory.createTitledBorder(localize("DIRECTION")));
        CButtonGroup grp = GUIFactory.createButtonGroup();
        upButton = createRadioButton("UP", grp);
        directionPanel.add(upButton);
        downButton = createRadioButton("DOWN", grp);
        directionPanel.add(downButton);
        // set the default direction to down
        downButton.setSelected(true);

        // row panel
        CPanel rowPanel = GUIFactory.createPanel();
        rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // rowPanel uses FlowLayout, which ignores these constraints and lays components out left
        // to right in add order: the checks panel first, then the direction panel.
        rowPanel.add(checksPanel, BorderLayout.EAST);
        rowPanel.add(directionPanel, BorderLayout.WEST);

        CPanel lowPanel = GUIFactory.createPanel();
        lowPanel.setLayout(new BorderLayout(10, 10));
        lowPanel.add(upPanel, BorderLayout.NORTH);
        lowPanel.add(rowPanel, BorderLayout.CENTER);

        // getContentPanel creates the options panel and installs it in the real content pane on
        // first use.
        CPanel contentPane = this.getContentPanel();
        contentPane.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
        contentPane.setLayout(new BorderLayout(10, 10));
        contentPane.add(lowPanel, BorderLayout.CENTER);

        // Must run after the content is added, because it puts the button column into the EAST
        // region of the same options panel.
        buildButtons();
    }

    /**
     * Builds the dialog buttons.
     */
    private void buildButtons() {
        CPanel buttonContainer = GUIFactory.createPanel(new StackLayout(
                1, 5, 10, 10));
        buttonContainer.setBorder(null);

        nextButton = createButton("NEXT");
        buttonContainer.add(nextButton);

        cancelButton = createButton("CANCEL");
        buttonContainer.add(cancelButton);

        this.getContentPanel().add(buttonContainer, BorderLayout.EAST);
    }

    private CLabel createLabel(String key) {
        CLabel label = GUIFactory.createLabel();
        label.setText(localize(key));
        return label;
    }

    private CTextField createTextField() {
        CTextField textField = GUIFactory.createTextField();
        // Pressing Enter in the field also reaches actionPerformed, but its source matches neither
        // button, so no branch runs.
        textField.addActionListener(this);
        return textField;
    }

    private CButton createButton(String key) {
        CButton b = GUIFactory.createButton();
        setButtonText(b, key);
        // Only push buttons get a listener. The check boxes and radio buttons are read later, when
        // a search runs.
        b.addActionListener(this);
        return b;
    }

    private CCheckBox createCheckBox(String key) {
        CCheckBox chkBox = GUIFactory.createCheckBox();
        setButtonText(chkBox, key);
        return chkBox;
    }

    private CRadioButton createRadioButton(String key,
            CButtonGroup buttonGroup) {
        CRadioButton radioButton = GUIFactory.createRadioButton();
        setButtonText(radioButton, key);
        buttonGroup.add(radioButton);
        return radioButton;
    }

    private void setButtonText(CAbstractButton button, String key) {
        String[] textAndMnemonic = getTextAndMnemonic(key);
        button.setText(textAndMnemonic[0]);
        // Uses the first character of the mnemonic string, so that string must be non-empty.
        button.setMnemonic(textAndMnemonic[1].charAt(0));
    }

    /**
     * The key is localized first, and that localized name is then looked up again for display text
     * and a mnemonic. For example, if Resources.getText returns null for the name found under
     * "NEXT", the button text falls back to the raw key "NEXT", not to the localized name.
     */
    private String[] getTextAndMnemonic(String key) {
        String name = localize(key);
        final String[] result = new String[2];
        result[0] = Resources.getText(name);
        if (result[0] == null) {
            result[0] = key;
        }
        result[1] = "" + Resources.getMnemonic(name);
        return result;
    }

    private CPanel getContentPanel() {
        // Created once and reused. The outer content pane gets a gapless BorderLayout with this
        // panel in its centre.
        if (optionsPanel == null) {
            optionsPanel = GUIFactory.createPanel();
            optionsPanel.setLayout(new BorderLayout(10, 10));
            this.getContentPane().setLayout(new BorderLayout(0, 0));
            this.getContentPane().add(optionsPanel, BorderLayout.CENTER);
        }
        return optionsPanel;
    }

    private String localize(String key) {
        String localized = Resources.loadMrkDialogString(key);
        // A missing dialog string falls back to the key itself.
        return (localized == null) ? key : localized;
    }

    private String getFindText() {        
        return this.findField.getText();
    }

    private boolean isMatchWhole() {        
        return this.matchWholeBox.isSelected();
    }

    private boolean isCaseInsensitive() {        
        // Inverted: an unticked Match case box means the search ignores case.
        return !this.matchCaseBox.isSelected();
    }

    private boolean isDownDirection() {        
        return this.downButton.isSelected();
    }

    /**
     * Finds the next occurrence/instance of the search text.
     */
    private void findNext() {
        String findText = getFindText();
        // Text that is empty or only whitespace starts no search and shows no message. The field
        // is read a second time for the actual call.
        if (findText != null && !findText.trim().equals("")) {
            if (!this.find(getFindText(), this.isMatchWhole(),
                    this.isCaseInsensitive(), this.isDownDirection())) {
                // Shown only after a real search that returned no match.
                showMessage("STRNOTFOUND");
            }
        }
    }

    /**
     * Retrieves a localized string and shows it in a dialog.
     * 
     * @param messageKey The key for the string to be retrieved.
     */
    private void showMessage(String messageKey) {
        if (messageKey != null) {
            String message = localize(messageKey);
            
            String title = Resources.loadFrameString("JVUE_SHORTNAME");
            // The message box is parented to this dialog, not to the target's frame.
            GUIFactory.createOptionPane().showMessageDialog(this, message,
                    title, 2);
        }
    }

    /**
     * Searches for a particular String in the target text component.
     * 
     * @param text
     *            The string to be searched.
     * @param wholeWord
     *            Is the word to be searched a whole word?
     * @param ignoreCase
     *            Should case be ignored while searching?
     * @param searchDown
     *            Does the search has be done down?
     * @return <code>true</code> if the String was found;
     *         <code>false</code> otherwise.
     */
    private boolean find(String text, boolean wholeWord,
            boolean ignoreCase, boolean searchDown) {

        // The whole text of the target is searched as one string.
        String plainTxt = target.getText();
        if (text == null || text.trim().equals("")) {
            return false;
        }
        // With no usable selection, the search starts at the caret.
        int currentPos = target.getCaretPosition();
        String selectedText = target.getSelectedText();
        if (selectedText != null && !selectedText.trim().equals("")) {
            
            // When a non-blank selection exists, it is skipped over. For a selection spanning
            // 10..15, a downward search starts at 15 and an upward search starts at 9. A selection
            // of only whitespace is ignored and the caret is used instead.
            currentPos = searchDown ? target.getSelectionEnd() : target.getSelectionStart() - 1;            
        }
        int foundPos = Util.find(plainTxt, currentPos, text, wholeWord,
                ignoreCase, searchDown);
        boolean found = false;
        // Util.find signals no match with -1.
        if (foundPos != -1) {
            found = true;
            // Selects text.length() characters from the hit, e.g. a hit at 20 for "abc" selects
            // 20..23. Because the next search starts from this selection, repeated Next presses
            // move on to later (or earlier) matches.
            target.select(foundPos, foundPos + text.length());
        }

        return found;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent ae) {

        Object source = ae.getSource();
        // Matches on source identity, so only the two buttons built in buildButtons trigger
        // actions.
        if (source == this.nextButton) {
            findNext();
        } else if (source == this.cancelButton) {
            close();
        }
    }

}
