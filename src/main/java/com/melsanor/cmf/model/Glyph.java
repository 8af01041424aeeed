/*
 * Stores one glyph: its font type, its font and glyph indexes, a vertical flag, twelve metric
 * values, and an outline made of command bytes and control points. readBody and write use the same
 * field order (three ints, the flag byte, the twelve doubles, the winding byte, then the counted
 * commands and the counted points), so a written glyph reads back into the same fields. toPath
 * turns the outline into a CGeneralPath, taking points in step with the commands, and applies the
 * winding rule derived from the winding code.
 */
package com.melsanor.cmf.model;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.graphics2d.CGeneralPath;
import com.melsanor.io.DataInputUtil;
import com.melsanor.io.DataOutputUtil;
import com.melsanor.io.Streamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Glyph
    implements Streamable
{
   // fontKind
   public static final int FONT_KIND_A = 0;
   public static final int FONT_KIND_B = 1;
   public static final int FONT_KIND_C = 2;
   // winding code
   public static final int WINDING_0 = 0;
   public static final int WINDING_1 = 1;
   public static final int WINDING_2 = 2;
   // Commands
   public static final int CMD_MOVE     = 0;
   public static final int CMD_LINE     = 1;
   public static final int CMD_QUAD     = 2;
   public static final int CMD_QUAD_ALT = 3;
   public static final int CMD_CURVE    = 4;
   public static final int CMD_CURVE_ALT= 5;
   public static final int CMD_CLOSE    = 6;

   public final int getFontType()
   {
      return m_fontType;
   }

   public final int getFontIndex()
   {
      return m_fontIndex;
   }

   public final int getGlyphIndex()
   {
      return m_glyphIndex;
   }


   public final double getHeight()
   {
      return m_height;
   }

   public final double getWidth()
   {
      return m_width;
   }

   /**
    * getHAscent
    *
    * @return double The hAscent value
    */
   public final double getHAscent()
   {
      return m_hAscent;
   }

   /**
    * getHDescent
    *
    * @return double The hDescent value
    */
   public final double getHDescent()
   {
      return m_hDescent;
   }

   /**
    * getHPreSpacing
    *
    * @return double The hPreSpacing value
    */
   public final double getHPreSpacing()
   {
      return m_hPreSpacing;
   }

   /**
    * getHPostSpacing
    *
    * @return double The hPostSpacing value
    */
   public final double getHPostSpacing()
   {
      return m_hPostSpacing;
   }

   /**
    * getHAdvance
    *
    * @return double The hAdvance value
    */
   public final double getHAdvance()
   {
      return m_hAdvance;
   }
   /**
    * getVAscent
    *
    * @return double The vAscent value
    */
   public final double getVAscent()
   {
      return m_vAscent;
   }

   /**
    * getVDescent
    *
    * @return double The vDescent value
    */
   public final double getVDescent()
   {
      return m_vDescent;
   }

   /**
    * getVPreSpacing
    *
    * @return double The vPreSpacing value
    */
   public final double getVPreSpacing()
   {
      return m_vPreSpacing;
   }

   /**
    * getVPostSpacing
    *
    * @return double The vPostSpacing value
    */
   public final double getVPostSpacing()
   {
      return m_vPostSpacing;
   }

   /**
    * getVAdvance
    *
    * @return double The vAdvance value
    */
   public final double getVAdvance()
   {
      return m_vAdvance;
   }

   /**
    * getWindingCode
    *
    * @return int The winding code value
    */
   public final int getWindingCode()
   {
      return m_windingCode;
   }

   /**
    * gets the winding rule
    */
   public final int getWindingRule()
   {
      // Only WINDING_2 maps to rule 1; WINDING_0, WINDING_1 and any other code give 0.
      int rule = 0;
      switch (m_windingCode)
      {
      case WINDING_2:
          rule = 1;
          break;
      }
      return rule;
   }

   /**
    * getCommands
    *
    */
   public final byte[] getCommands()
   {
      // The array can be longer than the command count because readPoints reuses any array that is
      // large enough, so only the first getCommandCount entries are valid.
      return m_commands;
   }

   public final int getCommandCount()
   {
      return m_commandCount;
   }
   /**
    * getPoints
    *
    * @return PAN_CtlPoint[] The points value
    */
   public final PAN_CtlPoint[] getPoints()
   {
      // The same reuse rule as for the commands applies: only the first getPointCount entries
      // belong to the current glyph.
      return m_points;
   }

   public final int getPointCount()
   {
      return m_pointCount;
   }

   /**
    * read
    *
    * @param in DataInput
    */
   public final void read(DataInput in)
       throws IOException
   {
      // Reads exactly the layout that write produces, with no separate header step.
      readBody(in);
   }

   public final void write(DataOutput out)
      throws IOException
   {
      out.writeInt(m_fontType);
      out.writeInt(m_fontIndex);
      out.writeInt(m_glyphIndex);
      writeMetrics(out);
      writePoints(out);
   }

   public final void readBody(DataInput in)
      throws IOException
   {
      m_fontType = in.readInt();
      m_fontIndex = in.readInt();
      m_glyphIndex = in.readInt();
      readMetrics(in);
      readPoints(in);
   }

   private void readMetrics(DataInput in)
      throws IOException
   {
      // Only a byte of exactly 1 sets the flag; writeMetrics writes 1 or 0.
      m_vertical = (in.readByte() == 1);
      m_height = in.readDouble();
      m_width = in.readDouble();
      m_hAscent = in.readDouble();
      m_hDescent = in.readDouble();
      m_hPreSpacing = in.readDouble();
      m_hPostSpacing = in.readDouble();
      m_hAdvance = in.readDouble();
      m_vAscent = in.readDouble();
      m_vDescent = in.readDouble();
      m_vPreSpacing = in.readDouble();
      m_vPostSpacing = in.readDouble();
      m_vAdvance = in.readDouble();
   }

   private void writeMetrics(DataOutput out)
      throws IOException
   {
      out.writeByte((m_vertical) ? 1: 0);
      out.writeDouble(m_height);
      out.writeDouble(m_width);
      out.writeDouble(m_hAscent);
      out.writeDouble(m_hDescent);
      out.writeDouble(m_hPreSpacing);
      out.writeDouble(m_hPostSpacing);
      out.writeDouble(m_hAdvance);
      out.writeDouble(m_vAscent);
      out.writeDouble(m_vDescent);
      out.writeDouble(m_vPreSpacing);
      out.writeDouble(m_vPostSpacing);
      out.writeDouble(m_vAdvance);
   }

   private void readPoints(DataInput in)
      throws IOException
   {

      // readByte sign-extends, so a stored byte of 0xFF becomes -1, which matches no winding
      // constant and gives rule 0.
      m_windingCode = in.readByte();

      m_commandCount = in.readInt();
      if (m_commandCount < 0)
      {
         throw new IOException("Invalid glyph command count: " + m_commandCount);
      }
      // Arrays are reallocated only when they are too small, so repeated reads into one Glyph can
      // avoid allocation; counts are checked for negatives first, so an allocation never gets a
      // negative size.
      if (m_commands == null || m_commands.length < m_commandCount)
      {
         m_commands = new byte[m_commandCount];
      }
      in.readFully(m_commands, 0, m_commandCount);

      m_pointCount = in.readInt();
      if (m_pointCount < 0)
      {
         throw new IOException("Invalid glyph point count: " + m_pointCount);
      }
      if (m_points == null || m_points.length < m_pointCount)
      {
         m_points = new PAN_CtlPoint[m_pointCount];
      }

      for (int i = 0; i < m_pointCount; i++)
      {
         m_points[i] = DataInputUtil.readPoint(in, m_points[i]);
      }
   }

   private void writePoints(DataOutput out)
      throws IOException
   {
      out.writeByte(m_windingCode);

      out.writeInt(m_commandCount);
      // Writes exactly m_commandCount bytes, matching the readFully in readPoints, even when the
      // array is longer.
      out.write(m_commands, 0, m_commandCount);

      out.writeInt(m_pointCount);
      for (int i = 0; i < m_pointCount; i++)
      {
         DataOutputUtil.writePoint(out, m_points[i]);
      }
   }

   public static int noValue()
   {
      return -1;
   }

   public String toString()
   {
      return "GLYPH : font type : "+m_fontType
          + " font index : " + m_fontIndex
          +" glyph index : "+m_glyphIndex
          +" has vertical : "+m_vertical
          +" height : "+m_height
          + " width : "+m_width
          +" hascent : "+m_hAscent
          +" hdescent : "+m_hDescent
          +" hprespacing : "+m_hPreSpacing
          +" hpostspacing : "+m_hPostSpacing
          +" hadvance : "+m_hAdvance
          +" vascent : "+m_vAscent
          +" vdescent : "+m_vDescent
          +" vprespacing : "+m_vPreSpacing
          +" vpostspacing : "+m_vPostSpacing
          +" vadvance : "+m_vAdvance;
   }

   public CGeneralPath toPath(CGeneralPath path)
   {
      // The path is cleared before the command count is checked, so a glyph with no commands
      // leaves the caller's path empty and returns null instead of the path.
      path.reset();
      
      int windingRule = getWindingRule();
      path.setWindingRule(windingRule);
      
      int ipoint = 0;
      
      int commandCount = getCommandCount();
      if (commandCount == 0)
        return null;
      
      byte[] commands = getCommands();
      PAN_CtlPoint[] points = getPoints();
      
      // ipoint advances by the number of points each command consumes: one for move and line, two
      // for quad, three for curve, none for close. For the commands MOVE, LINE, QUAD, CLOSE,
      // points 0, 1, and 2 to 3 are used, so the points array must hold at least 4 entries or an
      // index exception follows.
      for (int i=0; i<commandCount; ++i)
      {
         // Command bytes outside 0 to 6 match no case, add nothing to the path and consume no
         // point.
         switch (commands[i])
         {
            case CMD_MOVE :
            {
               // A trailing move command is ignored.
               if (i != commandCount - 1)
               {
                  // A skipped trailing move also takes no point, so the points needed are counted
                  // only from moves followed by another command.
                  double x = points[ipoint].x;
                  double y = points[ipoint].y;
                  ipoint++;
                  
                  // Coordinates are stored as doubles but narrowed to float for every path call.
                  path.moveTo((float)x, (float)y);

               }

               break;
            }
            case CMD_LINE :
            {
               double x = points[ipoint].x;
               double y = points[ipoint].y;
               ipoint++;
               
               path.lineTo((float)x, (float)y);
               
               break;
            }
            case CMD_QUAD :
            case CMD_QUAD_ALT :
            {
               double x0 = points[ipoint].x;
               double y0 = points[ipoint].y;
               ipoint++;
               
               double x = points[ipoint].x;
               double y = points[ipoint].y;
               ipoint++;
               
               path.quadTo((float)x0, (float)y0, (float)x, (float)y);

               break;
            }
            case CMD_CURVE :
            case CMD_CURVE_ALT :
            {
               double x0 = points[ipoint].x;
               double y0 = points[ipoint].y;
               ipoint++;
               
               double x1 = points[ipoint].x;
               double y1 = points[ipoint].y;
               ipoint++;
               
               double x2 = points[ipoint].x;
               double y2 = points[ipoint].y;
               ipoint++;
               
               path.curveTo((float)x0, (float)y0, (float)x1, (float)y1, (float)x2, (float)y2);
               break;
            }
            case CMD_CLOSE :
            {
               path.closePath();

               break;
            }
         }
      }
      
      return path;
   }
   
   private int m_fontType;
   private int m_fontIndex;
   private int m_glyphIndex;

   private boolean m_vertical;

   private double m_height;
   private double m_width;

   private double m_hAscent;
   private double m_hDescent;
   private double m_hPreSpacing;
   private double m_hPostSpacing;
   private double m_hAdvance;

   private double m_vAscent;
   private double m_vDescent;
   private double m_vPreSpacing;
   private double m_vPostSpacing;
   private double m_vAdvance;


   private int m_windingCode;
   
   private int m_commandCount;
   private byte[] m_commands;
   
   private int m_pointCount;
   private PAN_CtlPoint[] m_points;
}
