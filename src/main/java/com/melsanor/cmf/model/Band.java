package com.melsanor.cmf.model;

import com.melsanor.cmf.Bounds;
import com.melsanor.cmf.InstanceTables;
import com.melsanor.cmf.records.BandRecord;
import com.melsanor.cmf.records.DrawingRecord;
import com.melsanor.cmf.records.RecordDecoder;
import com.melsanor.cmf.util.RecordSource;
import com.melsanor.io.DataInputUtil;
import com.melsanor.util.Messages;

import java.io.DataInput;
import java.io.IOException;

/**
 * The band is a sub-division of the records.
 */

public class Band
{
    /**
     * Creates a band for the specified record range.
     *
     * @param start the start of the record range.
     * @param end the end of the record range.
     * @param source the source used to read the band data.
     */
    Band(int start, int end, RecordSource source)
    {
        m_start = start;
        m_end = end;
        m_source = source;
    }
    
    /**
     * Returns the start of the record range this band represents.
     *
     * @return the band record start.
     * @see #getEnd
     */
    public int getStart()
    {
        return m_start;
    }
    
    /**
     * Returns the end of the record range this band represents.
     *
     * @return the band record end.
     * @see #getStart
     */
    public int getEnd()
    {
        return m_end;
    }
    
    /**
     * Returns the bounds read for this band.
     *
     * @return the bounds.
     */
    public Bounds getBounds()
    {
        return m_bounds;
    }
    
    public boolean isReversed()
    {
        return m_isReversed;
    }
    
    public short getGap()
    {
        return m_gap;
    }
    
    public short getExtent()
    {
        return m_extent;
    }
    
    
    /**
     * Returns the number of records that can be accessed in this band.
     *
     * @return the record count.
     */
    public int getRecordCount()
    {
        return m_records.getRecordCount();
    }

    boolean isDetached()
    {
        return m_records == null;
    }

    public final BandRecord readRecord(int index, BandRecord br) throws IOException
    {
        return m_records.fillRecord(index, br);
     }

    public final DrawingRecord readRecordValue(BandRecord br, RecordDecoder decoder) throws IOException
    {
        return m_records.decodeRecord(br, decoder);
     }

    void load(DataInput in, boolean isLittleEndian, InstanceTables ibt) throws IOException
    {
        m_bounds = new Bounds();
        m_bounds.read(in);
        
        short numberOfOffsets = in.readShort();
        if (numberOfOffsets < 0)
        {
            throw new IOException("Invalid offset count: " + numberOfOffsets);
        }
        m_offsets = new short[numberOfOffsets];
        
        for (int i = 0; i < numberOfOffsets; i++)
        {
            m_offsets[i] = in.readShort();
        }
        
        m_isReversed = (in.readByte() != 0);
        
        m_gap = in.readShort();
        m_extent = in.readShort();
        
        int[] instanceTable = DataInputUtil.readIntArray(in);
        
        if (instanceTable != null)
        {
            ibt.add(instanceTable);
        }
        
        m_records = new BandData(m_source, getStart(), getEnd());
        m_records.readBand(in, isLittleEndian);
     }
    
    /**
     * Detach from resources in a band.
     */
    
    public void release()
    {
       m_records = null;
    }
    
    public String toString()
    {
       StringBuffer sb = new StringBuffer();
       
       BandRecord br = new BandRecord();
       RecordDecoder decoder = new RecordDecoder();
       
       int count = getRecordCount();
       
       try 
       {
          for(int i = 0;i < count; i++)
          {
             br = readRecord(i, br);
             sb.append("Record " + i + " = " + readRecordValue(br, decoder));
          }
       }
       catch(IOException ioex)
       {
          Messages.debugMsg( "Failed to read the band record", ioex );
       }
       return sb.toString();
    }
    
    private RecordSource m_source;
    private int m_start;
    private int m_end;
    private BandData m_records;
    private Bounds m_bounds;
    private boolean m_isReversed;
    private short m_gap;
    private short m_extent;
    private short[] m_offsets;
}
