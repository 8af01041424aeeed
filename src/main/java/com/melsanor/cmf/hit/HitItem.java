package com.melsanor.cmf.hit;

import com.melsanor.cmf.model.Band;
import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.DrawingRecord;

/** A record met by a HitIterator: its band, table entry and entity handle. */
class HitItem {
    /**
     * Null for items whose record is held in m_drawing.
     */
    private final Band m_band;
    private final BandRecord m_record;
    /**
     * The entity handle from the page's instances, or the link index for link items.
     */
    private final int m_handle;
    private final DrawingRecord m_drawing;

    /** drawing is the record itself when it is not read from band. */
    HitItem(Band band, BandRecord record, int handle, DrawingRecord drawing) {
        m_band = band;
        m_record = record;
        m_handle = handle;
        m_drawing = drawing;
    }

    Band getBand() {
        return m_band;
    }

    BandRecord getRecord() {
        return m_record;
    }

    DrawingRecord getDrawing() {
        return m_drawing;
    }

    int getHandle() {
        return m_handle;
    }

    /** The index of the record's Placement, -1 for none. */
    int getGeometryIndex() {
        return m_record.getGeometry();
    }
}
