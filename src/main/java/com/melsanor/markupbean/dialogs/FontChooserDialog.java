/*
 * Lets the user pick a font family, a size and bold, italic and underline flags, shows a preview
 * and exposes the result through getSelectedFont. The constructor loads localized labels and the
 * size list, builds the layout, fills the font list and then selects the initial font in the
 * controls. Each style checkbox, either combo and the OK button lead through actionPerformed to
 * updateSelectedFont, which rebuilds selectedFont from the current controls. After a control
 * change the preview is laid out again and repainted. Cancel only clears the confirmed flag, so
 * selectedFont keeps the last font built.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is a dialog box that allows the user to choose a font size, style, and name.
 * 
 * @see CFont
 */

public class FontChooserDialog extends BaseDialog implements ActionListener
{

    /**
     * Upper bound for a parsed size; typing 5000 in the size field yields a 1000 point font.
     */
    private static final int MAX_SIZE = 1000;

    private static final Dimension sizeFieldDimension = new Dimension(60, 20);

    /** Some font sizes for convenience. */
    private static final String[] FONT_SIZES = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$
    

    /**
     * Read once per dialog; layoutComponents adds these names to fontCombo in the same order.
     */
    private final String[] fontNames = Graphics2DFactory.getFontList();

    /**
     * Applied to the controls at the end of construction; style 0 sets none of the bold, italic or
     * underline bits.
     */
    private final CFont initialFont = Graphics2DFactory.createFont("Dialog", 0, 12); //$NON-NLS-1$

    /**
     * Replaced on every control change and on OK; its size is also the fallback when the typed
     * size is not positive.
     */
    private CFont selectedFont = Graphics2DFactory.createFont("Dialog", 0, 12); //$NON-NLS-1$

    private CComboBox fontCombo = GUIFactory.createComboBox();

    private CComboBox sizeCombo = GUIFactory.createComboBox();

    /**
     * Default border title; initLabels may replace it, and it must run before layoutComponents,
     * which reads it.
     */
    private String fontLabelText = "Font :"; //$NON-NLS-1$

    private String sizeLabelText = "Size :"; //$NON-NLS-1$

    private CCheckBox boldCheck = GUIFactory.createCheckBox();

    private CCheckBox italicCheck = GUIFactory.createCheckBox();

    private CCheckBox underlineCheck = GUIFactory.createCheckBox();

    /**
     * Sits in the scroll pane; actionPerformed revalidates and repaints it after each control
     * change.
     */
    private Component previewPanel = new SamplePreview(this);

    private CButton okButton = GUIFactory.createButton("Ok"); //$NON-NLS-1$

    private CButton cancelButton = GUIFactory.createButton("Cancel"); //$NON-NLS-1$




    /**
     * Creates an instance of the FontChooserDialog.
     */
    public FontChooserDialog(Frame owner)
    {
        super(owner);
        // Must come before layoutComponents, because the border titles read the label fields and
        // the size items are added here.
        initLabels();
        // pack at the end resizes the window to its preferred size, so this size holds only until
        // then.
        setSize(300, 350);
        layoutComponents();
        // The font list is filled by layoutComponents, so the initial font can be selected in it
        // only now.
        setFont(initialFont);
        // Position is computed from the size set above, before pack changes it.
        this.setLocationRelativeTo(owner);
        pack();
    }



    private void initLabels()
    {
        // For each key, a null lookup keeps the existing text or field default.
        String title = Resources.loadMrkDialogString("FONT"); //$NON-NLS-1$
        if (title != null)
        {
            setTitle(title);
        }

        title = Resources.loadMrkDialogString("FONT_LIST"); //$NON-NLS-1$
        if (title != null)
        {
            fontLabelText = title;
        }

        title = Resources.loadMrkDialogString("SIZE_LIST"); //$NON-NLS-1$
        if (title != null)
        {
            sizeLabelText = title;
        }

        // The style checkboxes start with no text, so each gets an English fallback when its
        // resource is missing.
        title = Resources.loadMrkDialogString("BOLD"); //$NON-NLS-1$
        if (title != null)
        {
            boldCheck.setText(title);
        }
        else
        {
            boldCheck.setText("Bold"); //$NON-NLS-1$
        }

        title = Resources.loadMrkDialogString("ITALIC"); //$NON-NLS-1$
        if (title != null)
        {
            italicCheck.setText(title);
        }
        else
        {
            italicCheck.setText("Italic"); //$NON-NLS-1$
        }

        title = Resources.loadMrkDialogString("UNDERLINE"); //$NON-NLS-1$
        if (title != null)
        {
            underlineCheck.setText(title);
        }
        else
        {
            underlineCheck.setText("Underline"); //$NON-NLS-1$
        }

        title = Resources.loadMrkDialogString("OK"); //$NON-NLS-1$

        if (title != null)
        {
            okButton.setText(title);
        }

        title = Resources.loadMrkDialogString("CANCEL"); //$NON-NLS-1$

        if (title != null)
        {
            cancelButton.setText(title);
        }

        int size = 0;
        // Tokens from the resource become size items as given, with no check that they are
        // numbers; if the resource is missing, the built-in FONT_SIZES list is used instead.
        StringBuffer toParse = Resources.loadMrkDialogStringBuffer("FONT_SIZE_LIST"); //$NON-NLS-1$

        if (toParse != null)
        {
            String token = Resources.nextPart(toParse);

            while (token != null)
            {
                sizeCombo.addItem(token);
                token = Resources.nextPart(toParse);
                ++size;
            }
        }
        else
        {
            for (int i = 0; i < FONT_SIZES.length; i++)
            {
                sizeCombo.addItem(FONT_SIZES[i]);
            }
        }
    }



    private void layoutComponents()
    {
        getContentPane().setLayout(new BorderLayout());

        CPanel contentPanel = GUIFactory.createPanel();
        contentPanel.setLayout(new BorderLayout(10, 10));
        contentPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        CPanel topPanel = GUIFactory.createPanel();
        topPanel.setLayout(new BorderLayout(10, 10));

        CPanel fontListPanel = GUIFactory.createPanel();
        fontListPanel.setBorder(GUIFactory.createTitledBorder(fontLabelText));
        fontListPanel.add(fontCombo);
        topPanel.add(fontListPanel, BorderLayout.CENTER);

        CPanel sizeListPanel = GUIFactory.createPanel();
        sizeListPanel.setBorder(GUIFactory.createTitledBorder(sizeLabelText));
        // Editable so any size can be typed; updateSelectedFont parses and clamps the text.
        sizeCombo.setEditable(true);
        sizeCombo.setPreferredSize(sizeFieldDimension);
        sizeListPanel.add(sizeCombo);
        topPanel.add(sizeListPanel, BorderLayout.EAST);

        CPanel fontStylePanel = GUIFactory.createPanel();
        fontStylePanel.setLayout(new StackLayout(3, 5, 10, 10));
        fontStylePanel.add(boldCheck);
        fontStylePanel.add(italicCheck);
        fontStylePanel.add(underlineCheck);
        topPanel.add(fontStylePanel, BorderLayout.SOUTH);

        CScrollPane scrollPanel = GUIFactory.createScrollPane();
        scrollPanel.setViewportView(previewPanel);
        scrollPanel.setPreferredSize(new Dimension(100, 110));

        CPanel buttonPanel = GUIFactory.createPanel();
        buttonPanel.setLayout(new StackLayout(2, 5, 20, 10, true));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        contentPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.add(scrollPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Populate the font list
        int fontListSize = fontNames.length;
        // Both combos are filled before any listener is attached, so populating them does not run
        // actionPerformed.
        for (int i = 0; i < fontListSize; i++)
        {
            fontCombo.addItem(fontNames[i]);
        }

        // Register an ActionListener to listen to button clicks
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        italicCheck.addActionListener(this);
        boldCheck.addActionListener(this);
        underlineCheck.addActionListener(this);
        fontCombo.addActionListener(this);
        sizeCombo.addActionListener(this);

    }

    /**
     * Returns the font chosen in this dialog.
     * 
     * @return the font chosen in this dialog
     */
    public CFont getSelectedFont()
    {
        return selectedFont;
    }

    /**
     * Sets the font family
     * 
     * @param name
     *            the name of the font to set
     */
    public void setFontName(String name)
    {
        fontCombo.setSelectedItem(name);
    }

    /**
     * Sets the font size
     * 
     * @param size
     *            the size of the font
     */
    public void setFontSize(int size)
    {
        // Sizes below 1 are raised to 1, so setFontSize(0) selects "1".
        if (size < 1)
        {
            size = 1;
        }

        // The size is turned into its decimal text, for example 12 becomes "12", so it can be
        // compared with the String items.
        Object newSize = new StringBuffer().append("").append(size).toString(); //$NON-NLS-1$
        int positionID = 0;
        for (int i = 0; i < sizeCombo.getItemCount(); i++)
        {
            // If the text is already listed, it is selected and nothing is added.
            if (((String) newSize).equals(sizeCombo.getItemAt(i)))
            {
                sizeCombo.setSelectedItem(newSize);
                return;
            }
        }
        // The size combo is editable, so it can select text that is not in the list. The text is
        // then added at the end without sorting, so 13 appears after "72".
        sizeCombo.setSelectedItem(newSize);
        sizeCombo.addItem(newSize);
    }



    /**
     * Selects the specified font in all the choice components.
     * 
     * @param font
     *            the font to set
     */
    public void setFont(CFont font)
    {
        // Checkboxes are set first, then the name, then the size, all from the given font.
        boldCheck.setSelected(font.isBold());
        italicCheck.setSelected(font.isItalic());
        underlineCheck.setSelected(font.isUnderline());
        setFontName(font.getName());
        setFontSize(font.getSize());
    }



    /**
     * This is a notification that the user pressed a button in the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        // The three checks are independent ifs, but each source matches only one of them.
        if (source == okButton)
        {
            // Rebuilds the font from the controls so the confirmed result matches what is shown at
            // the moment OK is pressed.
            updateSelectedFont();
            setConfirmed(true);
            close();
        }

        if (source == cancelButton)
        {
            // selectedFont is not restored, so getSelectedFont after Cancel returns the last font
            // built from a control change.
            setConfirmed(false);
            close();
        }

        if (source == italicCheck || source == boldCheck || source == underlineCheck || source == fontCombo || source == sizeCombo)
        {
            updateSelectedFont();
            previewPanel.invalidate();
            // With the preview set as the viewport view, two parents up is the scroll pane, which
            // is laid out again so the scroll area follows the new preview size.
            previewPanel.getParent().getParent().validate();
            previewPanel.repaint();
        }
    }



    private void updateSelectedFont()
    {
        String fontName, fontSize;

        fontName = (String) fontCombo.getCSelectedItem();

        fontSize = (String) sizeCombo.getCSelectedItem();

        // Trimmed so text such as " 14 " parses to 14.
        fontSize = fontSize.trim();
        int sizeI = StringUtil.safeParseInt(fontSize);
        // Any text that parses to zero or less keeps the current size, so "-3" leaves a 12 point
        // font at 12; above the cap, "1500" becomes 1000.
        if (sizeI <= 0)
        {
            sizeI = selectedFont.getSize();
        }
        else if (sizeI > MAX_SIZE)
            sizeI = MAX_SIZE;

        // style flags: 1 = bold, 2 = italic, 4 = underline
        int state = 0;
        // Bits are ORed together, so bold plus underline gives 1 | 4 = 5.
        if (boldCheck.isSelected())
        {
            state |= 1;
        }

        if (italicCheck.isSelected())
        {
            state |= 2;
        }

        if (underlineCheck.isSelected())
        {
            state |= 4;
        }

        // A new font object replaces the old one on every call instead of the old one being
        // changed.
        selectedFont = Graphics2DFactory.createFont(fontName, state, sizeI);
    }

}
