package com.melsanor.cmf.model;

import com.melsanor.cmf.hit.DisplayList;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LINK;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the page container of a 2D page, big-endian: int MAGIC, short VERSION, byte little-endian
 * (the order of the band sections); int tables, each int data type, int n, n entries (readBody);
 * int n, n glyphs (Glyph.readBody); int n, n links (int id, int page, 4 doubles range, UTF target,
 * UTF description); int n, n bands (int record count, the band as Band.load reads it).
 */
public final class PageReader {
    /** "CMFP". */
    public static final int MAGIC = 0x434D4650;
    public static final int VERSION = 1;

    private PageReader() {
    }

    /** The page held in the first length bytes of data; a piece that length cuts off is left out with all after it. */
    public static DisplayList read(byte[] data, int length) throws IOException {
        DisplayList list = new DisplayList();
        // Reading stops at length, not data.length; running past it raises the EOFException caught
        // below.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
        try {
            // Checked before anything else is read, so other data is never taken for a page.
            if (in.readInt() != MAGIC) throw new IOException("Not a CMF page");
            int version = in.readUnsignedShort();
            if (version != VERSION) throw new IOException("Unknown CMF page version " + version);
            // Any nonzero byte means little-endian; this only affects Band.load, and the rest
            // stays big-endian.
            boolean littleEndian = in.readByte() != 0;
            for (int t = in.readInt(); t > 0; t--) {
                int type = in.readInt();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    // i is the entry's position in its table, the index that records and styles
                    // use to find it.
                    ModelBase m = newModel(type, i);
                    m.readBody(in);
                    list.addModel(type, m);
                }
            }
            for (int n = in.readInt(); n > 0; n--) {
                Glyph g = new Glyph();
                g.readBody(in);
                list.addGlyph(g);
            }
            PAN_LINK[] links = new PAN_LINK[in.readInt()];
            for (int i = 0; i < links.length; i++) {
                int id = in.readInt();
                int page = in.readInt();
                // The four doubles are passed in stream order.
                PAN_CtlRange range = new PAN_CtlRange(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
                links[i] = new PAN_LINK(id, page, range, in.readUTF(), in.readUTF());
            }
            list.setLinks(links);
            // Record numbers run on across bands: each band covers first to first + count, so
            // counts 3 and 5 give 0..3 and 3..8.
            int first = 0;
            for (int n = in.readInt(); n > 0; n--) {
                int count = in.readInt();
                Band band = new Band(first, first + count, list);
                band.load(in, littleEndian, list.getInstances());
                list.addBand(band);
                first += count;
            }
        }
        catch (EOFException e) {
            // length ends inside a piece: the pieces before it are the page so far
        }
        // Returned both when complete and when cut off by length.
        return list;
    }

    /** A new entry of model table type (ModelContainer data types, 8 FontTransform), index i. */
    private static ModelBase newModel(int type, int i) throws IOException {
        // These codes are part of the stream format; renumbering them breaks reading existing
        // pages.
        switch (type) {
        case 0:
            return new StyleRecord2(i);
        case 1:
            return new StyleRecord(i);
        case 2:
            return new PolygonRecord(i);
        case 3:
            return new ValueRecord(i);
        case 4:
            return new SampleSet(i);
        case 5:
            return new ThickPolyline(i);
        case 6:
            return new RangeMap(i);
        case 7:
            return new PointGrid(i);
        case 8:
            // Entries 8 to 10 take no index.
            return new FontTransform();
        case 9:
            return new FlagRecord();
        case 10:
            return new TransformRecord();
        }
        // This is not an EOFException, so it leaves read instead of ending the page early.
        throw new IOException("Unknown model table " + type);
    }
}
