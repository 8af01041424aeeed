/*
 * Collects the settings for a conversion and returns them from getConvertOptions. The format combo
 * lists format descriptions first and rendition names after them. A selected index below
 * m_formats.length therefore picks a format, and any other index picks rendition index -
 * m_formats.length. The setters must run before buildContent, which fills the combo from them.
 * Each combo change reruns updateFileName, which gives the output file the chosen format's
 * extension and enables the pixel size only for raster formats.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.ConvertOptions;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Format;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Asks for the output of a conversion: the format (or a rendition the server keeps), the local
 * output file, the area (page or current view) and, for raster formats, the size in pixels.
 */
public class ConvertDialog extends VueBasicDialog {

    private PAN_CtlFileInfo m_fileInfo;
    private PAN_CtlRange m_pageRange;
    private PAN_CtlRange m_viewExtents;
    private int m_page;
    /**
     * Starts as an empty array rather than null, so buildContent and the index arithmetic work
     * even if setFormats is never called.
     */
    private PAN_Format[] m_formats = new PAN_Format[0];
    private String[] m_renditions = new String[0];

    private final CComboBox m_format = GUIFactory.createComboBox();
    private final CTextField m_file = GUIFactory.createTextField();
    private final CButton m_browse = createButton("BROWSE");
    private final CRadioButton m_pageArea;
    private final CRadioButton m_viewArea;
    /**
     * The default size of 1024 by 768 is used unless the user edits it; the fields are enabled
     * only for raster formats.
     */
    private final CTextField m_width = GUIFactory.createTextField("1024");
    private final CTextField m_height = GUIFactory.createTextField("768");

    public ConvertDialog(VueFrame frame, String key) {
        super(frame, key);
        CButtonGroup group = GUIFactory.createButtonGroup();
        m_pageArea = createRadioButton("CURRENT_PAGE", group, null);
        m_viewArea = createRadioButton("VIEW", group, null);
        m_pageArea.setSelected(true);
        m_file.setColumns(30);
        // The format combo and the Browse button report to this dialog and are handled in
        // dialogAction.
        m_format.addActionListener(this);
        m_browse.addActionListener(this);
    }

    public void setFileInfo(PAN_CtlFileInfo info) {
        m_fileInfo = info;
    }

    public void setPageRange(PAN_CtlRange range) {
        m_pageRange = range;
    }

    public void setViewExtents(PAN_CtlRange extents) {
        m_viewExtents = extents;
    }

    public void setPage(int page) {
        m_page = page;
    }

    public void setFormats(PAN_Format[] formats) {
        m_formats = (formats != null) ? formats : new PAN_Format[0];
    }

    public void setRenditions(String[] renditions) {
        m_renditions = (renditions != null) ? renditions : new String[0];
    }

    protected void buildContent() {
        super.buildContent();
        // Formats must be added before renditions; isRendition and getConvertOptions rely on that
        // order.
        for (int i = 0; i < m_formats.length; i++)
            m_format.addItem(m_formats[i].getDescription());
        for (int i = 0; i < m_renditions.length; i++)
            m_format.addItem(m_renditions[i]);
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        panel.add(createLabeledField("CONVERT", m_format));
        CPanel file = GUIFactory.createPanel(new BorderLayout(5, 5));
        file.add(m_file, BorderLayout.CENTER);
        file.add(m_browse, BorderLayout.EAST);
        panel.add(createLabeledField("OUTPUT", file));
        CPanel area = GUIFactory.createPanel(new StackLayout(2, 0, 5, 5));
        area.add(m_pageArea);
        area.add(m_viewArea);
        area.add(createLabeledField("WIDTH_PIXELS", m_width));
        area.add(createLabeledField("HEIGHT_PIXELS", m_height));
        panel.add(area);
        setContent(panel);
        // Sets the initial file name and field states for whatever the combo selects first.
        updateFileName();
    }

    private boolean isRendition() {
        // With no selection the index is -1, which is below any length, so nothing counts as a
        // rendition.
        return m_format.getSelectedIndex() >= m_formats.length;
    }

    /** Gives the output file the extension of the chosen format. */
    private void updateFileName() {
        boolean raster = !isRendition() && m_formats.length > 0 && m_formats[m_format.getSelectedIndex()].isRaster();
        m_width.setEnabled(raster);
        m_height.setEnabled(raster);
        m_file.setEnabled(!isRendition());
        // A rendition needs no local file, so the name is left as it is.
        if (isRendition() || m_formats.length == 0)
            return;
        String name = m_file.getText().trim();
        // An empty field is seeded with the document's file name in the user's home directory.
        if (name.length() == 0 && m_fileInfo != null)
            name = new File(System.getProperty("user.home"), new File(m_fileInfo.getFileName()).getName()).getPath();
        int dot = name.lastIndexOf('.');
        // The text is cut only when the last dot comes after the last separator. For example,
        // "/tmp/report.pdf" becomes "/tmp/report", while "/tmp/a.b/report" is kept whole.
        if (dot > name.lastIndexOf(File.separatorChar))
            name = name.substring(0, dot);
        String ext = m_formats[m_format.getSelectedIndex()].getExtension();
        // Extensions are accepted with or without a leading dot, so "png" and ".png" both give
        // "report.png".
        m_file.setText(name + (ext.startsWith(".") ? ext : "." + ext));
    }

    protected void dialogAction(ActionEvent e) {
        if (e.getSource() == m_format) {
            updateFileName();
        } else if (e.getSource() == m_browse) {
            // The save dialog opens at the directory and file currently in the field.
            FileDialog dialog = createFileDialog("OUTPUT", FileDialog.SAVE);
            File file = new File(m_file.getText());
            dialog.setDirectory(file.getParent());
            dialog.setFile(file.getName());
            dialog.setVisible(true);
            // getFile returns null when the user cancels the save dialog, so the field is left
            // unchanged.
            if (dialog.getFile() != null)
                m_file.setText(new File(dialog.getDirectory(), dialog.getFile()).getPath());
            dialog.dispose();
        }
    }

    /** OK needs a format and, unless a rendition is chosen, an output file. */
    protected void buttonPressed(int index) {
        // Index 0 is OK; other buttons pass straight through without validation.
        if (index == 0 && (m_format.getSelectedIndex() < 0 || (!isRendition() && m_file.getText().trim().length() == 0))) {
            showWarning("ASKFORVALIDFILE");
            return;
        }
        super.buttonPressed(index);
    }

    public ConvertOptions getConvertOptions() {
        int index = m_format.getSelectedIndex();
        // A rendition is passed by name, with a format built from that name and no output file.
        if (isRendition())
            return new ConvertOptions(m_renditions[index - m_formats.length],
                    new PAN_Format(-1, m_renditions[index - m_formats.length], "", false), m_page, true);
        // The view area is used only when view extents were supplied; otherwise the page range is
        // used and the mode is 0.
        boolean view = m_viewArea.isSelected() && m_viewExtents != null;
        return new ConvertOptions2D(m_file.getText().trim(), m_formats[index], m_page, false, view ? 1 : 0,
                new PAN_CtlRange(view ? m_viewExtents : m_pageRange), number(m_width), number(m_height));
    }

    /**
     * Text that cannot be parsed gives 0. For example, " 800 " gives 800 and "abc" gives 0.
     */
    private static int number(CTextField field) {
        try {
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
