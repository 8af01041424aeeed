/*
 * Shows a given vector of error entries in a scrolling list under a message label, in a resizable
 * dialog whose first button closes it and whose second opens the frame's help.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

public class SMVueMassErrorDialog extends VueBasicDialog {
    private CList errorList = GUIFactory.createList();

    public SMVueMassErrorDialog(VueFrame aVueFrame, String title, Vector errors) {
        super(aVueFrame, title, new String[] { "OK", "HELP" }, null, true);
        setResizable(true);
        // The list rows come straight from the given vector's elements.
        errorList.setListData(errors);
    }

    protected void buildContent() {
        super.buildContent();

        CScrollPane pane = GUIFactory.createScrollPane();
         pane.setViewportView((Component) errorList);
         // This size is only the starting area, because the dialog is resizable.
         pane.setPreferredSize(new Dimension(210,140));

        CLabel label = GUIFactory.createLabel(getResourceString("MASS_PROP_FAIL_MSG_"));

        CPanel panel = GUIFactory.createPanel();
        panel.setLayout(new BorderLayout());
        panel.add((Component) label, BorderLayout.NORTH);
        panel.add((Component) pane, BorderLayout.CENTER);
        setContent(panel);
    }

    protected void buttonPressed(int buttonIndex) {
        // Indexes follow the button names passed to super: 0 is OK and 1 is HELP; any other index
        // is ignored.
        switch (buttonIndex) {
        case 0:
            close();
            break;
        case 1:
            getFrame().showHelp();
            break;
        default:
            return;
        }
    }

}
