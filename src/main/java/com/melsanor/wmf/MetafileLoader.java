/*
 * Parses a little-endian metafile byte array into a MetafileRenderer. read checks the optional
 * placeable header and the metafile header, then loops over the records. For each record,
 * createRecord picks a class by function number and the record reads its own parameters. Parameter
 * words a record leaves unread are skipped, so the stream stays aligned on the next header. An
 * IOException ends the loop, and load logs it and returns the renderer with the records read so
 * far.
 */
package com.melsanor.wmf;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads a Windows metafile (little-endian; optional placeable header, then the metafile header,
 * then records of size, function and parameter words up to the end record) into a renderer.
 */
public class MetafileLoader
{
    /**
     * Compared against the first 32-bit little-endian word, so a file without the placeable header
     * falls through to the metafile header check with that same word.
     */
    private static final int PLACEABLE_KEY = 0x9AC6CDD7;

    /**
     * Never returns null: on a read error the records read so far are kept. The picture is turned
     * upside down when the page's y axis grows from min to max.
     */
    public static MetafileRenderer load(final byte[] data, final PAN_CtlRange pageSize) {
        final MetafileRenderer renderer = new MetafileRenderer(pageSize.min.y < pageSize.max.y);
        try {
            read(new ConvertedInputStream(new ByteArrayInputStream(data), true), renderer);
        }
        catch (IOException ex) {
            Messages.error("Error while reading metafile", ex);
        }
        return renderer;
    }

    private static void read(final ConvertedInputStream in, final MetafileRenderer renderer) throws IOException {
        int word = in.readInt();
        if (word == PLACEABLE_KEY) {
            // The word before the bounds is skipped. The bounds become the logical frame: left 0,
            // top 0, right 1000, bottom 500 gives a 1000 by 500 rectangle at the origin.
            in.readShort();
            final short left = in.readShort();
            final short top = in.readShort();
            final short right = in.readShort();
            final short bottom = in.readShort();
            renderer.setFrame(new Rectangle(left, top, right - left, bottom - top));
            // inch, reserved and checksum
            in.skip(8);
            word = in.readInt();
        }
        // The low 16 bits of the first header int hold the type and the high 16 bits hold the
        // header size in words. For example, 0x00090001 is type 1 with a 9-word header.
        final int type = word & 0xFFFF;
        final int headerSize = word >>> 16;
        if ((type != 1 && type != 2) || headerSize < 9) {
            throw new IOException("Not a metafile");
        }
        // Four header bytes were already consumed by readInt, so a 9-word header leaves 18 - 4 =
        // 14 bytes to skip.
        skip(in, headerSize * 2L - 4);
        final RecordContext context = new RecordContext();
        while (true) {
            // Function 0 ends the file and is tested before the size, so the end record's size is
            // never validated.
            final int size = in.readInt();
            final int function = in.readUnsignedShort();
            if (function == 0) {
                return;
            }
            // A size below 3 cannot hold the 3-word header itself and would make the unread-byte
            // count below meaningless.
            if (size < 3) {
                throw new IOException(new StringBuffer().append("Invalid record size ").append(size).toString());
            }
            context.setRecord(size, function);
            final WmfRecord record = createRecord(context);
            final long start = in.getFilePointer();
            record.readRecord(in);
            // Counts the bytes the record left unread. Size 7 means 4 parameter words, or 8 bytes;
            // if readRecord consumed 6, then 2 are skipped. A negative count means the record
            // overran into the next one.
            final long left = (size - 3) * 2L - (in.getFilePointer() - start);
            if (left < 0) {
                throw new IOException(new StringBuffer().append(record.getName()).append(" read past its end").toString());
            }
            skip(in, left);
            renderer.addRecord(record);
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked. Any shortfall is treated as a truncated
     * file rather than retried.
     */
    private static void skip(final ConvertedInputStream in, final long count) throws IOException {
        if (in.skip(count) != count) {
            throw new IOException("Unexpected end of metafile");
        }
    }

    /** Functions without a record class of their own are kept as raw parameter words. */
    private static WmfRecord createRecord(final RecordContext context) {
        switch (context.getFunction()) {
            case 0x001E:
                return new SaveContextRecord(context);
            case 0x0102:
                return new SetBackgroundModeRecord(context);
            case 0x0103:
                return new SetMapModeRecord(context);
            case 0x0104:
                return new SetRop2Record(context);
            case 0x0106:
                return new SetPolyFillModeRecord(context);
            case 0x0127:
                return new RestoreContextRecord(context);
            case 0x012D:
                return new SelectObjectRecord(context);
            case 0x012E:
                return new SetTextAlignRecord(context);
            case 0x01F0:
                return new DeleteObjectRecord(context);
            case 0x020E:
                return new SetViewportExtentsRecord(context);
            case 0x020F:
                return new OffsetWindowOriginRecord(context);
            case 0x0213:
                return new LineToRecord(context);
            case 0x0214:
                return new MoveToRecord(context);
            case 0x041B: {
                final RectRecord rect = new RectRecord(context);
                rect.setName("Rectangle");
                return rect;
            }
            case 0x06FF:
                return new CreateRegionRecord(context);
            case 0x0A32:
                return new ExtTextOutRecord(context);
            default: {
                final ParamRecord param = new ParamRecord(context);
                param.setName(new StringBuffer().append("Function 0x").append(Integer.toHexString(context.getFunction())).toString());
                return param;
            }
        }
    }
}
