package com.melsanor.cmf.hit;

import com.melsanor.cmf.Bounds;
import com.melsanor.cmf.model.FlagRecord;
import com.melsanor.cmf.model.FontTransform;
import com.melsanor.cmf.model.Glyph;
import com.melsanor.cmf.model.PointGrid;
import com.melsanor.cmf.model.PolygonRecord;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.cmf.model.ThickPolyline;
import com.melsanor.cmf.model.TransformRecord;
import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.DrawingRecord;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.cmf.records.RecordVisitor;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.PAN_Shape;

import java.io.IOException;

/** Looks up what the records of a display list refer to: styles, placements, glyphs, links. */
class HitContext {
    private final DisplayList m_list;
    /**
     * One decoder per context, reused for every record that getRecord reads from a band.
     */
    private final RecordDecoder m_decoder = new RecordDecoder();
    /**
     * Shared fallback for getStyle, so callers always get a style and never null.
     */
    private final StyleRecord2 m_noStyle = new StyleRecord2();

    HitContext(DisplayList list) {
        m_list = list;
    }

    void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag, so each interrupt is reported once, by this
        // exception.
        if (Thread.interrupted()) throw new InterruptedException();
    }

    HitIterator getModelIterator() {
        return new HitIterator(m_list);
    }

    /**
     * An iterator over the area of link index (its range; a record of the kind no geometry
     * filter drops), or null when the link has no range.
     */
    HitIterator getLinkIterator(int index) {
        PAN_LINK link = m_list.getLink(index);
        if (link == null || link.getRange() == null) return null;
        final PAN_Rectangle area = new PAN_Rectangle(link.getRange());
        // A record that paints nothing and whose hit test is only the link's area.
        DrawingRecord r = new DrawingRecord() {
            public void paint(RecordVisitor v) {
            }

            public void hitTest(HitCollector c) {
                c.hitArea(area);
            }
        };
        // The band is null, so getRecord returns r instead of reading one; the link index takes
        // the place of the entity handle.
        return new HitIterator(new HitItem(null, new BandRecord(RecordDecoder.STRING, -1, -1, -1), index, r));
    }

    /** The bounds of band index, or null when unknown or flat. */
    PAN_Rectangle getRange(int index) {
        if (index < 0 || index >= m_list.getBandCount()) return null;
        Bounds b = m_list.getBand(index).getBounds();
        // Flat bounds count as unknown, in line with DrawingRecord.getExtent.
        return b == null || b.isEmpty() ? null : b;
    }

    BandRecord getRecordEntry(HitItem item) {
        return item.getRecord();
    }

    DrawingRecord getRecord(HitItem item, BandRecord br) throws IOException {
        // Items that carry their own drawing, such as link areas, have no band to read from.
        return item.getDrawing() != null ? item.getDrawing() : item.getBand().readRecordValue(br, m_decoder);
    }

    /** The record's layer style; one with no colours when the page has none for it. */
    StyleRecord2 getStyle(BandRecord br) {
        StyleRecord2 s = (StyleRecord2) m_list.getModel(DisplayList.STYLE, br.getId());
        // Records whose style index finds no table entry get m_noStyle.
        return s != null ? s : m_noStyle;
    }

    /** The outline (model PolygonRecord) the style's group is clipped to, or null. */
    PAN_Shape getShape(StyleRecord2 style, PAN_Shape shape) {
        PolygonRecord p = (PolygonRecord) m_list.getModel(DisplayList.SHAPE, style.getGroupIndex());
        return p == null ? null : new PAN_Shape(new PAN_CtlPolygon[] {p.getPolygon()});
    }

    /** The line width of the style, or null. */
    FlagRecord getFlags(StyleRecord2 style) {
        return (FlagRecord) m_list.getModel(DisplayList.WIDTH, style.getTopIndex());
    }

    Placement getPlacement(int index) {
        TransformRecord t = (TransformRecord) m_list.getModel(DisplayList.PLACEMENT, index);
        return t == null ? null : new Placement(t);
    }

    PlacementPositions getPositions(int index) {
        PointGrid g = (PointGrid) m_list.getModel(DisplayList.GRID, index);
        return g == null ? null : new PlacementPositions(g);
    }

    ThickPolyline getThickPolyline(int index) {
        return (ThickPolyline) m_list.getModel(DisplayList.OUTLINE, index);
    }

    FontTransform getFontTransform(int index) {
        return (FontTransform) m_list.getModel(DisplayList.FONT, index);
    }

    /** The glyph code of font fontIndex in the glyph tables of kind kind (0, 1 or 2), or null. */
    Glyph getGlyph(int kind, int fontIndex, int code) {
        return m_list.getGlyph(kind, fontIndex, code);
    }
}
