// Stand-in for the document server's 2D page encoder: DXF entities as CMF records in the page container cmf.model.PageReader reads.
package com.melsanor.stub;

import com.melsanor.cmf.model.Glyph;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_CtlShowEntity;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a page, big-endian: the StyleRecord2 table (one entry per colour and layer), the stroke
 * glyphs (kind 0, font 0) of the characters its texts use, no links, bands of at most BAND_SIZE
 * records; highlighted entities in their highlight's colour, points (z: 30, 31, 38) projected through the view matrix. Handles: kind (1 LINE, 2 LWPOLYLINE, 3 CIRCLE, 4 ARC, 5 TEXT, 6 INSERT) << 24 | index
 * of the entity in the list shown; the entities of an INSERT carry the INSERT's handle.
 */
public class PageWriter {
    private static final int BAND_SIZE = 256;
    private static final String[] KINDS = {"LINE", "LWPOLYLINE", "CIRCLE", "ARC", "TEXT", "INSERT"};
    private static final int[] BASIC = {0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0x000000, 0x808080, 0xC0C0C0};
    private static final float[] BRIGHTNESS = {1f, 0.65f, 0.5f, 0.3f, 0.15f};
    /** Stroke outlines on a 4 x 6 grid (cap height 6 = text height): strokes split by spaces, each a run of x y digit pairs. */
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-.+/_";
    private static final String[] STROKES = {"0040460600 0046", "152620 1030", "064643030040", "06464000 0343", "060343 4640",
        "460603434000", "460600404303", "064620", "0040460600 0343", "004046060343", "002640 1333", "00063645443303 3342413000",
        "46060040", "00063645413000", "46060040 0333", "460600 0333", "460600404323", "0006 4640 0343", "0646 2620 0040",
        "4641301001", "0006 4602 1340", "060040", "0006234640", "00064046", "0040460600", "0006464303", "0040460600 2240",
        "0006464303 2340", "460603434000", "0646 2620", "06004046", "062046", "0610233046", "0046 0640", "062346 2320",
        "06460040", "0343", "2021", "0343 2125", "0046", "0040"};
    /** The outline of characters the font lacks. */
    private static final String BOX = "0040460600";

    private final Drawing m_drawing;
    /** (layer << 32 | colour) -> style index. */
    private final Hashtable m_styleIndex = new Hashtable();
    private final ByteArrayOutputStream m_styles = new ByteArrayOutputStream();
    private final Vector m_codes = new Vector();
    private final ByteArrayOutputStream m_bands = new ByteArrayOutputStream();
    private int m_bandCount;
    private ByteArrayOutputStream m_tableBytes, m_bodyBytes;
    private DataOutputStream m_table, m_body;
    /** Handles of the band being written; records name them by m_instanceBase + index. */
    private final Vector m_handles = new Vector();
    private int m_instanceBase;
    private int m_records;
    private double[] m_band = empty();
    private final double[] m_extents = empty();
    /** The space (group 67: 0 model, 1 paper) of the entities drawn from the list; inserted blocks' are model space. */
    int m_space;
    /** The layers' states: entities on a layer turned off (state 0) are left out; null: all drawn. */
    PAN_LAYER[] m_layers;
    /** The highlighted entities (PAN_CtlShowEntity): drawn in their colour, an INSERT's entities in the INSERT's. */
    Vector m_highlights = new Vector();
    /** The view matrix the page is seen through (rows: the view's x, y and z axes), null: in plan. */
    HMatrix m_view;

    PageWriter(Drawing drawing) {
        m_drawing = drawing;
        newBand();
    }

    /** The page container of the entities (model space or a block's). */
    byte[] write(Vector entities) throws IOException {
        HMatrix v = m_view;
        add(entities, v == null ? new AffineTransform()
            : new AffineTransform(v.getElement(0, 0), v.getElement(1, 0), v.getElement(0, 1), v.getElement(1, 1), 0, 0), -1, null, aci(7), 0);
        flush();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(PageReader.MAGIC);
        out.writeShort(PageReader.VERSION);
        out.writeByte(0);
        out.writeInt(m_styleIndex.isEmpty() ? 0 : 1);
        if (!m_styleIndex.isEmpty()) {
            out.writeInt(0);
            out.writeInt(m_styleIndex.size());
            m_styles.writeTo(out);
        }
        out.writeInt(m_codes.size());
        for (int i = 0; i < m_codes.size(); i++) {
            glyph(out, ((Integer) m_codes.elementAt(i)).intValue());
        }
        out.writeInt(0);
        out.writeInt(m_bandCount);
        m_bands.writeTo(out);
        return bytes.toByteArray();
    }

    /** min x, min y, max x, max y of what write wrote; all 0 for an empty page. */
    double[] getExtents() {
        return m_extents[0] > m_extents[2] ? new double[4] : m_extents;
    }

    private static double[] empty() {
        return new double[] {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    }

    /** at, then the rise by z seen through the view: the plane of elevation z. */
    private AffineTransform lift(AffineTransform at, double z) {
        AffineTransform t = new AffineTransform(at);
        if (m_view != null) {
            t.preConcatenate(AffineTransform.getTranslateInstance(z * m_view.getElement(0, 2), z * m_view.getElement(1, 2)));
        }
        return t;
    }

    /** The handle of the i-th entity of the list drawn. */
    static int handle(Drawing.Entity e, int i) {
        return e.m_handle != -1 ? e.m_handle : (Arrays.asList(KINDS).indexOf(e.m_type) + 1) << 24 | i;
    }

    /** Entities through at; inside an INSERT, handle is its handle, layer "0" is its layer and colour 0 its colour. */
    private void add(Vector entities, AffineTransform at, int handle, String blockLayer, int blockColor, int depth) throws IOException {
        for (int i = 0; i < entities.size(); i++) {
            Drawing.Entity e = (Drawing.Entity) entities.elementAt(i);
            if (e.getInt(67, 0) != (depth == 0 ? m_space : 0)) {
                continue;
            }
            int h = handle != -1 ? handle : handle(e, i);
            String layer = Drawing.layerName(e);
            if (blockLayer != null && layer.equals("0")) {
                layer = blockLayer;
            }
            int index = m_drawing.getLayer(layer);
            if (m_layers != null && m_layers[index].getState() == 0) {
                continue;
            }
            int aci = e.getInt(62, 256);
            int color = e.get(420) != null ? bgr(e.getInt(420, 0))
                : aci == 0 ? blockColor : aci == 256 ? layerColor((Drawing.Entity) m_drawing.m_layers.elementAt(index)) : aci(aci);
            int lit = m_highlights.indexOf(new PAN_CtlShowEntity(h, 0));
            if (lit >= 0) {
                color = ((PAN_CtlShowEntity) m_highlights.elementAt(lit)).getColor();
            }
            int style = e.m_type.equals("INSERT") ? -1 : style(color, index);
            if (e.m_type.equals("LINE")) {
                record(RecordDecoder.LINE, style, h);
                point(lift(at, e.get(30, 0)), e.get(10, 0), e.get(20, 0));
                point(lift(at, e.get(31, 0)), e.get(11, 0), e.get(21, 0));
            }
            else if (e.m_type.equals("LWPOLYLINE")) {
                polyline(e, lift(at, e.get(38, 0)), style, h);
            }
            else if (e.m_type.equals("CIRCLE") || e.m_type.equals("ARC")) {
                arc(e, lift(at, e.get(30, 0)), style, h);
            }
            else if (e.m_type.equals("TEXT")) {
                text(e, lift(at, e.get(30, 0)), style, h);
            }
            else {
                Drawing.Entity block = m_drawing.getBlock(e.get(2));
                if (block != null && depth < 16) {
                    AffineTransform t = lift(at, e.get(30, 0));
                    t.translate(e.get(10, 0), e.get(20, 0));
                    t.rotate(Math.toRadians(e.get(50, 0)));
                    t.scale(e.get(41, 1), e.get(42, 1));
                    t.translate(-block.get(10, 0), -block.get(20, 0));
                    add(block.m_children, t, h, layer, color, depth + 1);
                }
            }
        }
    }

    private void polyline(Drawing.Entity e, AffineTransform at, int style, int handle) throws IOException {
        Vector vertices = new Vector();
        for (int i = 0; i < e.m_codes.size(); i++) {
            int code = ((Integer) e.m_codes.elementAt(i)).intValue();
            if (code == 10) {
                vertices.addElement(new double[3]);
            }
            if ((code == 10 || code == 20 || code == 42) && !vertices.isEmpty()) {
                ((double[]) vertices.lastElement())[code == 10 ? 0 : code == 20 ? 1 : 2] = Double.parseDouble((String) e.m_values.elementAt(i));
            }
        }
        boolean closed = (e.getInt(70, 0) & 1) != 0;
        Vector points = new Vector();
        for (int i = 0; i < vertices.size(); i++) {
            double[] p = (double[]) vertices.elementAt(i);
            double[] q = (double[]) vertices.elementAt((i + 1) % vertices.size());
            points.addElement(at.transform(new Point2D.Double(p[0], p[1]), null));
            double d = Math.hypot(q[0] - p[0], q[1] - p[1]);
            if (p[2] != 0 && d > 0 && (closed || i < vertices.size() - 1)) {
                double theta = 4 * Math.atan(p[2]);
                double off = d / 2 / Math.tan(theta / 2);
                double cx = (p[0] + q[0]) / 2 - (q[1] - p[1]) / d * off;
                double cy = (p[1] + q[1]) / 2 + (q[0] - p[0]) / d * off;
                double r = Math.hypot(p[0] - cx, p[1] - cy);
                double a0 = Math.atan2(p[1] - cy, p[0] - cx);
                int n = (int) Math.ceil(Math.abs(theta) / (Math.PI / 18));
                for (int k = 1; k < n; k++) {
                    double a = a0 + theta * k / n;
                    points.addElement(at.transform(new Point2D.Double(cx + r * Math.cos(a), cy + r * Math.sin(a)), null));
                }
            }
        }
        DataOutputStream out = record(closed ? RecordDecoder.POLYGON : RecordDecoder.POLYLINE, style, handle);
        if (!closed) {
            out.write(new byte[] {0, 0, 1});
            out.writeInt(-1);
        }
        out.writeInt(points.size());
        for (int i = 0; i < points.size(); i++) {
            Point2D p = (Point2D) points.elementAt(i);
            grow(p.getX(), p.getY());
            write(p);
        }
    }

    /** CIRCLE -> CurveRecord, ARC -> ArcRecord; a mirroring transform turns the minor axis and the angles over. */
    private void arc(Drawing.Entity e, AffineTransform at, int style, int handle) throws IOException {
        boolean full = e.m_type.equals("CIRCLE");
        double radius = e.get(40, 0);
        double flip = at.getDeterminant() < 0 ? -1 : 1;
        Point2D c = at.transform(new Point2D.Double(e.get(10, 0), e.get(20, 0)), null);
        Point2D a = at.deltaTransform(new Point2D.Double(radius, 0), null);
        Point2D b = at.deltaTransform(new Point2D.Double(0, flip * radius), null);
        double start = full ? 0 : Math.toRadians(e.get(50, 0));
        double sweep = full ? 2 * Math.PI : Math.toRadians(e.get(51, 0)) - start;
        while (sweep <= 0) {
            sweep += 2 * Math.PI;
        }
        DataOutputStream out = record(full ? RecordDecoder.CURVE : RecordDecoder.ARC, style, handle);
        write(c);
        write(a);
        write(b);
        for (int k = 0; k <= 72; k++) {
            double t = flip * (start + sweep * k / 72);
            grow(c.getX() + Math.cos(t) * a.getX() + Math.sin(t) * b.getX(), c.getY() + Math.cos(t) * a.getY() + Math.sin(t) * b.getY());
        }
        if (!full) {
            out.writeDouble(flip * start);
            out.writeDouble(flip * sweep);
            out.writeByte(0);
        }
    }

    /** TEXT -> StringRecord at its alignment point (72: 1 centre, 2 right, 4 middle; 73: 2 middle, 3 top). */
    private void text(Drawing.Entity e, AffineTransform at, int style, int handle) throws IOException {
        String s = e.get(1);
        if (s == null || s.length() == 0) {
            return;
        }
        double h = e.get(40, 1);
        double rotation = Math.toRadians(e.get(50, 0));
        int hj = e.getInt(72, 0);
        int vj = e.getInt(73, 0);
        boolean second = hj == 1 || hj == 2 || hj == 4 || vj != 0;
        double drop = hj == 4 || vj == 2 ? h / 2 : vj == 3 ? h : 0;
        Point2D p = at.transform(new Point2D.Double(e.get(second ? 11 : 10, 0) + Math.sin(rotation) * drop,
            e.get(second ? 21 : 20, 0) - Math.cos(rotation) * drop), null);
        Point2D dir = at.deltaTransform(new Point2D.Double(Math.cos(rotation), Math.sin(rotation)), null);
        Point2D up = at.deltaTransform(new Point2D.Double(-Math.sin(rotation), Math.cos(rotation)), null);
        double height = h * up.distance(0, 0);
        double widthFactor = e.get(41, 1) * dir.distance(0, 0) / up.distance(0, 0);
        double angle = Math.atan2(dir.getY(), dir.getX());
        double width = s.length() * widthFactor * height;
        int align = hj == 1 || hj == 4 ? 1 : hj == 2 ? 2 : 0;
        DataOutputStream out = record(RecordDecoder.STRING, style, handle);
        write(p);
        out.writeInt(0);
        out.writeDouble(height);
        out.writeDouble(widthFactor);
        out.writeDouble(Math.toRadians(e.get(51, 0)));
        out.writeDouble(angle);
        out.writeDouble(width);
        out.writeByte(align);
        out.writeByte(0);
        out.writeInt(s.length());
        for (int i = 0; i < s.length(); i++) {
            Integer code = new Integer(s.charAt(i));
            out.writeInt(code.intValue());
            if (!m_codes.contains(code)) {
                m_codes.addElement(code);
            }
        }
        double x0 = -width * align / 2;
        for (int i = 0; i < 4; i++) {
            double dx = x0 + (i & 1) * width;
            double dy = (i >> 1) * height;
            grow(p.getX() + dx * Math.cos(angle) - dy * Math.sin(angle), p.getY() + dx * Math.sin(angle) + dy * Math.cos(angle));
        }
    }

    /** A glyph as Glyph.readBody reads it: advance 1, strokes drawn (winding code 0). */
    private static void glyph(DataOutputStream out, int code) throws IOException {
        int k = CHARS.indexOf(Character.toUpperCase((char) code));
        String strokes = code == ' ' ? "" : k < 0 ? BOX : STROKES[k];
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(code);
        out.writeByte(0);
        double[] metrics = {1, 4 / 6.0, 1, 0, 0, 2 / 6.0, 1, 0, 0, 0, 0, 1};
        for (int i = 0; i < metrics.length; i++) {
            out.writeDouble(metrics[i]);
        }
        out.writeByte(0);
        ByteArrayOutputStream commands = new ByteArrayOutputStream();
        ByteArrayOutputStream points = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(points);
        String[] runs = strokes.split(" ");
        for (int i = 0; i < runs.length; i++) {
            for (int j = 0; j + 1 < runs[i].length(); j += 2) {
                commands.write(j == 0 ? Glyph.CMD_MOVE : Glyph.CMD_LINE);
                p.writeDouble((runs[i].charAt(j) - '0') / 6.0);
                p.writeDouble((runs[i].charAt(j + 1) - '0') / 6.0);
                p.writeDouble(0);
            }
        }
        out.writeInt(commands.size());
        commands.writeTo(out);
        out.writeInt(commands.size());
        points.writeTo(out);
    }

    /** The StyleRecord2 entry (compact form) of pen colour color on layer index of layer table 0. */
    private int style(int color, int layer) throws IOException {
        Long key = new Long((long) layer << 32 | (color & 0xFFFFFFFFL));
        Integer index = (Integer) m_styleIndex.get(key);
        if (index == null) {
            index = new Integer(m_styleIndex.size());
            m_styleIndex.put(key, index);
            int[] values = {color, 0, -1, -1, 0, 0, 0, layer, 0, 0, 0};
            for (int i = 0; i < values.length; i++) {
                int v = values[i];
                do {
                    m_styles.write(v & 0x7F | (v >>> 7 != 0 ? 0x80 : 0));
                    v >>>= 7;
                } while (v != 0);
            }
        }
        return index.intValue();
    }

    /** Adds a band record of the type and answers the stream its body goes to. */
    private DataOutputStream record(int type, int style, int handle) throws IOException {
        if (m_records == BAND_SIZE) {
            flush();
        }
        Integer key = new Integer(handle);
        if (!m_handles.contains(key)) {
            m_handles.addElement(key);
        }
        m_table.writeInt(type);
        m_table.writeInt(m_body.size());
        m_table.writeInt(style);
        m_table.writeInt(m_instanceBase + m_handles.indexOf(key));
        m_table.writeInt(-1);
        m_records++;
        return m_body;
    }

    /** Writes the band so far (record count, then as Band.load reads it) and starts the next. */
    private void flush() throws IOException {
        if (m_records == 0) {
            return;
        }
        DataOutputStream out = new DataOutputStream(m_bands);
        out.writeInt(m_records);
        for (int i = 0; i < 4; i++) {
            out.writeDouble(m_band[i]);
        }
        out.writeShort(0);
        out.write(new byte[5]);
        out.writeInt(m_handles.size());
        for (int i = 0; i < m_handles.size(); i++) {
            out.writeInt(((Integer) m_handles.elementAt(i)).intValue());
        }
        section(out, m_tableBytes);
        section(out, m_bodyBytes);
        m_bandCount++;
        m_instanceBase += m_handles.size();
        m_handles.removeAllElements();
        m_records = 0;
        m_band = empty();
        newBand();
    }

    private void newBand() {
        m_table = new DataOutputStream(m_tableBytes = new ByteArrayOutputStream());
        m_body = new DataOutputStream(m_bodyBytes = new ByteArrayOutputStream());
    }

    private static void section(DataOutputStream out, ByteArrayOutputStream raw) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        raw.writeTo(d);
        d.close();
        out.writeInt(raw.size());
        out.writeInt(raw.size());
        out.writeInt(z.size());
        z.writeTo(out);
    }

    private void point(AffineTransform at, double x, double y) throws IOException {
        Point2D p = at.transform(new Point2D.Double(x, y), null);
        grow(p.getX(), p.getY());
        write(p);
    }

    private void write(Point2D p) throws IOException {
        m_body.writeDouble(p.getX());
        m_body.writeDouble(p.getY());
        m_body.writeDouble(0);
    }

    private void grow(double x, double y) {
        double[][] bounds = {m_band, m_extents};
        for (int i = 0; i < 2; i++) {
            bounds[i][0] = Math.min(bounds[i][0], x);
            bounds[i][1] = Math.min(bounds[i][1], y);
            bounds[i][2] = Math.max(bounds[i][2], x);
            bounds[i][3] = Math.max(bounds[i][3], y);
        }
    }

    /** The colour code (0x00BBGGRR) of a LAYER entry: its true colour (420), else its colour number (62, negative when off). */
    static int layerColor(Drawing.Entity layer) {
        return layer.get(420) != null ? bgr(layer.getInt(420, 0)) : aci(Math.abs(layer.getInt(62, 7)));
    }

    /** The colour code of a DXF colour number: 1-9 the basic colours (7 black on the white page), 10-249 hue by tens, 250-255 greys. */
    static int aci(int c) {
        int rgb = c >= 1 && c <= 9 ? BASIC[c - 1] : c >= 250 && c <= 255 ? 0x10101 * (51 + (c - 250) * 204 / 5)
            : c >= 10 && c < 250 ? Color.HSBtoRGB((c / 10 - 1) / 24f, c % 2 == 0 ? 1f : 0.5f, BRIGHTNESS[c % 10 / 2]) : 0;
        return bgr(rgb);
    }

    private static int bgr(int rgb) {
        return (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF;
    }
}
