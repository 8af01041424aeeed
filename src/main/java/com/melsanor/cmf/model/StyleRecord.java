/*
 * Holds a style entry of two ints and a flag byte, read and written in that order.
 */
package com.melsanor.cmf.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StyleRecord
    extends ModelBase
{
   public static final int KIND_0 = 0;
   public static final int KIND_1 = 1;
   public static final int KIND_2 = 2;
   public static final int KIND_3 = 3;
   public static final int KIND_4 = 4;

   StyleRecord()
   {
   }

   StyleRecord(int index)
   {
      m_index = index;
   }

   void readBody(DataInput in)
      throws IOException
   {
      m_first = in.readInt();
      m_second = in.readInt();
      m_flags = in.readByte();
   }

   public int getFirst()
   {
      return m_first;
   }

   public int getSecond()
   {
      return m_second;
   }

   public int getFlags()
   {
      // The byte is sign-extended on return, so a stored flag byte of 0x80 comes back as -128.
      return m_flags;
   }

   public void write(DataOutput out)
      throws IOException
   {
      out.writeInt(m_first);
      out.writeInt(m_second);
      out.writeByte(m_flags);
   }
   public void read(DataInput in)
      throws IOException
   {
      readBody(in);
   }

   public static int byteSize()
   {
      // Nine bytes are two 4-byte ints plus one flag byte, the layout that readBody and write use.
      return 9; //m_first + m_second + m_flags
   }

   private int m_first = -1;
   private int m_second = -1;
   private byte m_flags;
   private int m_index = -1;
}
