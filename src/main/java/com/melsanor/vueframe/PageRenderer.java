package com.melsanor.vueframe;

import com.melsanor.common.PrintMargins;
import com.melsanor.common.PrintOptions;
import com.melsanor.common.PrintProperties;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.RenderOptions;
import com.melsanor.vuebean.VueBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Lays one page of a bean's document out on paper sheets and draws them. Sizes on paper are in
 * inches. Fit scaling puts the print area on one sheet, centred in the margins; scaling by
 * factors prints factor2 inches per factor1 drawing units over as many sheets as it needs.
 */
public class PageRenderer implements Printable {
    private final VueBean m_bean;
    private final PrintProperties m_props;
    /**
     * The page is taken when the renderer is made. print(PrinterJob) moves the bean back to it if
     * the bean has changed page since.
     */
    private int m_page;

    PageRenderer(VueBean bean, PrintProperties props) {
        m_bean = bean;
        m_props = props;
        m_page = bean.getPage();
    }

    public void setPage(int page) {
        m_page = page;
    }

    /** The orientation printed: the options' one, or landscape when the area is wider than tall. */
    public int getOrientation() {
        return getOrientation(m_props.getOptions());
    }

    private int getOrientation(PrintOptions options) {
        if (options.getOrientation() != PrintOptions.AUTO_ORIENTATION)
            return options.getOrientation();
        PAN_CtlRange area = getArea(options);
        // An area as wide as it is tall prints portrait.
        return area.getWidth() > area.getHeight() ? PrintOptions.LANDSCAPE : PrintOptions.PORTRAIT;
    }

    /** Sets factor1 to 1 and factor2 to the inches printed per drawing unit. */
    public void computePrintScale(PrintOptions options) {
        double scale = getScale(options, m_props);
        // With factor1 at 1, factor2/factor1 equals the scale. For example, a scale of 0.01 gives
        // factor2 0.01.
        options.setFactor1(1.0);
        options.setFactor2(scale);
    }

    /** Columns and rows of sheets the print needs. */
    public Dimension getPageGrid(PrintProperties props) {
        PrintOptions options = props.getOptions();
        if (options.getScaling() == PrintOptions.SCALING_FIT)
            return new Dimension(1, 1);
        PAN_CtlRange area = getArea(options);
        double scale = getScale(options, props);
        PAN_Rectangle printable = getPrintable(props);
        // The 1e-9 keeps an exact fit from adding a sheet through rounding. A 20-unit area at 0.5
        // in/unit on 10 printable inches gives 1 column, not 2. Never fewer than 1.
        return new Dimension(Math.max(1, (int) Math.ceil(area.getWidth() * scale / printable.width - 1e-9)),
                Math.max(1, (int) Math.ceil(area.getHeight() * scale / printable.height - 1e-9)));
    }

    /** Where the drawing lies on sheet pageNumber (row by row), relative to the sheet's corner. */
    public PAN_Rectangle getPageBounds(PrintProperties props, int pageNumber) {
        PAN_Rectangle printable = getPrintable(props);
        PAN_Rectangle drawing = getDrawing(props);
        int cols = getPageGrid(props).width;
        // Sheets are numbered row by row. With 3 columns, sheet 4 is column 1, row 1, starting at
        // (1 x width, 1 x height) on the grid.
        PAN_Rectangle sheet = new PAN_Rectangle((pageNumber % cols) * printable.width,
                (pageNumber / cols) * printable.height, printable.width, printable.height);
        PAN_Rectangle part = new PAN_Rectangle(sheet.createIntersection(drawing));
        // A sheet that misses the drawing gets a negative intersection. Clamping it to 0 makes
        // render draw nothing.
        part.width = Math.max(part.width, 0);
        part.height = Math.max(part.height, 0);
        // From grid coordinates to the sheet's own, with the margins added.
        part.translate(printable.x - sheet.x, printable.y - sheet.y);
        return part;
    }

    /** Draws sheet pageNumber with its corner at x, y and ppi device units per inch. */
    void render(Graphics g, int pageNumber, double x, double y, double ppi) {
        PAN_Rectangle printable = getPrintable(m_props);
        PAN_Rectangle drawing = getDrawing(m_props);
        PAN_Rectangle part = getPageBounds(m_props, pageNumber);
        if (part.width <= 0 || part.height <= 0)
            return;
        // a device unit more each side, so that lines on the drawing's edges show
        part.setRect(part.x - 1 / ppi, part.y - 1 / ppi, part.width + 2 / ppi, part.height + 2 / ppi);
        PAN_CtlRange area = getArea(m_props.getOptions());
        // Inches per drawing unit, as on the grid.
        double scale = drawing.width / area.getWidth();
        int cols = getPageGrid(m_props).width;
        // gx, gy: where the part lies inside the drawing, in inches from its corner.
        double gx = part.x - printable.x + (pageNumber % cols) * printable.width - drawing.x;
        double gy = part.y - printable.y + (pageNumber / cols) * printable.height - drawing.y;
        RenderOptions options = new RenderOptions();
        // Drawing y grows upward and paper y downward, so the part's top edge maps to
        // area.getMaxY() - gy / scale.
        options.setSource(new PAN_CtlRange(area.getMinX() + gx / scale, area.getMaxY() - (gy + part.height) / scale,
                area.getMinX() + (gx + part.width) / scale, area.getMaxY() - gy / scale));
        options.setDestination(new PAN_CtlRange(x + part.x * ppi, y + part.y * ppi,
                x + (part.x + part.width) * ppi, y + (part.y + part.height) * ppi));
        m_bean.renderOntoGraphics(g, options);
    }

    public int print(Graphics g, PageFormat format, int pageIndex) {
        Dimension grid = getPageGrid(m_props);
        // An index past the grid ends the job.
        if (pageIndex >= grid.width * grid.height)
            return NO_SUCH_PAGE;
        // Printable graphics use 72 units per inch. The corner is 0,0, as the whole sheet is
        // imageable.
        render(g, pageIndex, 0, 0, 72);
        return PAGE_EXISTS;
    }

    /** Prints every sheet of the page on the paper of the options. */
    void print(PrinterJob job) throws PrinterException {
        if (m_page != m_bean.getPage())
            m_bean.setPage(m_page);
        Paper paper = new Paper();
        double w = m_props.getOptions().getPaperDimensions().getWidth();
        double h = m_props.getOptions().getPaperDimensions().getHeight();
        paper.setSize(w, h);
        // The whole sheet is imageable; margins come only from getPrintable.
        paper.setImageableArea(0, 0, w, h);
        PageFormat format = job.defaultPage();
        format.setPaper(paper);
        // The paper stays portrait-sized and PageFormat turns it, matching getPaper, which swaps
        // width and height.
        format.setOrientation(getOrientation() == PrintOptions.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        job.setPrintable(this, format);
        job.print();
    }

    /** Width and height of a sheet in inches, turned for landscape. */
    PAN_Rectangle getPaper(PrintProperties props) {
        // Paper sizes are in points: 612x792 gives 8.5x11 inches.
        double w = props.getOptions().getPaperDimensions().getWidth() / 72;
        double h = props.getOptions().getPaperDimensions().getHeight() / 72;
        return getOrientation(props.getOptions()) == PrintOptions.LANDSCAPE ? new PAN_Rectangle(0, 0, h, w)
                : new PAN_Rectangle(0, 0, w, h);
    }

    /** The drawing range printed, in drawing units. */
    private PAN_CtlRange getArea(PrintOptions options) {
        if (options.getArea() == PrintOptions.AREA_SELECTED)
            return options.getSelectedArea();
        if (options.getArea() == PrintOptions.AREA_VIEW)
            return m_bean.getController().getViewExtents();
        PAN_CtlFileInfo info = m_bean.getFileInfo();
        return info.getType() == 5 ? info.getPageSize() : info.getCoordinates();
    }

    /** Inches printed per drawing unit. */
    private double getScale(PrintOptions options, PrintProperties props) {
        if (options.getScaling() != PrintOptions.SCALING_FIT)
            return options.getFactor2() / options.getFactor1();
        PAN_CtlRange area = getArea(options);
        PAN_Rectangle printable = getPrintable(props);
        // The smaller ratio, so both sides fit. For example, printable 8x10 and area 400x200 give
        // min(0.02, 0.05) = 0.02.
        return Math.min(printable.width / area.getWidth(), printable.height / area.getHeight());
    }

    /** The part of a sheet inside the margins. */
    private PAN_Rectangle getPrintable(PrintProperties props) {
        PAN_Rectangle paper = getPaper(props);
        PrintMargins margins = props.getMargins();
        // Millimetres to inches.
        double f = margins.getUnits() == PrintMargins.MILLIMETERS ? 1 / 25.4 : 1;
        double left = margins.getLeft() * f;
        double top = margins.getTop() * f;
        return new PAN_Rectangle(left, top, paper.width - left - margins.getRight() * f,
                paper.height - top - margins.getBottom() * f);
    }

    /** The drawing on the grid of printable areas, centred when fitted to one sheet. */
    private PAN_Rectangle getDrawing(PrintProperties props) {
        PAN_CtlRange area = getArea(props.getOptions());
        double scale = getScale(props.getOptions(), props);
        PAN_Rectangle printable = getPrintable(props);
        double w = area.getWidth() * scale;
        double h = area.getHeight() * scale;
        if (props.getOptions().getScaling() != PrintOptions.SCALING_FIT)
            return new PAN_Rectangle(0, 0, w, h);
        // Centred in the printable area: width 8 and drawing 8 give x 0; height 10 and drawing 4
        // give y 3.
        return new PAN_Rectangle((printable.width - w) / 2, (printable.height - h) / 2, w, h);
    }
}
