/*
 * Turns a band record's kind code into a new, empty record of the matching class, whose body the
 * caller then reads. Each kind code is a distinct power of two, and createRecord matches whole
 * codes only.
 */
package com.melsanor.cmf.records;

import java.io.IOException;

/** Creates the record object of a band record's kind. The kind codes are single bits. */
public class RecordDecoder {
    /**
     * The codes run from 1 to 16777216 with 128 left out, so a code of 128 is not a known kind.
     */
    public static final int LINE = 1;
    public static final int POLYLINE = 2;
    public static final int POLYGON = 4;
    public static final int ARC = 8;
    public static final int CURVE = 16;
    public static final int STRING = 32;
    public static final int TEXT = 64;
    public static final int POLYPOLYGON = 256;
    public static final int IMAGE = 512;
    public static final int GLYPHRUN = 1024;
    public static final int HEADER = 2048;
    public static final int TRAILER = 4096;
    public static final int PEN = 8192;
    public static final int BRUSH = 16384;
    public static final int FONT = 32768;
    public static final int PALETTE = 65536;
    public static final int CLIP = 131072;
    public static final int CLIPREGION = 262144;
    public static final int RECT = 524288;
    public static final int COMPLEX = 1048576;
    public static final int FILL = 2097152;
    public static final int TRANSFORM = 4194304;
    public static final int SYMBOL = 8388608;
    public static final int MARKER = 16777216;

    /**
     * Each call returns a fresh object, so records never share read state. A combined value such
     * as 3 (LINE and POLYLINE) matches no case and throws just as an unknown code does, which
     * stops reading of a damaged or unsupported stream.
     */
    public DrawingRecord createRecord(int type) throws IOException {
        switch (type) {
        case LINE: return new LineRecord();
        case POLYLINE: return new PolylineRecord();
        case POLYGON: return new PolygonRecord();
        case ARC: return new ArcRecord();
        case CURVE: return new CurveRecord();
        case STRING: return new StringRecord();
        case TEXT: return new TextRecord();
        case POLYPOLYGON: return new PolyPolygonRecord();
        case IMAGE: return new ImageRecord();
        case GLYPHRUN: return new GlyphRunRecord();
        case HEADER: return new HeaderRecord();
        case TRAILER: return new TrailerRecord();
        case PEN: return new PenRecord();
        case BRUSH: return new BrushRecord();
        case FONT: return new FontRecord();
        case PALETTE: return new PaletteRecord();
        case CLIP: return new ClipRecord();
        case CLIPREGION: return new ClipRegionRecord();
        case RECT: return new RectRecord();
        case COMPLEX: return new ComplexRecord();
        case FILL: return new FillRecord();
        case TRANSFORM: return new TransformRecord();
        case SYMBOL: return new SymbolRecord();
        case MARKER: return new MarkerRecord();
        default: throw new IOException("Unknown record type: " + type);
        }
    }
}
