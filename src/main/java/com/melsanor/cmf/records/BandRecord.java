package com.melsanor.cmf.records;

import com.melsanor.cmf.util.RecordBuffer;

import java.io.IOException;

/** An entry of a band's record table: kind, body offset, style, entity and placement of a record. */
public class BandRecord {
    private int m_type;
    private int m_offset;
    /**
     * -1 means none for entries built without read.
     */
    private int m_id = -1;
    private int m_instance = -1;
    private int m_geometry = -1;

    public BandRecord() {
    }

    public BandRecord(int type, int id, int instance, int geometry) {
        m_type = type;
        m_id = id;
        m_instance = instance;
        m_geometry = geometry;
    }

    public static int byteSize() {
        // Five 4-byte ints, as read takes them; keep this in step with read.
        return 20;
    }

    /**
     * The field order is the table format.
     */
    public void read(RecordBuffer in) throws IOException {
        m_type = in.readInt();
        m_offset = in.readInt();
        m_id = in.readInt();
        m_instance = in.readInt();
        m_geometry = in.readInt();
    }

    /** The record kind, one of the RecordDecoder codes. */
    public int getType() {
        return m_type;
    }

    /** The position of the body in the band's record section. */
    public int getOffset() {
        return m_offset;
    }

    /** The index of the record's layer style (StyleRecord2) in the page's style table. */
    public int getId() {
        return m_id;
    }

    /** The index of the record's entity handle in the page's InstanceTables, -1 for none. */
    public int getInstance() {
        return m_instance;
    }

    /** The index of the record's placement (model TransformRecord), -1 for none. */
    public int getGeometry() {
        return m_geometry;
    }
}
