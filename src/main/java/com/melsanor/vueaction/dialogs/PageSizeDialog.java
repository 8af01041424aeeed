/*
 * Lets the user pick the paper size. The combo's presets and the two text fields show the same
 * size: picking a preset rewrites the fields, and getDimensions reads only the fields, so hand
 * edits made after picking a preset win.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.ActionEvent;
import java.text.ParseException;

/** Chooses the paper: a standard size, or a width and height in inches (kept in points). */
public class PageSizeDialog extends VueBasicDialog {

    private final CComboBox m_sizes = GUIFactory.createComboBox();
    private final CTextField m_width = GUIFactory.createTextField();
    private final CTextField m_height = GUIFactory.createTextField();

    public PageSizeDialog(VueFrame frame, PAN_CtlDimensions current) {
        super(frame, "PAPERSIZE");
        // Preset sizes are in points, 72 to the inch, so Letter's 612 x 792 shows as 8.50 x 11.00.
        add("Letter", 612, 792);
        add("Legal", 612, 1008);
        add("Tabloid", 792, 1224);
        add("A5", 420, 595);
        add("A4", 595, 842);
        add("A3", 842, 1191);
        showSize(current);
        // The listener is added only after the fields show the current size, so no event from
        // filling the combo reaches the dialog.
        m_sizes.addActionListener(this);
    }

    private void add(String label, double width, double height) {
        m_sizes.addItem(new DimensionsItem(this, label, new PAN_CtlDimensions(width, height)));
    }

    private void showSize(PAN_CtlDimensions d) {
        m_width.setText(formatNumber(d.getWidth() / 72, 2));
        m_height.setText(formatNumber(d.getHeight() / 72, 2));
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        panel.add(createLabeledField("PAPERSIZE", m_sizes));
        panel.add(createLabeledField("WIDTH", m_width));
        panel.add(createLabeledField("HEIGHT", m_height));
        setContent(panel);
    }

    protected void dialogAction(ActionEvent e) {
        // Picking a preset overwrites both fields with its size converted to inches.
        showSize(((DimensionsItem) m_sizes.getCSelectedItem()).dimensions);
    }

    /** The size in points; null when a value is not a positive number. */
    public PAN_CtlDimensions getDimensions() {
        try {
            // Inches typed are converted back into points, so 8.5 gives 612. A zero or negative
            // value, or text that does not parse, yields null.
            double width = Util.parseDouble(m_width.getText()) * 72;
            double height = Util.parseDouble(m_height.getText()) * 72;
            return (width > 0 && height > 0) ? new PAN_CtlDimensions(width, height) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
