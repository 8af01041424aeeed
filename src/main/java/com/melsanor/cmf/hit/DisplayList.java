/*
 * Holds one 2D page as bands of drawing records, plus the model tables, glyphs, links and entity
 * handles those records point to by index. Callers fill it through addBand, addModel, addGlyph and
 * setLinks. paint then walks every record of every band in order, resolving style and placement
 * through a HitContext and drawing through a RecordPainter. Hit tests go to a new SnapHitFinder on
 * each call. Index lookups answer null, or -1 for handles, when the index is out of range.
 */
package com.melsanor.cmf.hit;

import com.melsanor.cmf.InstanceTables;
import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.Band;
import com.melsanor.cmf.model.Glyph;
import com.melsanor.cmf.model.ModelBase;
import com.melsanor.cmf.model.SampleSet;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.cmf.model.ValueRecord;
import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.cmf.util.RecordSource;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Transform2D;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A 2D page as CMF: its bands of drawing records, the model tables they refer to (by the
 * ModelContainer data types, 8 = FontTransform), glyphs and links. Paints and hit-tests itself.
 */
public class DisplayList implements RecordSource {
    /**
     * Indexes into m_models; the data types 1 and 6 have no constant here.
     */
    public static final int STYLE = 0;
    public static final int SHAPE = 2;
    public static final int PITCH = 3;
    public static final int DASHES = 4;
    public static final int OUTLINE = 5;
    public static final int GRID = 7;
    public static final int FONT = 8;
    public static final int WIDTH = 9;
    public static final int PLACEMENT = 10;

    private final Vector m_bands = new Vector();
    private final InstanceTables m_instances = new InstanceTables();
    /**
     * Eleven tables, so dataType must lie in 0-10 for both addModel and getModel, or the array
     * access throws.
     */
    private final Vector[] m_models = new Vector[11];
    private final Hashtable m_glyphs = new Hashtable();
    private PAN_LINK[] m_links;

    public void addBand(Band band) {
        m_bands.add(band);
    }

    int getBandCount() {
        return m_bands.size();
    }

    Band getBand(int index) {
        return (Band) m_bands.get(index);
    }

    /** The entity handles the bands load into (Band.load). */
    public InstanceTables getInstances() {
        return m_instances;
    }

    /** Appends m to the model table dataType; entries are indexed from 0 in order. */
    public void addModel(int dataType, ModelBase m) {
        if (m_models[dataType] == null) m_models[dataType] = new Vector();
        m_models[dataType].add(m);
    }

    /** Entry index of table dataType, or null. */
    ModelBase getModel(int dataType, int index) {
        Vector v = m_models[dataType];
        // An empty table or an index outside it gives null rather than throwing.
        return v != null && index >= 0 && index < v.size() ? (ModelBase) v.get(index) : null;
    }

    public void addGlyph(Glyph g) {
        m_glyphs.put(glyphKey(g.getFontType(), g.getFontIndex(), g.getGlyphIndex()), g);
    }

    Glyph getGlyph(int kind, int fontIndex, int code) {
        return (Glyph) m_glyphs.get(glyphKey(kind, fontIndex, code));
    }

    private static Long glyphKey(int kind, int fontIndex, int code) {
        // Kind goes to the top byte, fontIndex to bits 32-55 and code to the low 32 bits. For
        // example, kind 1, font 2 and code 65 give 0x0100000200000041. Keys stay distinct while
        // kind is below 256 and fontIndex is non-negative and below 2^24.
        return new Long(((long) kind << 56) ^ ((long) fontIndex << 32) ^ (code & 0xFFFFFFFFL));
    }

    /** The links of the page, in the order of RenderContext.getLinks. */
    public void setLinks(PAN_LINK[] links) {
        m_links = links;
    }

    PAN_LINK getLink(int index) {
        return m_links != null && index >= 0 && index < m_links.length ? m_links[index] : null;
    }

    /**
     * Paints the records in order, leaving out those on layers turned off; with entity, only
     * that entity's records, highlighted.
     */
    public void paint(CGraphics2D g, RenderContext context, Vec2DShowEntity entity)
            throws IOException, InterruptedException {
        // The HitContext resolves each record's style, flags, placement and positions from this
        // list's model tables.
        HitContext hc = new HitContext(this);
        RecordPainter painter = new RecordPainter(g, context, hc);
        if (entity != null) painter.setEntity(entity);
        Transform2D base = new Transform2D();
        // base keeps the caller's transform, so each placement is composed onto it and the finally
        // block can put it back.
        base.setTransform(g.getTransform());
        Transform2D t = new Transform2D();
        RecordDecoder decoder = new RecordDecoder();
        BandRecord br = new BandRecord();
        boolean placed = false;
        try {
            for (int b = 0; b < getBandCount(); b++) {
                Band band = getBand(b);
                for (int i = 0; i < band.getRecordCount(); i++) {
                    // Checked before each record, so painting can stop between records.
                    hc.checkInterrupted();
                    band.readRecord(i, br);
                    // With an entity, records whose instance index maps to another handle are
                    // skipped; an index outside the tables maps to -1.
                    if (entity != null && m_instances.get(br.getInstance()) != entity.getHandle()) continue;
                    StyleRecord2 style = hc.getStyle(br);
                    PAN_LAYER layer = context.getLayer(style.getStyle(), style.getKind());
                    // State 0 leaves the record out; a record whose layer is not found is still
                    // painted.
                    if (layer != null && layer.getState() == 0) continue;
                    painter.setLayerStyle(style);
                    painter.setShapeStyle(hc.getFlags(style));
                    painter.setLineStyles((ValueRecord) getModel(PITCH, style.getSideIndex()),
                            (SampleSet) getModel(DASHES, style.getSideIndex()));
                    painter.refreshStroke(true);
                    Placement place = hc.getPlacement(br.getGeometry());
                    PlacementPositions copies = place == null ? null : hc.getPositions(place.getPositionsIndex());
                    // Only on the change from placed to unplaced records is the base transform
                    // restored and the painter told; a run of unplaced records keeps base without
                    // resetting.
                    if (place == null && placed) {
                        g.setTransform(base);
                        painter.markStyleChanged(base);
                    }
                    placed = place != null;
                    // An unplaced record, or a placement with no positions, paints once. With
                    // positions it paints getCount() times: for 3 positions, three times, each
                    // taking the placement transform, translating by that position, then composing
                    // with base.
                    for (int k = 0, n = copies == null ? 1 : copies.getCount(); k < n; k++) {
                        if (placed) {
                            t.setTransform(place.getTransform());
                            if (copies != null) t.translate(copies.getPosition(k));
                            t.applyTransform(base);
                            g.setTransform(t);
                            painter.markStyleChanged(t);
                        }
                        // The record value is read and decoded again for each copy.
                        band.readRecordValue(br, decoder).paint(painter);
                    }
                }
            }
        } finally {
            // Runs on interrupt or read failure too, so the caller's graphics never keeps a
            // placement transform.
            g.setTransform(base);
        }
    }

    /** The entities under the snap point (SnapHitFinder.hitTest), or null. */
    public Pan2DHitInfo[] hitTest(PAN_Snap snap, RenderContext context) throws IOException, InterruptedException {
        // A new finder per call means no hit state carries over between tests.
        return new SnapHitFinder(this).hitTest(snap, context);
    }

    /** The links under the snap point, handles set to link indexes; all of them or the first. */
    public Pan2DHitInfo[] hitTestLinks(PAN_Snap snap, RenderContext context, boolean all)
            throws IOException, InterruptedException {
        return new SnapHitFinder(this).hitTestLinks(snap, context, all);
    }
}
