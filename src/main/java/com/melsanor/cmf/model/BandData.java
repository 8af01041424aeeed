/*
 * Holds one band's records as two in-memory buffers: a header of fixed-size locator entries and a
 * body of encoded drawing records, each read from a deflate-compressed section of the input. One
 * of the two band-reading methods must run first, because record counting, fillRecord and
 * decodeRecord all use the buffers they set. fillRecord copies the locator at an index out of the
 * header, and decodeRecord uses that locator's offset and type to build a drawing record from the
 * body.
 */
package com.melsanor.cmf.model;

import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.DrawingRecord;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.cmf.util.RecordSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

class BandData
{

    BandData(RecordSource source, int startRecord, int  endRecord)
    {
         m_source = source;
         m_baseRecord = startRecord;
         m_endRecord = endRecord;
    }

    private RecordBuffer getHeader()
    {
       return m_header;
    }

    private RecordBuffer getRecordData()
    {
       return m_records;
    }


    /**
     * Integer division by the locator size, so a trailing partial entry in the header is not
     * counted.
     */
    int getRecordCount()
    {
       return m_header.getSize() / BandRecord.byteSize();
    }


    /**
     * The value set here is subtracted from each locator offset in decodeRecord; it starts at 0,
     * so offsets are used as they stand until it is set.
     */
    void setReadOffset(int offset)
    {
       m_readOffset = offset;
    }

    private int getReadOffset()
    {
       return m_readOffset;
    }

    private int getBaseOffset()
    {
       return m_baseRecord;
    }


    private int getBandStart()
    {
       return m_endRecord;
    }

    private String describe()
    {
        return "("+getBaseOffset()+","+getBandStart()+")";
    }

    /**
     * Unlike readBand, no leading int is read for either section, so the stream must be positioned
     * directly at the header's size fields.
     */
    void readBandWithStart(DataInput in, boolean isLittleEndian, int tableSize) throws IOException
    {
        m_header = readSection(in, m_source, tableSize, "Band "+describe()+" Header Data");
        m_records = readSection(in, m_source, tableSize, "Band "+describe()+" Record Data");

        if (isLittleEndian)
        {
            m_header.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            m_records.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        }
     }


    void readBand(DataInput in, boolean isLittleEndian) throws IOException
    {
        m_header = readSection(in, m_source, "Band "+describe()+" Header Data");
        m_records = readSection(in, m_source, "Band "+describe()+" Record Data");

        if (isLittleEndian)
        {
            m_header.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            m_records.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        }
     }

    private RecordBuffer readSection(DataInput in, RecordSource source, String debugTag) throws IOException
    {
        // Consumes the int that precedes each section in the readBand layout, then reads the
        // section itself.
        int tableSize = in.readInt();
        
        return readSection(in, source, tableSize, debugTag);
    }

    /**
     * Section layout after any leading int: the uncompressed size, the compressed size, then that
     * many compressed bytes; a negative uncompressed size is rejected before any data is read.
     */
    private RecordBuffer readSection(DataInput in, RecordSource source, int tableSize, String debugTag) throws IOException
    {
        // Read the unencoded buffer size;
        final int size = in.readInt();
        
        if (size < 0)
        {
            throw new IOException("Invalid section size: " + size);
        }
        
        // Read the compressed buffer size;

        final int compressedSize = in.readInt();
        final byte tableData[] = readBytes(in, compressedSize);

        // Read the deflated data.
        
        InflaterInputStream inf = new InflaterInputStream(new ByteArrayInputStream(tableData), new Inflater(), 512);
        DataInputStream header = new DataInputStream(inf);
        RecordBuffer headerBuffer = new RecordBuffer(size, header, source, debugTag);
        
        // The stream is closed only after the RecordBuffer is constructed, so whatever the
        // constructor reads from it happens first.
        inf.close();
        
        return headerBuffer;
    }

    private static byte[] readBytes(DataInput in, int length) throws IOException
    {
        if (length < 0)
        {
            throw new IOException("Invalid compressed section size: " + length);
        }
        // Copies in chunks of at most 8192 bytes; 20000 bytes are read as 8192, 8192 and 3616, and
        // a length of 0 returns an empty array without reading.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    
    BandRecord fillRecord(int index, BandRecord fillValue)
       throws IOException
    {
        RecordBuffer header = getHeader();
        
        // Locators are packed back to back, so entry n starts at n times the locator size; the
        // index is not range-checked here.
        header.seek(index * BandRecord.byteSize());
        
        fillValue.read(header);
        
        return fillValue;
    }

    DrawingRecord decodeRecord(BandRecord locatingRecord, RecordDecoder decoder)
       throws IOException
    {
        RecordBuffer body = getRecordData();
        
        // For a locator offset of 1500 and a read offset of 1000, the body is read from position
        // 500.
        body.seek(locatingRecord.getOffset() - getReadOffset());

        DrawingRecord record = decoder.createRecord(locatingRecord.getType());

        record.read(body, locatingRecord);

        return record;
    }
    
    private RecordBuffer m_header = null;
    private RecordBuffer m_records = null;
    private RecordSource m_source = null;
    
    private int m_readOffset = 0;
    
    private int m_baseRecord;
    private int m_endRecord;
}
