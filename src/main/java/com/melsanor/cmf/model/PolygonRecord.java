/*
 * Reads and writes one polygon entry: a counted list of ints, a polygon read through
 * DataInputUtil, and a single flag byte; write emits the fields in the same order readBody reads
 * them.
 */
package com.melsanor.cmf.model;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.io.DataInputUtil;
import com.melsanor.io.DataOutputUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PolygonRecord
    extends ModelBase
{
   public static final int KIND_0 = 0;
   public static final int KIND_1 = 1;
   public static final int KIND_2 = 2;

   PolygonRecord()
   {
   }

   PolygonRecord(int index)
   {
      m_index = index;
   }

   void readBody(DataInput in)
      throws IOException
   {
      m_count = in.readInt();

      // A negative count is rejected before any allocation; a count of 0 reads no ints and leaves
      // any earlier array in place.
      if (m_count < 0)
      {
         throw new IOException("Invalid polygon value count: " + m_count);
      }

      // The int array is reused when it is large enough, so getValues may return more entries than
      // getCount; only the first getCount entries come from this read.
      if (m_values == null || m_values.length < m_count)
      {
         m_values = new int[m_count];
      }
      DataInputUtil.readInts(in, m_values, 0, m_count);

      m_polygon = DataInputUtil.readPolygon(in, m_polygon);

      m_flags = in.readByte();
   }

   public int getCount()
   {
      return m_count;
   }

   public int[] getValues()
   {
      return m_values;
   }

   public PAN_CtlPolygon getPolygon()
   {
      return m_polygon;
   }

   public byte getFlags()
   {
      return m_flags;
   }

   public void write(DataOutput out)
      throws IOException
   {
      out.writeInt(m_count);
      DataOutputUtil.writeInts(out, m_values, 0, m_count);
      DataOutputUtil.writePolygon(out, m_polygon);
      out.writeByte(m_flags);
   }
   public void read(DataInput in)
      throws IOException
   {
      readBody(in);
   }

   public static int noValue()
   {
      return -1;
   }

   private int m_index = -1;

   private int m_count;

   private int[] m_values;

   private PAN_CtlPolygon m_polygon = null;

   private byte m_flags;
}
