package com.melsanor.cmf.hit;

import com.melsanor.cmf.model.Band;
import com.melsanor.cmf.records.BandRecord;

import java.io.IOException;

/** Goes through the records of a display list from the last painted (top) to the first. */
class HitIterator {
    private final DisplayList m_list;
    private HitItem m_single;
    private int m_band;
    /**
     * The index of the next record to return in band m_band; -1 when that band has none left.
     */
    private int m_next = -1;
    private int m_itemBand = -1;

    HitIterator(DisplayList list) {
        m_list = list;
        // Starts one past the last band; advance steps back into it.
        m_band = list.getBandCount();
        advance();
    }

    /** An iterator over one item only. */
    HitIterator(HitItem item) {
        m_list = null;
        m_single = item;
    }

    boolean hasNext() {
        return m_single != null || m_next >= 0;
    }

    /** Moves to the next item and returns it. */
    HitItem getItem() throws IOException {
        if (m_single != null) {
            HitItem item = m_single;
            m_single = null;
            return item;
        }
        Band band = m_list.getBand(m_band);
        // Records are taken from last to first within a band, which keeps the top-first order.
        BandRecord br = band.readRecord(m_next--, new BandRecord());
        // Kept before advance, which may move m_band to an earlier band.
        m_itemBand = m_band;
        advance();
        return new HitItem(band, br, m_list.getInstances().get(br.getInstance()), null);
    }

    /** The index of the band of the current item (HitContext.getRange), -1 for none. */
    int getRecordIndex() {
        return m_itemBand;
    }

    /** Passes over the rest of the current item's band. */
    void skip() {
        // Acts only while the iterator is still in that band; once advance has left it, nothing is
        // left to skip.
        if (m_band == m_itemBand) {
            m_next = -1;
            advance();
        }
    }

    private void advance() {
        // Bands with no records leave m_next at -1 and are passed over; once band 0 is used up,
        // m_next stays -1 and hasNext is false.
        while (m_next < 0 && m_band > 0) {
            m_band--;
            m_next = m_list.getBand(m_band).getRecordCount() - 1;
        }
    }
}
