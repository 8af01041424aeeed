package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;

/** Asks where a resource the server did not find (a font, an xref...) can be found. */
public class MissingResourceDialog extends VueBasicDialog {

    private final PAN_RESOURCEINFO m_info;
    private final CTextField m_path = GUIFactory.createTextField();
    private final CButton m_browse = createButton("BROWSE");

    /** @param alternateLocation the document that refers to the resource */
    public MissingResourceDialog(VueFrame frame, PAN_RESOURCEINFO info, String alternateLocation) {
        super(frame, "SELECT_RESOURCE");
        m_info = info;
        m_path.setColumns(30);
        // The field starts with the path the server reported.
        m_path.setText(info.getPath());
        m_browse.addActionListener(this);
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        panel.add(createLabeledField("RESOURCE_FILE", GUIFactory.createLabel(getMissingName())));
        CPanel path = GUIFactory.createPanel(new BorderLayout(5, 5));
        path.add(m_path, BorderLayout.CENTER);
        path.add(m_browse, BorderLayout.EAST);
        panel.add(path);
        setContent(panel);
    }

    protected void dialogAction(ActionEvent e) {
        FileDialog dialog = createFileDialog("SELECT_RESOURCE", FileDialog.LOAD);
        // The missing name is offered as the file name.
        dialog.setFile(getMissingName());
        dialog.setVisible(true);
        // getFile is null when the user cancels, and the typed path is then kept.
        if (dialog.getFile() != null)
            m_path.setText(dialog.getDirectory() + dialog.getFile());
        dialog.dispose();
    }

    /** The resource's name, or its path when it has none (a link's target). */
    private String getMissingName() {
        // A null or empty name falls back to the path.
        return (m_info.getName() != null && m_info.getName().length() > 0) ? m_info.getName() : m_info.getPath();
    }

    /** The path the user gave. */
    public String getLocatedPath() {
        // Returns the field as it stands: possibly the unchanged or an empty path.
        return m_path.getText();
    }
}
