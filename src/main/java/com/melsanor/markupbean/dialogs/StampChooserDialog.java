package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The dialog that allows the user to select any of the loaded stamps for placing on pages.
 */
public class StampChooserDialog extends BaseDialog implements ActionListener
{

    /**
     * Filled from stampNames each time show rebuilds the content.
     */
    private CComboBox stampCombo = GUIFactory.createComboBox();
    private CCheckBox resizeCheck = GUIFactory.createCheckBox();

    private CButton okButton = GUIFactory.createButton();
    private CButton cancelButton = GUIFactory.createButton();

    private String[] stampNames = null;
    /**
     * -1 means canceled or never confirmed; only OK stores the combo index.
     */
    private int selectedIndex = -1;

    /**
     * Creates a new instance of <code>StampChooserDialog</code>.
     * 
     * @param f The owner frame.
     * @param stampNames Array of stamp names to display in the list.
     */
    public StampChooserDialog(Frame f, String stampNames[])
    {
        super(f, "IntelliStamp");

        initTexts();
        // Stored after initTexts; the combo is filled only in show, so a null array fails there
        // and not here.
        this.stampNames = stampNames;

        this.setLocationRelativeTo(f);
    }

    /**
     * Show the dialog.
     */
    public void show()
    {
        // Content is rebuilt on every show, so showing the dialog again adds the panel and the
        // listeners again, and each click then fires once per call.
        buildContent();
        super.show();
    }

    private void buildContent()
    {
        CPanel listPanel = GUIFactory.createPanel(new StackLayout(1, 0, 10, 10));
        listPanel.setBorder(GUIFactory.createTitledBorder(lookupString("CHOOSE_STAMP")));
        listPanel.add(stampCombo);

        CPanel buttonPanel = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        buttonPanel.setBorder(null);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        CPanel newContentPanel = GUIFactory.createPanel(new BorderLayout(10, 10));
        newContentPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
        newContentPanel.add(listPanel, BorderLayout.CENTER);
        newContentPanel.add(buttonPanel, BorderLayout.EAST);
        newContentPanel.add(resizeCheck, BorderLayout.SOUTH);
        // Resizing is checked each time the content is built, so a choice from an earlier showing
        // is reset.
        resizeCheck.setSelected(true);

        fillStampList();

        // add everything to the content pane
        getContentPane().add(newContentPanel, BorderLayout.CENTER);

        // listen to button clicks
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // final size adjustments
        pack();
    }

    // interface ActionListener ------------------------------------------------------------

    /**
     * Reacts to clicks on the <i>OK</i> and <i>Cancel</i> buttons closing the dialog in both cases. However, in the first case this method stores the
     * selected list item which can be later queried using <code>getSelectedIndex()</code>.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
            selectedIndex = stampCombo.getSelectedIndex();
        else
            selectedIndex = -1;
        close();
    }

    // dialog logic ---------------------------------------------------------------------------

    /**
     * Gets the array index of the currently selected stamp in the list.
     * 
     * @return The array index of the selected stamp or <code>-1</code> if the dialog was canceled.
     */
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Returns whether the resize option is enabled in the dialog.
     * 
     * @return <code>true</code> if resizing is enabled, <code>false</code> otherwise.
     */
    public boolean isResizingEnabled()
    {
        return resizeCheck.isSelected();
    }

    // others
    private void initTexts()
    {
        setTitle(lookupString("INTELLISTAMP"));
        resizeCheck.setText(lookupString("ENABLE_RESIZING"));
        okButton.setText(lookupString("OK"));
        cancelButton.setText(lookupString("CANCEL"));
    }

    /**
     * Falls back to the key itself, so a missing resource shows the key name rather than nothing.
     */
    private String lookupString(String name)
    {
        String result = Resources.loadMrkDialogString(name);
        return result != null ? result : name;
    }

    private void fillStampList()
    {
        // Cleared first so a rebuild on a later show does not list the names twice.
        stampCombo.removeAllItems();
        for (int i = 0; i < stampNames.length; ++i)
        {
            stampCombo.addItem(stampNames[i]);
        }
    }
}
