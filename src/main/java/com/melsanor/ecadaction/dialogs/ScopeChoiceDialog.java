/*
 * Asks the user to choose between the current page and the entire design, using two grouped radio
 * buttons with current page selected at the start. scopeIndex picks which column of the paired key
 * arrays supplies the label and title texts. The constructor builds the buttons before createBody
 * places them in a titled panel. buttonPressed stores the choice and closes the dialog.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.event.ActionListener;

public class ScopeChoiceDialog extends VueBasicDialog implements ActionListener {

    public static int OPTION_FIRST = 0;
    public static int OPTION_SECOND = 1;

    /**
     * Each key array has two entries, one for each scopeIndex value; any other index throws
     * ArrayIndexOutOfBoundsException when the buttons or the title are built.
     */
    private static final String bomScopeKeys[] = { "ECAD_BOM_SCOPE", "SCOPE" };
    private static final String currentPageKeys[] = { "ECAD_CURRENT_PAGE", "CURR_SCH_PAGE" };
    private static final String entireDesignKeys[] = { "ECAD_ENTIRE_DESIGN", "ENTIRE_SCH_DESIGN" };

    protected boolean bomScopeSelected = true;
    protected CRadioButton currentPageButton;
    protected CRadioButton entireDesignButton;

    private int scopeIndex = -1;

    public ScopeChoiceDialog(VueFrame parent, String title, int index) {
        super(parent, title);
        scopeIndex = index;
        initRadioButtons();
    }



    private void initRadioButtons() {
        CButtonGroup bg = GUIFactory.createButtonGroup();

        currentPageButton = createRadioButton(currentPageKeys[scopeIndex], bg, this);
        currentPageButton.setSelected(true);

        entireDesignButton = createRadioButton(entireDesignKeys[scopeIndex], bg, this);
    }



    protected void createBody() {
        super.createBody();

        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 10, 10));
        panel.setBorder(GUIFactory.createTitledBorder(" " + getResourceString(bomScopeKeys[scopeIndex]) + " "));

        panel.add((Component) currentPageButton);
        panel.add((Component) entireDesignButton);

        setContent(panel);

        dialogAction(null);
    }



    public void setEntireDesignSelected(boolean selected) {
        entireDesignButton.setSelected(selected);
    }



    public boolean isBomScopeSelected() {
        return bomScopeSelected;
    }



    protected void buttonPressed(int option) {
        switch (option) {
        case 0:

            setAccepted(true);
            // True means the current page was chosen; false means the entire design was chosen.
            bomScopeSelected = currentPageButton.isSelected();
            break;

        default:

            // Any other option rejects the dialog and leaves bomScopeSelected at its previous
            // value, which is true unless an earlier accept changed it.
            setAccepted(false);
            break;
        }

        close();
    }
}
