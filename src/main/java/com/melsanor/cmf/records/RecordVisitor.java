/*
 * Is the target of double dispatch. Each record class's paint calls exactly one method here with
 * itself, so an implementation gets the concrete record type without casts. It declares 24
 * methods, one for each kind RecordDecoder creates. Every method may throw InterruptedException,
 * which lets a painter stop partway through a stream.
 */
package com.melsanor.cmf.records;

import java.io.IOException;

/** Receives each drawing record by its kind (DrawingRecord.paint). */
public interface RecordVisitor {
    /**
     * Called by LineRecord.paint. The record's getLine gives the same PAN_Line object on every
     * call.
     */
    void paintLine(LineRecord r) throws IOException, InterruptedException;

    void paintPolygon(PolygonRecord r) throws IOException, InterruptedException;

    void paintPolyline(PolylineRecord r) throws IOException, InterruptedException;

    void paintRect(RectRecord r) throws IOException, InterruptedException;

    void paintArc(ArcRecord r) throws IOException, InterruptedException;

    void paintCurve(CurveRecord r) throws IOException, InterruptedException;

    void paintImage(ImageRecord r) throws IOException, InterruptedException;

    void paintClip(ClipRecord r) throws IOException, InterruptedException;

    void paintComplex(ComplexRecord r) throws IOException, InterruptedException;

    void paintPolyPolygon(PolyPolygonRecord r) throws IOException, InterruptedException;

    /**
     * Receives MarkerRecord, whose size is in pixels, while paintSymbols receives SymbolRecord,
     * whose sizes are half extents in world units.
     */
    void paintMarkers(MarkerRecord r) throws IOException, InterruptedException;

    void paintSymbols(SymbolRecord r) throws IOException, InterruptedException;

    void paintFill(FillRecord r) throws IOException, InterruptedException;

    void paintHeader(HeaderRecord r) throws IOException, InterruptedException;

    void paintTrailer(TrailerRecord r) throws IOException, InterruptedException;

    void paintString(StringRecord r) throws IOException, InterruptedException;

    void paintText(TextRecord r) throws IOException, InterruptedException;

    void paintGlyphRun(GlyphRunRecord r) throws IOException, InterruptedException;

    void paintTransform(TransformRecord r) throws IOException, InterruptedException;

    /**
     * paintPen, paintPalette, paintTrailer and paintTransform receive records that carry no data
     * of their own, so only their position in the stream tells the implementation anything.
     */
    void paintPen(PenRecord r) throws IOException, InterruptedException;

    void paintBrush(BrushRecord r) throws IOException, InterruptedException;

    void paintFont(FontRecord r) throws IOException, InterruptedException;

    void paintPalette(PaletteRecord r) throws IOException, InterruptedException;

    void paintClipRegion(ClipRegionRecord r) throws IOException, InterruptedException;
}
