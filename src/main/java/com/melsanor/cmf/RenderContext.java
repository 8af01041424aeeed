package com.melsanor.cmf;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.util.Interruptable;

import java.awt.Color;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/** The view state a page is painted and hit-tested with: colours, layers, links and options. */
public class RenderContext {
    private Color m_background = Color.white;
    private Color m_overrideColor;
    private CStroke m_strokeOverride;
    private int[] m_colorTable;
    private boolean m_monochrome;
    private boolean m_trueColor = true;
    private boolean m_fillEnabled = true;
    private boolean m_lineStyleEnabled = true;
    private boolean m_lineWidthEnabled = true;
    private Hashtable m_minWidths = new Hashtable();
    private Vector m_layers = new Vector();
    private PAN_LINK[] m_links;
    private int m_page;
    /**
     * All 128 types are visible at first.
     */
    private boolean[] m_visibleTypes = allTypes();
    private ImageObserver m_observer;
    private Object m_updateLock;
    /**
     * By default interruption uses the painting thread's own interrupt flag.
     */
    private Interruptable m_interruptable = new Interruptable() {
        public void interrupt() {
            // Marks only the thread that calls it, so it must be called on the painting thread.
            Thread.currentThread().interrupt();
        }

        public void checkState() throws InterruptedException {
            // Thread.interrupted clears the flag as it throws, so the next paint starts
            // uninterrupted.
            if (Thread.interrupted()) throw new InterruptedException();
        }
    };

    public Color getBackground() {
        return m_background;
    }

    public void setBackground(Color c) {
        m_background = c;
    }

    /** The colour every record is drawn in, or null. */
    public Color getOverrideColor() {
        return m_overrideColor;
    }

    public void setOverrideColor(Color c) {
        m_overrideColor = c;
    }

    public CStroke getStrokeOverride() {
        return m_strokeOverride;
    }

    public void setStrokeOverride(CStroke s) {
        m_strokeOverride = s;
    }

    /** True when colour codes are 0x00BBGGRR values, false when they index the colour table. */
    public boolean isDirectColor() {
        // Direct colour example: pure red is 0x000000FF.
        return m_colorTable == null;
    }

    public int[] getColorTable() {
        return m_colorTable;
    }

    /** table maps colour indexes to 0x00BBGGRR values; null for direct colours. */
    public void setColorTable(int[] table) {
        m_colorTable = table;
    }

    public boolean isMonochrome() {
        return m_monochrome;
    }

    public void setMonochrome(boolean b) {
        m_monochrome = b;
    }

    public boolean isTrueColor() {
        return m_trueColor;
    }

    public void setTrueColor(boolean b) {
        m_trueColor = b;
    }

    public boolean isFillEnabled() {
        return m_fillEnabled;
    }

    public void setFillEnabled(boolean b) {
        m_fillEnabled = b;
    }

    public boolean isLineStyleEnabled() {
        return m_lineStyleEnabled;
    }

    public void setLineStyleEnabled(boolean b) {
        m_lineStyleEnabled = b;
    }

    public boolean isLineWidthEnabled() {
        return m_lineWidthEnabled;
    }

    public void setLineWidthEnabled(boolean b) {
        m_lineWidthEnabled = b;
    }

    /** width, raised to the minimum set for the colour code color. */
    public double getMinLineWidth(int color, double width) {
        Double min = (Double) m_minWidths.get(new Integer(color));
        // A minimum only raises a width: with minimum 0.5, width 0.2 gives 0.5 and width 1.0 stays
        // 1.0.
        return min != null && min.doubleValue() > width ? min.doubleValue() : width;
    }

    public void setMinLineWidth(int color, double width) {
        // Replaces any earlier minimum for that colour code.
        m_minWidths.put(new Integer(color), new Double(width));
    }

    /** Layer index of layer table table, or null. */
    public PAN_LAYER getLayer(int table, int index) {
        // A negative or unknown table or index gives null rather than throwing.
        if (table < 0 || table >= m_layers.size() || index < 0) return null;
        PAN_LAYER[] layers = (PAN_LAYER[]) m_layers.get(table);
        return layers != null && index < layers.length ? layers[index] : null;
    }

    public void setLayers(int table, PAN_LAYER[] layers) {
        // Grows with null tables in between: setting table 3 on a new context leaves tables 0-2
        // null.
        if (m_layers.size() <= table) m_layers.setSize(table + 1);
        m_layers.set(table, layers);
    }

    public PAN_LINK[] getLinks() {
        return m_links;
    }

    public void setLinks(PAN_LINK[] links) {
        m_links = links;
    }

    public int getPage() {
        return m_page;
    }

    public void setPage(int page) {
        m_page = page;
    }

    /** Per entity type (EntityHandle.getType), whether it may be hit (at first all); null or empty: no filter. */
    public boolean[] getVisibleTypes() {
        return m_visibleTypes;
    }

    /** Every type (0-127) hit. */
    private static boolean[] allTypes() {
        // Indexed by type 0-127; a null or empty array turns the filter off.
        boolean[] all = new boolean[128];
        Arrays.fill(all, true);
        return all;
    }

    public void setVisibleTypes(boolean[] types) {
        m_visibleTypes = types;
    }

    /** Told of progress while a large image is painted, or null. */
    public ImageObserver getImageObserver() {
        return m_observer;
    }

    /** The lock painting waits on between image updates, or null. */
    public Object getUpdateLock() {
        return m_updateLock;
    }

    public void setImageObserver(ImageObserver observer, Object updateLock) {
        m_observer = observer;
        // The observer and its lock are always set together.
        m_updateLock = updateLock;
    }

    /** Checked while large images paint; by default the painting thread's interrupt flag. */
    public Interruptable getInterruptable() {
        return m_interruptable;
    }

    public void setInterruptable(Interruptable i) {
        m_interruptable = i;
    }
}
