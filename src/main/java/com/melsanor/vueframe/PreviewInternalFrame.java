package com.melsanor.vueframe;

import com.melsanor.common.PrintProperties;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Print preview of a bean's page: the sheets of the print side by side, drawn as they will be
 * printed. It opens fitted to the view and zooms by factors of two.
 */
public class PreviewInternalFrame extends AbstractInternalFrame {
    private final VueBean m_bean;
    private final PrintProperties m_props;
    private final PageRenderer m_renderer;
    /** Pixels per inch; 0 until the view is fitted. */
    private double m_zoom = 0;
    private double m_x;
    private double m_y;

    public PreviewInternalFrame(VueFrame owner, VueBean bean, PrintProperties props) {
        super(owner);
        m_bean = bean;
        m_props = props;
        m_renderer = new PageRenderer(bean, props);
        setBackground(Color.gray);
    }

    public VueBean getVueBean() {
        return m_bean;
    }

    /** The preview stays on the bean it was made for. */
    public void attachBean(VueBean bean) {
    }

    public void beginShow() {
    }

    public void release() {
    }

    public Component getPreviewComponent() {
        return this;
    }

    /** Where the sheets are drawn, in pixels of the preview component. */
    public PAN_CtlRange getPageRange() {
        // The zoom is fitted on first use, once the component has a size, rather than in the
        // constructor.
        if (m_zoom == 0)
            zoomToFit();
        Dimension grid = m_renderer.getPageGrid(m_props);
        PAN_Rectangle paper = m_renderer.getPaper(m_props);
        // Example: a 2 by 1 grid of 8.5 by 11 inch sheets at 10 pixels per inch spans 170 by 110
        // pixels from (m_x, m_y).
        return new PAN_CtlRange(m_x, m_y, m_x + grid.width * paper.width * m_zoom, m_y + grid.height * paper.height * m_zoom);
    }

    public void zoomToFit() {
        Dimension grid = m_renderer.getPageGrid(m_props);
        PAN_Rectangle paper = m_renderer.getPaper(m_props);
        double w = grid.width * paper.width;
        double h = grid.height * paper.height;
        Dimension size = getSize();
        // The 0.95 leaves a 5% margin. Example: 800 by 600 pixels for 17 by 11 inches gives 0.95 *
        // min(47.06, 54.55), about 44.7. The 1e-3 floor keeps the zoom non-zero at size 0, so
        // fitting is not redone on every call.
        m_zoom = Math.max(0.95 * Math.min(size.width / w, size.height / h), 1e-3);
        // This centres the sheets. The offset is negative when the sheets are wider than the view.
        m_x = (size.width - w * m_zoom) / 2;
        m_y = (size.height - h * m_zoom) / 2;
        repaint();
    }

    /** Doubles the zoom keeping point (or the centre when null) in place. */
    public void zoomIn(PAN_CtlPoint point) {
        zoom(point, 2);
    }

    public void zoomOut() {
        zoom(null, 0.5);
    }

    private void zoom(PAN_CtlPoint point, double factor) {
        if (m_zoom == 0)
            zoomToFit();
        double px = point != null ? point.x : getWidth() / 2.0;
        double py = point != null ? point.y : getHeight() / 2.0;
        // The offset of point from the origin scales by factor, so point stays put. Example: m_x
        // 100, px 300, factor 2 gives m_x -100.
        m_x = px - (px - m_x) * factor;
        m_y = py - (py - m_y) * factor;
        m_zoom *= factor;
        repaint();
    }

    public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        // The background is cleared before fitting, so it is painted even on the first call.
        if (m_zoom == 0)
            zoomToFit();
        Dimension grid = m_renderer.getPageGrid(m_props);
        PAN_Rectangle paper = m_renderer.getPaper(m_props);
        for (int i = 0; i < grid.width * grid.height; i++) {
            // Sheets go row by row: sheet i is in column i % grid.width and row i / grid.width.
            double x = m_x + (i % grid.width) * paper.width * m_zoom;
            double y = m_y + (i / grid.width) * paper.height * m_zoom;
            int w = (int) (paper.width * m_zoom);
            int h = (int) (paper.height * m_zoom);
            g.setColor(Color.white);
            g.fillRect((int) x, (int) y, w, h);
            // Drawn after the white fill and before the border, so the border stays on top of the
            // page content.
            m_renderer.render(g, i, x, y, m_zoom);
            g.setColor(Color.black);
            g.drawRect((int) x, (int) y, w, h);
        }
    }
}
