/*
 * Dialog for entering or viewing a block of text, with OK, Cancel and Font buttons and an optional
 * combo box for picking one of nine alignments. When the dialog is editable, OK stays disabled
 * while the text area is empty; textValueChanged and setText switch it. OK copies the area's text
 * into resultText and marks the dialog confirmed, so callers read getText and the confirmed state
 * after it closes. The Font button opens a FontChooserDialog, which is created on first use and
 * reused; a confirmed choice goes through setTextFont.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class TextDialog
         extends BaseDialog
         implements ActionListener, TextListener {

    private CTextArea textArea = null;
    private CButton okButton = GUIFactory.createButton();
    private CButton cancelButton = GUIFactory.createButton();
    private CButton fontButton = GUIFactory.createButton();
    private CComboBox alignmentBox = null;

    /**
     * Holds the font as chosen, at its own size. The text area shows a size-14 copy of it.
     */
    private CFont font = null;
    /**
     * Written only when OK is pressed; otherwise it stays empty.
     */
    private String resultText = "";
    
    /**
     * Static, and overwritten in place with localized names the first time an alignment dialog
     * loads its strings, so all instances share the localized entries. getSelectedAlignment
     * returns an index into this order.
     */
    private static final String[] alignmentNames = { "ALIGN_TOPLEFT",
            "ALIGN_TOPCENTER", "ALIGN_TOPRIGHT", "ALIGN_CENTERLEFT",
            "ALIGN_CENTERCENTER", "ALIGN_CENTERRIGHT", "ALIGN_BOTTOMLEFT",
            "ALIGN_BOTTOMCENTER", "ALIGN_BOTTOMRIGHT" };

    private String borderTitle, alignmentLabel;
    private FontChooserDialog fontDialog;
    /**
     * Static guard so the shared alignment names are localized at most once per class load.
     */
    private static boolean stringsLoaded = false;
    private final CFont defaultFont = Graphics2DFactory.getDefaultFont();

    public TextDialog(Frame frame) {
        this(frame, false);
    }

    public TextDialog(Frame frame, boolean alignmentOption) {
        this(frame, alignmentOption, false);
    }

    public TextDialog(Frame frame, boolean alignmentOption, boolean readOnly) {
        super(frame, "Text");
        // Must come before the layout is built, because borderTitle and alignmentLabel are read
        // below and the button labels are set here.
        loadStrings(alignmentOption);
        this.setFont(defaultFont);
        this.getContentPane().setLayout(new BorderLayout());
        CPanel mainPanel = GUIFactory.createPanel();
        mainPanel.setLayout(new BorderLayout(10, 10));
        mainPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10,
                10)));
        this.getContentPane().add(mainPanel);

        // Create the text panel
        CPanel textPanel = GUIFactory.createPanel();
        textPanel.setBorder(GUIFactory.createTitledBorder(borderTitle));
        textPanel.setLayout(new BorderLayout());
        textArea = GUIFactory.createTextArea();
        textArea.setAlignment(0);
        // Read-only dialogs leave OK enabled and get no text listener. Editable ones start with OK
        // disabled until text appears.
        if (!readOnly) {
            okButton.setEnabled(false);
            textArea.addTextListener(this);
        }
        if (font != null) {
            textArea.setFont(font);
        }
        CScrollPane scrollPane = GUIFactory.createScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        textPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(textPanel, BorderLayout.CENTER);

        // Create the button panel.
        CPanel buttonPanel = GUIFactory.createPanel();
        buttonPanel.setLayout(new StackLayout(1, 5, 10,
                10));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(fontButton);
        mainPanel.add(buttonPanel, BorderLayout.EAST);
        pack();

        // Register listeners;
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        fontButton.addActionListener(this);
        if (alignmentOption) {
            alignmentBox = GUIFactory.createComboBox(alignmentNames);
            buttonPanel.add(GUIFactory.createLabel(alignmentLabel));
            buttonPanel.add(alignmentBox);
        }

        setLocationRelativeTo(frame);
    }

    private void loadStrings(boolean alignmentOption) {
        String title = Resources.loadMrkDialogString("TEXT");
        if (title != null) {
            this.setTitle(title);
        }
        title = Resources.loadMrkDialogString("TEXT_LABEL");
        if (title != null) {
            borderTitle = title;
        }
        title = Resources.loadMrkDialogString("OK");
        if (title != null) {
            okButton.setText(title);
        }
        title = Resources.loadMrkDialogString("CANCEL");
        if (title != null) {
            cancelButton.setText(title);
        }
        title = Resources.loadMrkDialogString("FONT_LABEL");
        if (title != null) {
            fontButton.setText(title);
        }
        title = Resources.loadMrkDialogString("TEXT_ALIGNMENT");
        if (title != null) {
            alignmentLabel = title;
        }

        // Runs only when an alignment box is wanted and no earlier dialog has localized the names.
        // A missing string keeps the raw key at that position.
        if (alignmentOption && !stringsLoaded) {
            for (int i = 0; i < alignmentNames.length; i++) {
                title = Resources.loadMrkDialogString(alignmentNames[i]);
                if (title != null) {
                    alignmentNames[i] = title;
                }
                stringsLoaded = true;
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        // Three separate checks; an event's source matches at most one of the buttons.
        if (event.getSource() == cancelButton) {
            setConfirmed(false);
            this.close();
        }

        if (event.getSource() == okButton) {
            setConfirmed(true);
            resultText = textArea.getText();
            this.close();
        }

        if (event.getSource() == fontButton) {
            if (fontDialog == null) {
                // The frame comes from BaseDialog. The chooser is kept and reused on later clicks.
                fontDialog = new FontChooserDialog(frame);
            }

            // Preloads the chooser with the current choice, if one exists.
            if (font != null) {
                fontDialog.setFont(font);
            }

            fontDialog.setLocationComponent(this);
            fontDialog.centerOnLocationOrParent();
            fontDialog.show();
            // A cancelled chooser leaves the current font unchanged.
            if (fontDialog.isConfirmed()) {
                this.setTextFont(fontDialog.getSelectedFont());
            }
        }
    }

    /**
     * One-way: passing false does not re-enable anything. OK stays usable so the dialog can still
     * be closed.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            textArea.setEditable(false);
            cancelButton.setEnabled(false);
            fontButton.setEnabled(false);
        }
    }

    public String getText() {
        return resultText;
    }

    /**
     * Null or empty text is ignored, leaving the area and the OK button's state as they were.
     * Non-empty text enables OK.
     */
    public void setText(String text) {
        if (text != null && text.length() > 0) {
            textArea.setText(text);
            textArea.setAlignment(0);
            okButton.setEnabled(true);
        }
    }

    public CFont getTextFont() {
        return font;
    }

    public void setTextFont(CFont newFont) {

        // A null font falls back to the default. The stored font keeps its own size, while the
        // area gets a size-14 copy. For example, a 10-point choice is stored at 10 and shown at
        // 14.
        if (newFont == null) {
            newFont = defaultFont;
        }
        font = newFont;

        CFont font = Graphics2DFactory.createFont(newFont.getName(), newFont.getStyle(), 14);
        textArea.setFont(font);
    }

    public int getSelectedAlignment() {
        if (alignmentBox != null) {
            return alignmentBox.getSelectedIndex();
        }
        // Dialogs built without the alignment option report index 0.
        return 0;
    }

    /**
     * Ignored when no alignment box exists.
     */
    public void setSelectedAlignment(int index) {
    	if (alignmentBox != null) {
    		alignmentBox.setSelectedIndex(index);
    	}
    }
    
	/**
	 * Switches OK on or off after each edit, so an emptied area cannot be confirmed.
	 */
	public void textValueChanged(TextEvent event) {
		if ((textArea.getText() == null) || (textArea.getText().length() == 0)) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

}
