/*
 * Maps int keys to int values through a list of key/value pairs read from a stream, with an
 * optional default value, and finds keys by binary search.
 */
package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class RangeMap
    extends ModelBase
{
   public RangeMap()
   {
   }

   RangeMap(int index)
   {
      m_index = index;
   }

   void readBody(DataInput in)
      throws IOException
   {
      // The count is a signed byte, so only 0 to 127 pairs can be read; pair arrays left from
      // earlier reads are refilled in place, and new ones are appended.
      m_size = in.readByte();

      for (int i = 0; i < m_size; i++)
      {
         int[] range = null;
         if (i < m_ranges.size())
         {
            range = (int[])m_ranges.get(i);
         }

         // sub-records might not all be there.
         if (range == null)
         {
            range = new int[2];
            m_ranges.add(i, range);
         }
         range[0] = in.readInt();
         range[1] = in.readInt();
      }

      m_hasDefault = in.readByte() != 0;
      if (m_hasDefault)
      {
         m_defaultValue = in.readInt();
      }

      // Read last and written back unchanged; lookup does not use it.
      m_extra = in.readInt();
   }

   public void write(DataOutput out)
      throws IOException
   {
      out.writeByte(m_size);
      for (int i = 0; i < m_size; i++)
      {
         int[] range = (int[])m_ranges.get(i);
         out.writeInt(range[0]);
         out.writeInt(range[1]);
      }

      out.writeByte((byte)(m_hasDefault ? 1 : 0 ));
      if (m_hasDefault)
      {
         out.writeInt(m_defaultValue);
      }

      out.writeInt(m_extra);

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

   /**
    * Finds an exact key match, not a containing interval, and needs the pairs sorted by key. With
    * pairs 5 to 50 and 9 to 90, lookup(9) checks index 0 (9 minus 5 is positive, so low becomes
    * 1), then index 1, and returns 90; lookup(7) returns the default if one was read, otherwise 7.
    */
   public int lookup(int in)
   {
      int low = 0;
      int high = m_size - 1;

      // binary search
      while (low <= high)
      {
         int mid = (low + high) / 2;
         int[] range = (int[])m_ranges.get(mid);

         int value = in - range[0];
         if (value < 0)
         {
            high = mid - 1;
         }
         else if (value > 0)
         {
            low = mid + 1;
         }
         else
         {
            return range[1];
         }
      }

      if (m_hasDefault)
      {
         return m_defaultValue;
      }

      return in; // return the same value
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < m_size; i++)
      {
         int[] range = (int[])m_ranges.get(i);
         sb.append("entry " + i + ": " + range[0] + " -> " + range[1] +"\n");
      }

      return  sb.toString();
   }



   private int m_index = -1;
   private ArrayList m_ranges = new ArrayList(1000);
   private byte m_size = 0;

   private boolean m_hasDefault;
   private int m_defaultValue = -1;

   private int m_extra = -1;
}
