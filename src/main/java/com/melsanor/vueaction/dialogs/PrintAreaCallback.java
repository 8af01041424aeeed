/*
 * Edits the print options of one PrintProperties object through three radio groups and two factor
 * fields; showProperties fills the widgets from the options, and readOptions writes them back.
 * Every button press arrives in buttonPressed by index: 0 prints, 2 to 6 follow MORE_BUTTONS in
 * order, and any other index closes the dialog. Printing queues a PrintDocsJob on the bean's root
 * job group and then closes. Area selection hides the dialog until onAreaSelected shows it again.
 * The static helpers give the package the printing flag, the properties object and a PrintSetup,
 * which converts between the options and a java.awt.print page format.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.common.PrintMargins;
import com.melsanor.common.PrintOptions;
import com.melsanor.common.PrintProperties;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.text.ParseException;

/**
 * The modeless print dialog of the active document: area (whole drawing, current view, or an
 * area selected on the drawing, for which the dialog hides), orientation, scaling, paper and
 * page setup, preview, and other documents to print instead. OK prints in a job. The print
 * properties given are edited in place.
 */
public class PrintAreaCallback extends VueBasicDialog {

    /**
     * buttonPressed handles these as indices 2 to 6, in this order.
     */
    private static final String[] MORE_BUTTONS = { "SETUP", "PAPERSIZE", "PARTIALPREVIEW", "SELECT", "ADD_FILE" };

    private final PrintProperties m_props;
    private DocID[] m_docs;
    /**
     * Set when OK queues a print job, so another OK before the flag is reset queues nothing;
     * setPrinting lets the package reset it.
     */
    private boolean m_printing;
    /**
     * PrintOptions area and orientation values are used directly as indices into these arrays, so
     * they must stay within 0 to 2.
     */
    private final CRadioButton[] m_area = new CRadioButton[3];
    private final CRadioButton[] m_orientation = new CRadioButton[3];
    private final CRadioButton m_fit;
    private final CRadioButton m_factors;
    private final CTextField m_factor1 = GUIFactory.createTextField();
    private final CTextField m_factor2 = GUIFactory.createTextField();

    public PrintAreaCallback(VueFrame frame, PrintProperties props) {
        super(frame, "PRINT", MORE_BUTTONS, false);
        setModal(false);
        m_props = props;
        CButtonGroup group = GUIFactory.createButtonGroup();
        m_area[0] = createRadioButton("DRAWING", group, null);
        m_area[1] = createRadioButton("VIEW", group, null);
        m_area[2] = createRadioButton("SELECTION", group, null);
        group = GUIFactory.createButtonGroup();
        m_orientation[0] = createRadioButton("PORTRAIT", group, null);
        m_orientation[1] = createRadioButton("LANDSCAPE", group, null);
        m_orientation[2] = createRadioButton("AUTO", group, null);
        group = GUIFactory.createButtonGroup();
        m_fit = createRadioButton("FIT", group, null);
        m_factors = createRadioButton("FACTOR", group, null);
        showProperties();
    }

    private void showProperties() {
        PrintOptions options = m_props.getOptions();
        m_area[options.getArea()].setSelected(true);
        m_orientation[options.getOrientation()].setSelected(true);
        m_fit.setSelected(options.getScaling() == PrintOptions.SCALING_FIT);
        m_factors.setSelected(options.getScaling() != PrintOptions.SCALING_FIT);
        m_factor1.setText(formatNumber(options.getFactor1()));
        m_factor2.setText(formatNumber(options.getFactor2()));
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(3, 0, 10, 5));
        for (int i = 0; i < 3; i++)
            panel.add(m_area[i]);
        for (int i = 0; i < 3; i++)
            panel.add(m_orientation[i]);
        panel.add(m_fit);
        panel.add(m_factors);
        CPanel factors = GUIFactory.createPanel(new StackLayout(2, 0, 5, 0));
        factors.add(m_factor1);
        factors.add(m_factor2);
        panel.add(factors);
        setContent(panel);
    }

    /** Reads the choices into the options; false (with a warning) when a factor is not a positive number. */
    private boolean readOptions() {
        // The choices are written into the options even when the check below fails, so they stay
        // in the properties.
        PrintOptions options = m_props.getOptions();
        for (int i = 0; i < 3; i++) {
            if (m_area[i].isSelected())
                options.setArea(i);
            if (m_orientation[i].isSelected())
                options.setOrientation(i);
        }
        options.setScaling(m_fit.isSelected() ? PrintOptions.SCALING_FIT : PrintOptions.SCALING_FACTORS);
        try {
            options.setFactor1(Util.parseDouble(m_factor1.getText()));
            options.setFactor2(Util.parseDouble(m_factor2.getText()));
        } catch (ParseException e) {
            // If either factor fails to parse, factor 1 is set to 0. The check below rejects that
            // only under factors scaling; fit scaling skips the check.
            options.setFactor1(0);
        }
        if (options.getScaling() == PrintOptions.SCALING_FACTORS && (options.getFactor1() <= 0 || options.getFactor2() <= 0)) {
            showWarning("ASKPOSITIVEVALUE");
            return false;
        }
        return true;
    }

    protected void buttonPressed(int index) {
        // Every index except 1 reads the choices first, and a rejected factor stops the action
        // with the dialog left open. Index 1 falls to the default case and closes without reading.
        if (index != 1 && !readOptions())
            return;
        switch (index) {
        case 0:
            if (m_printing)
                return;
            m_printing = true;
            // The job gets a PrintProperties built from the edited ones, plus the documents chosen
            // with ADD_FILE, which is null when none were chosen.
            getVueBean().getRootJobGroup().add(new PrintDocsJob(this, "Print", m_docs, new PrintProperties(m_props)));
            close();
            break;
        case 2:
            getVueBean().getRootJobGroup().add(new PrintJob(this, "Page Setup"));
            break;
        case 3:
            PageSizeDialog paper = new PageSizeDialog(getFrame(), m_props.getOptions().getPaperDimensions());
            paper.show();
            // The paper size changes only when the paper dialog is accepted and its width and
            // height are both positive.
            if (paper.isAccepted() && paper.getDimensions() != null)
                m_props.getOptions().setPaperDimensions(paper.getDimensions());
            break;
        case 4:
            new PartialPreviewDialog(getFrame(), m_props).show();
            break;
        case 5:
            // The dialog stays hidden while the area is picked on the drawing; onAreaSelected
            // shows it again.
            setVisible(false);
            new PrintAreaSelector(getFrame(), this);
            break;
        case 6:
            FileImportDialog documents = new FileImportDialog(getFrame(), "ADD_FILE", new String[] { "OK", "CANCEL" }, null, false, null);
            documents.setMultiSelect(true);
            documents.show();
            // Accepted documents replace the earlier list; a cancelled dialog keeps the old one.
            if (documents.isAccepted())
                m_docs = documents.getDocIDs();
            break;
        default:
            close();
        }
    }

    /** Called with the area selected on the drawing (null when none was); the dialog shows again. */
    public void onAreaSelected(PAN_CtlRange range) {
        if (range != null) {
            m_props.getOptions().setSelectedArea(range);
            // This only selects the button; the options' area value is written by readOptions at
            // the next button press.
            m_area[PrintOptions.AREA_SELECTED].setSelected(true);
        }
        setVisible(true);
    }

    /** True when other documents were chosen to print. */
    public boolean isDocumentPrint() {
        return m_docs != null && m_docs.length > 0;
    }

    public boolean isAreaPrint() {
        return m_props.getOptions().getArea() == PrintOptions.AREA_SELECTED;
    }

    /** Takes the paper, orientation and margins of the page setup. */
    public void setPrintProperties(PrintProperties props) {
        // Only the options and margins are taken, and the widgets are then refilled from them.
        m_props.setOptions(props.getOptions());
        m_props.setMargins(props.getMargins());
        showProperties();
    }

    static void setPrinting(PrintAreaCallback dialog, boolean printing) {
        dialog.m_printing = printing;
    }

    static void disableDialog(PrintAreaCallback dialog) {
        dialog.setEnabled(false);
    }

    static PrintProperties getPrintTarget(PrintAreaCallback dialog) {
        return dialog.m_props;
    }

    static PrintSetup createPrintSetup(PrintAreaCallback dialog, PrintProperties target) {
        return new PrintSetup();
    }

    /** The page setup of the system's printer. */
    static class PrintSetup {
        /** Shows the page setup for the target; null when cancelled. Throws without a printer. */
        PrintProperties showSetup(PrintProperties target) throws InstantiationException {
            PrinterJob job = PrinterJob.getPrinterJob();
            // With no print service there is no page setup to show, so the caller gets an
            // exception rather than null, which means cancel.
            if (job.getPrintService() == null)
                throw new InstantiationException("No printer");
            // Changes go to a new options object, not to the target's.
            PrintOptions options = new PrintOptions(target.getOptions());
            PageFormat format = job.defaultPage();
            Paper paper = format.getPaper();
            PAN_CtlDimensions size = options.getPaperDimensions();
            // Paper size is in points, as PageFormat expects.
            paper.setSize(size.getWidth(), size.getHeight());
            format.setPaper(paper);
            // Any orientation other than landscape, auto included, opens as portrait.
            format.setOrientation(options.getOrientation() == PrintOptions.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
            PageFormat chosen = job.pageDialog(format);
            // pageDialog returns the very format passed in when the user cancels, so identity, not
            // equality, detects a cancel.
            if (chosen == format)
                return null;
            paper = chosen.getPaper();
            options.setPaperDimensions(new PAN_CtlDimensions(paper.getWidth(), paper.getHeight()));
            // Any page orientation other than portrait, reverse landscape included, becomes
            // landscape.
            options.setOrientation(chosen.getOrientation() == PageFormat.PORTRAIT ? PrintOptions.PORTRAIT : PrintOptions.LANDSCAPE);
            PrintProperties props = new PrintProperties(target);
            props.setOptions(options);
            // Margins are in inches, taken from the imageable area in points. On a 612-point-wide
            // paper with imageable x 72 and width 468, the left margin is 1 and the right is (612
            // − 72 − 468) / 72 = 1.
            props.setMargins(new PrintMargins(paper.getImageableX() / 72, paper.getImageableY() / 72,
                    (paper.getWidth() - paper.getImageableX() - paper.getImageableWidth()) / 72,
                    (paper.getHeight() - paper.getImageableY() - paper.getImageableHeight()) / 72, PrintMargins.INCHES));
            return props;
        }
    }
}
