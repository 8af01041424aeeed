/*
 * Builds a display list holding one style, one square glyph and one band whose records are
 * serialized by hand. The tests then paint the list onto a 100 by 100 image and probe pixel
 * colours, or hit-test points against it. The band bytes are a header, a handle list and two
 * deflated sections, which Band.load reads. Each table entry holds the offset where its record
 * starts in the body. Painting flips page y, so a page point (x, y) lands on pixel (x, 100 - y),
 * and every pixel coordinate in the tests relies on that.
 */
package com.melsanor.cmf;

import com.melsanor.cmf.hit.DisplayList;
import com.melsanor.cmf.model.Band;
import com.melsanor.cmf.model.Glyph;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.cmf.util.RecordSource;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A band of a line, a quarter arc, a one-glyph string and two triangle markers, in the layout of tools/cmf-layout.md. */
public class RecordPainterTest {
    /**
     * Entity handles written into the band header in record order; hit tests return them to show
     * which record was struck.
     */
    private static final int LINE = 0x01000001, ARC = 0x01000002, TEXT = 0x01000003, MARKERS = 0x01000004;
    private DisplayList list;
    private RenderContext context;

    @Before
    public void setUp() throws Exception {
        list = new DisplayList();
        StyleRecord2 red = new StyleRecord2(0);
        red.setLeftIndex(0x0000FF);
        list.addModel(DisplayList.STYLE, red);
        list.addGlyph(squareGlyph());
        list.addBand(band(bandBytes()));
        context = new RenderContext();
        context.setVisibleTypes(new boolean[] {false, true});
    }

    @Test
    public void paintsRecordsWherePlaced() throws Exception {
        BufferedImage img = paint();
        assertTrue(redNear(img, 50, 20)); // line at y 80
        assertFalse(redNear(img, 50, 50));
        // The arc is centred at (50, 40) with radius 20, so its 45 degree point is page (64.1,
        // 54.1), which is pixel (64, 46); the mirrored point at -45 degrees would be pixel (64,
        // 74).
        assertTrue(redNear(img, 64, 46)); // arc at 45 degrees counter-clockwise
        assertFalse(redNear(img, 64, 74)); // not mirrored to -45 degrees
        // The string record scales the unit-square glyph by height 10 from origin (70, 5), giving
        // page 70..80 by 5..15, which is pixel rows 85..95.
        assertTrue(isRed(img.getRGB(75, 90))); // glyph square 70..80 x 5..15
    }

    /** Each triangle marker is its own closed outline: no edge joins one marker to the next. */
    @Test
    public void paintsTriangleMarkersApart() throws Exception {
        BufferedImage img = paint();
        assertTrue(redNear(img, 20, 44)); // base of the marker at (20, 60), page y 56
        assertTrue(redNear(img, 40, 44)); // base of the marker at (40, 60)
        assertFalse(redNear(img, 30, 44)); // nothing between them
    }

    @Test
    public void hitsEntityUnderPointOnly() throws Exception {
        // The snap point sits 0.5 above the line at y 80; the single hit is the line, and its hit
        // point is reported on the line itself at y 80.
        Pan2DHitInfo[] hits = list.hitTest(new PAN_Snap(new PAN_CtlPoint(50, 80.5), 1, 0, 0xFF, false), context);
        assertEquals(1, hits.length);
        assertEquals(LINE, hits[0].getHandle());
        assertEquals(80, hits[0].getHitPoint().y, 1e-9);
        // This point lies exactly on the arc at 45 degrees, 20 from its centre (50, 40).
        hits = list.hitTest(new PAN_Snap(new PAN_CtlPoint(50 + 20 / Math.sqrt(2), 40 + 20 / Math.sqrt(2)), 1, 0, 0xFF, false), context);
        assertEquals(ARC, hits[0].getHandle());
        // The mirrored point at -45 degrees lies outside the arc, which runs only from angle 0 to
        // pi/2, so nothing is hit and hitTest returns null rather than an empty array.
        assertNull(list.hitTest(new PAN_Snap(new PAN_CtlPoint(50 + 20 / Math.sqrt(2), 40 - 20 / Math.sqrt(2)), 1, 0, 0xFF, false), context));
        // (50, 70) is 10 below the line and 30 from the arc's centre, so 10 outside its radius,
        // and nothing is hit.
        assertNull(list.hitTest(new PAN_Snap(new PAN_CtlPoint(50, 70), 1, 0, 0xFF, false), context));
    }

    /** Paints the list on a white 100 x 100 image, page y up. */
    private BufferedImage paint() throws Exception {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D awt = img.createGraphics();
        awt.setColor(Color.white);
        awt.fillRect(0, 0, 100, 100);
        CGraphics2D g = Graphics2DFactory.createGraphics2D(awt);
        g.setTransform(new Transform2D(1, 0, 0, -1, 0, 100)); // page y up
        list.paint(g, context, null);
        return img;
    }

    private static boolean isRed(int rgb) {
        // Only the red and green channels are tested: red above 200 with green below 100 counts as
        // red whatever the blue, so the white background never does.
        return (rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) < 100;
    }

    /**
     * Accepts a red pixel anywhere in the 3 by 3 block around (x, y), so a stroke one pixel off
     * the computed row or column still passes; x and y must stay within 1..98 or getRGB throws.
     */
    private static boolean redNear(BufferedImage img, int x, int y) {
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                if (isRed(img.getRGB(x + i, y + j))) return true;
            }
        }
        return false;
    }

    /**
     * Writes one 24-byte point as three doubles: x, y and a zero z.
     */
    private static void point(DataOutputStream out, double x, double y) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(0);
    }

    /** Glyph kind 0, font 0, code 'A': the filled unit square, advance 1. */
    private static Glyph squareGlyph() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt('A');
        out.writeByte(0);
        double[] metrics = {1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1};
        for (int i = 0; i < metrics.length; i++) out.writeDouble(metrics[i]);
        out.writeByte(1);
        out.writeInt(5);
        out.write(new byte[] {0, 1, 1, 1, 6});
        out.writeInt(4);
        // The four corners of the unit square, counter-clockwise from the origin.
        point(out, 0, 0);
        point(out, 1, 0);
        point(out, 1, 1);
        point(out, 0, 1);
        Glyph g = new Glyph();
        g.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        return g;
    }

    private static byte[] bandBytes() throws IOException {
        ByteArrayOutputStream table = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(table), r = new DataOutputStream(body);
        // Each entry's offset is the body size just before its record is written: the line starts
        // at 0, the arc at 48 after two 24-byte points, and the string at 137 after the arc's
        // three points, two doubles and one byte.
        entry(t, RecordDecoder.LINE, r.size(), 0);
        point(r, 10, 80);
        point(r, 90, 80);
        // The arc has centre (50, 40), then the points (20, 0) and (0, 20), giving radius 20 on
        // both axes, then angles 0 and pi/2, so with y up it sweeps the upper-right quarter.
        entry(t, RecordDecoder.ARC, r.size(), 1);
        point(r, 50, 40);
        point(r, 20, 0);
        point(r, 0, 20);
        r.writeDouble(0);
        r.writeDouble(Math.PI / 2);
        r.writeByte(0);
        // The string record has origin (70, 5), an int 0, five doubles, two zero bytes, a
        // character count of 1, then the character.
        entry(t, RecordDecoder.STRING, r.size(), 2);
        point(r, 70, 5);
        r.writeInt(0);
        double[] d = {10, 1, 0, 0, 10}; // height, width factor, slant, angle, width
        for (int i = 0; i < d.length; i++) r.writeDouble(d[i]);
        r.writeByte(0);
        r.writeByte(0);
        r.writeInt(1);
        // 'A' is the code written by squareGlyph, the only glyph the list holds.
        r.writeInt('A');
        entry(t, RecordDecoder.MARKER, r.size(), 3);
        r.writeInt(3); // triangle
        r.writeDouble(4); // size in pixels
        // Two marker centres follow, both at page y 60 and 20 apart in x.
        r.writeInt(2);
        point(r, 20, 60);
        point(r, 40, 60);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // The bounds bracket every record: x 10 to 90 spans the line, and y 5 to 80 runs from the
        // string's origin up to the line.
        double[] bounds = {10, 5, 90, 80};
        for (int i = 0; i < 4; i++) out.writeDouble(bounds[i]);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        // Handle count, then the four handles in the order of the table entries, instance 0 to 3.
        out.writeInt(4);
        out.writeInt(LINE);
        out.writeInt(ARC);
        out.writeInt(TEXT);
        out.writeInt(MARKERS);
        // The table section comes before the body section, and each is deflated on its own.
        section(out, table.toByteArray());
        section(out, body.toByteArray());
        return b.toByteArray();
    }

    /**
     * Writes a 20-byte table entry: type, body offset, a zero, the instance number and -1.
     */
    private static void entry(DataOutputStream t, int type, int offset, int instance) throws IOException {
        t.writeInt(type);
        t.writeInt(offset);
        t.writeInt(0);
        t.writeInt(instance);
        t.writeInt(-1);
    }

    private static void section(DataOutputStream out, byte[] raw) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        // Closing the deflater finishes its stream, so z holds all the compressed bytes before its
        // size is written; without it both the size and the data would come up short.
        d.close();
        // The raw length is written twice, then the compressed length, then the compressed bytes.
        out.writeInt(raw.length);
        out.writeInt(raw.length);
        out.writeInt(z.size());
        z.writeTo(out);
    }

    /** Band's constructor and load are package-private: the page reader of cmf.model uses them. */
    private Band band(byte[] bytes) throws Exception {
        Constructor c = Band.class.getDeclaredConstructor(int.class, int.class, RecordSource.class);
        c.setAccessible(true);
        // The list itself serves as the band's RecordSource.
        Band band = (Band) c.newInstance(0, 4, list);
        Method load = Band.class.getDeclaredMethod("load", DataInput.class, boolean.class, InstanceTables.class);
        load.setAccessible(true);
        // Because load is called through reflection, any exception it throws arrives wrapped in
        // InvocationTargetException and fails the test.
        load.invoke(band, new DataInputStream(new ByteArrayInputStream(bytes)), false, list.getInstances());
        return band;
    }
}
