/*
 * Decodes an uncompressed device-independent bitmap from a stream into an AWT Image. readImage
 * optionally reads the file header, always reads the 40-byte info header and checks the pixel
 * offset against the palette size. It then picks a path by bit depth: 24-bit rows go through
 * decode24BitPixels into a direct color model, while 1, 2, 4 and 8-bit data go through
 * decodePacked, which reads the palette and scanlines and unpacks sub-byte pixels for an indexed
 * color model. Rows are stored bottom-up in the stream and are flipped so the arrays are top-down.
 * The result stays null until a read gets through without an exception.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;

public class DibImageReader
{
    /**
     * Read only when readImage is told to expect a file header.
     */
    private DIBFileHeader fileHeader;
    private BitmapInfoHeader infoHeader;
    private Image image;
    private static final boolean DEBUG = false;
    
    public DibImageReader() {
        this.image = null;
        this.fileHeader = new DIBFileHeader();
        this.infoHeader = new BitmapInfoHeader();
    }
    
    /**
     * Presets the dimensions, but readImage overwrites them with the values from the stream's info
     * header.
     */
    public DibImageReader(final int width, final int height) {
        this();
        this.infoHeader.width = width;
        this.infoHeader.height = height;
    }
    
    public Image getImage() {
        return this.image;
    }
    
    public int getBitCount() {
        return this.infoHeader.bitCount;
    }
    
    public int getColorsUsed() {
        return this.infoHeader.colorsUsed;
    }
    
    public int getCompression() {
        return this.infoHeader.compression;
    }
    
    public int getSizeImage() {
        return this.infoHeader.sizeImage;
    }
    
    public int getWidth() {
        return this.infoHeader.width;
    }
    
    public int getHeight() {
        return this.infoHeader.height;
    }
    
    /**
     * The shorter overloads default point to null, so the image keeps its header size, and
     * alignRows to true.
     */
    public void readImage(final ConvertedInputStream convertedInputStream, final boolean readFileHeader) throws IOException {
        this.readImage(convertedInputStream, null, readFileHeader, true);
    }
    
    public void readImage(final ConvertedInputStream convertedInputStream, final Point point, final boolean readFileHeader) throws IOException {
        this.readImage(convertedInputStream, point, readFileHeader, true);
    }
    
    public void readImage(final ConvertedInputStream convertedInputStream, final boolean readFileHeader, final boolean alignRows) throws IOException {
        this.readImage(convertedInputStream, null, readFileHeader, alignRows);
    }
    
    /**
     * When point is given, it replaces the width and height handed to the image source while the
     * scanline stride keeps the header width; alignRows affects only the packed path.
     */
    public void readImage(final ConvertedInputStream convertedInputStream, final Point point, final boolean readFileHeader, final boolean alignRows) throws IOException {
        if (readFileHeader) {
            this.fileHeader.read(convertedInputStream);
        }
        this.infoHeader.read(convertedInputStream);
        // A file header offset of 54 means 14 header bytes plus the 40-byte info header; any
        // palette lies between them and the pixels.
        if (readFileHeader && this.fileHeader.offset != 54 + this.paletteBytes()) {
            throw new IOException("Offset and header sizes differ");
        }
        // Nonzero compression is rejected before any pixel bytes are read.
        if (this.getCompression() != 0) {
            throw new IOException("Uncompressed images only!!");
        }
        MemoryImageSource memoryImageSource = null;
        // log2 of the number of pixels packed into one byte
        int shift = 0;
        // Depths 1, 2, 4 and 8 give shifts 3, 2, 1 and 0; 24-bit data is decoded right here, and
        // any other depth is rejected.
        switch (this.getBitCount()) {
            case 1: {
                shift = 3;
                break;
            }
            case 2: {
                shift = 2;
                break;
            }
            case 4: {
                shift = 1;
                break;
            }
            case 8: {
                shift = 0;
                break;
            }
            case 24: {
                memoryImageSource = this.decode24BitPixels(convertedInputStream, point);
                break;
            }
            default: {
                throw new IOException(new StringBuffer().append("Unsupported bpp = ").append(this.getBitCount()).toString());
            }
        }
        // Packed depths reach this call with the shift chosen in the switch.
        if (memoryImageSource == null) {
            memoryImageSource = decodePacked(convertedInputStream, this.getWidth(), this.getHeight(), this.getColorsUsed(), shift, alignRows, point);
        }
        this.image = Toolkit.getDefaultToolkit().createImage(memoryImageSource);
    }
    
    /**
     * Reads bottom-up BGR rows, each padded to a multiple of four bytes, into one int per pixel as
     * 0xRRGGBB. A header image size of zero falls back to width times height, and if that is also
     * zero no source is made.
     */
    public MemoryImageSource decode24BitPixels(final InputStream in, final Point point) throws IOException {
        int sizeImage = this.getSizeImage();
        if (sizeImage == 0) {
            sizeImage = this.getHeight() * this.getWidth();
        }
        if (sizeImage == 0) {
            return null;
        }
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Rounds 3 bytes per pixel up to a multiple of 4: width 5 gives 15 bytes, and (15 + 3) >>
        // 2 << 2 = 16.
        final int rowBytes = checkedArraySize((long)width * 3 + 3 >> 2 << 2, 1);
        final int padding = rowBytes - width * 3;
        final int[] array = new int[checkedArraySize(width, height)];
        int offset = 0;
        final byte[] row = new byte[rowBytes];
        // The first row in the stream is the bottom image row, so filling starts at the last array
        // row.
        int y = height - 1;
        while (y >= 0) {
            int pixelIndex = y * width;
            // A single read call is made, so anything short of a full padded row, including a
            // stream that returns fewer bytes at once, raises an IOException that names the line.
            final int read = in.read(row);
            if (read != rowBytes) {
                throw new IOException(new StringBuffer().append("Expecting ").append(rowBytes).append(" bytes, got ").append(read).append(" at line ").append(height - y).toString());
            }
            int x = 0;
            while (x < 3 * width) {
                // Bytes stored as blue, green, red become red << 16 | green << 8 | blue; the pad
                // bytes past 3 * width are skipped.
                array[pixelIndex++] = ((row[x + 2] & 0xFF) << 16 | (row[x + 1] & 0xFF) << 8 | (row[x] & 0xFF));
                x += 3;
            }
            --y;
        }
        int width2 = width;
        int height2 = height;
        if (point != null) {
            width2 = point.x;
            height2 = point.y;
        }
        // The masks pick red, green and blue out of the high, middle and low bytes of each int.
        final DirectColorModel directColorModel = new DirectColorModel(24, 16711680, 65280, 255);
        // The scan stride stays the header width whatever size point reports.
        return new MemoryImageSource(width2, height2, directColorModel, array, offset, width);
    }
    
    /**
     * Counts the palette bytes that sit between the headers and the pixels. There are none above 8
     * bits; otherwise there are four bytes per color, using colorsUsed or 1 << bitCount when
     * colorsUsed is zero. An 8-bit header with colorsUsed 0 gives 1024, so the offset must be
     * 1078.
     */
    private long paletteBytes() {
        final int bitCount = this.getBitCount();
        if (bitCount > 8) {
            return 0;
        }
        final int colorsUsed = this.getColorsUsed();
        return 4L * ((colorsUsed > 0) ? colorsUsed : (1 << bitCount));
    }
    
    /**
     * Makes one read call, unlike DataInput.readFully, so any shorter result is an error.
     */
    private final void readFully(final InputStream in, final byte[] buffer, final int length) throws IOException {
        final int read = in.read(buffer, 0, length);
        if (read != length) {
            throw new IOException(new StringBuffer().append("Expecting ").append(length).append(" bytes got ").append(read).toString());
        }
    }
    
    /**
     * Reads one BGR triple and packs it the same way decode24BitPixels does.
     */
    private final int readPixel(final InputStream in, final byte[] array) throws IOException {
        final int read = in.read(array, 0, 3);
        if (read != 3) {
            throw new IOException(new StringBuffer().append("expecting 3 bytes got ").append(read).toString());
        }
        return (array[2] & 0xFF) << 16 | (array[1] & 0xFF) << 8 | (array[0] & 0xFF);
    }
    
    /**
     * Guards array sizes: negative values or a product above Integer.MAX_VALUE throw instead of
     * allocating, and the product is taken in long so it cannot wrap first.
     */
    private static int checkedArraySize(final long rows, final long rowLength) throws IOException {
        if (rows < 0 || rowLength < 0 || rows * rowLength > Integer.MAX_VALUE) {
            throw new IOException(new StringBuffer().append("Invalid image dimensions ").append(rows).append(" x ").append(rowLength).toString());
        }
        return (int)(rows * rowLength);
    }
    
    /**
     * Gives the number of colors at a depth: shift 1 means 4 bits per pixel and 16 colors, and
     * shift 3 means 1 bit and 2 colors.
     */
    private static final int colorCount(final int shift) {
        final int bitsPerPixel = 8 >> shift;
        return 1 << ((bitsPerPixel >= 1) ? bitsPerPixel : 0);
    }
    
    private static ColorModel readColorModel(final InputStream in, final int colorsUsed, final int shift) throws IOException {
        final int colorCount = colorCount(shift);
        // The palette has colorsUsed entries, or the full count for the depth when colorsUsed is
        // zero.
        final int paletteSize = (colorsUsed > 0) ? colorsUsed : colorCount;
        // The palette bytes carry alpha, hence true, and the palette starts at offset 0 of the
        // array.
        return new IndexColorModel(8 >> shift, paletteSize, readPalette(in, paletteSize), 0, true);
    }
    
    /**
     * Rejects shifts outside 0 to 3 and negative sizes before reading. The palette is read first
     * because it precedes the pixel rows in the stream.
     */
    private static MemoryImageSource decodePacked(final InputStream inputStream, int width, int height, final int colorsUsed, final int shift, final boolean alignRows, final Point point) throws IOException {
        if (shift >= 4 || shift < 0) {
            throw new IOException(new StringBuffer().append("Invalid shift ").append(shift).toString());
        }
        if (width < 0 || height < 0) {
            throw new IOException(new StringBuffer().append("Invalid image dimensions ").append(width).append(" x ").append(height).toString());
        }
        final ColorModel colorModel = readColorModel(inputStream, colorsUsed, shift);
        final int pixelsPerByteMask = (1 << shift) - 1;
        // Bytes per row round up: width 5 at 4 bits (shift 1) gives (5 + 1) >> 1 = 3, which
        // becomes 4 when alignRows is set.
        long rowLength = (long)width + pixelsPerByteMask >> shift;
        if (alignRows) {
            rowLength = (rowLength + 3 >> 2 << 2);
        }
        int rowBytes = checkedArraySize(rowLength, 1);
        byte[] data = new byte[checkedArraySize(rowBytes, height)];
        // readScanlines fills the rows bottom-up, so data ends up top-down.
        readScanlines(inputStream, data, rowBytes, height);
        if (shift != 0) {
            // unpack sub-byte pixels into one byte per pixel
            final int bitsPerPixel = 8 >> shift;
            final int pixelMask = (1 << bitsPerPixel) - 1;
            final int[] bitShifts = new int[pixelsPerByteMask + 1];
            for (int i = 0; i <= pixelsPerByteMask; ++i) {
                // The leftmost pixel sits in the highest bits: at 4 bits the shifts are 4 then 0,
                // and at 1 bit they run from 7 down to 0.
                bitShifts[i] = (pixelsPerByteMask - i) * bitsPerPixel;
            }
            final byte[] pixels = new byte[checkedArraySize(width, height)];
            int pixelIndex = 0;
            for (int y = 0; y < height; ++y) {
                final int rowStart = y * rowBytes;
                int x = 0;
                while (x < width) {
                    // The mask applied after the shift drops both the byte's sign extension and
                    // the neighbouring pixels.
                    pixels[pixelIndex++] = (byte)((data[rowStart + (x >> shift)] >> bitShifts[x & pixelsPerByteMask]) & pixelMask);
                    ++x;
                }
            }
            data = pixels;
            // Unpacked rows hold one byte per pixel with no padding, so the stride becomes width.
            rowBytes = width;
        }
        if (point != null) {
            width = point.x;
            height = point.y;
        }
        // With shift 0 the padded row length stays the stride, so the image source steps over the
        // padding bytes.
        return new MemoryImageSource(width, height, colorModel, data, 0, rowBytes);
    }
    
    /**
     * Reads count four-byte entries in one read call and reorders each stored blue, green, red,
     * unused entry into red, green, blue, alpha.
     */
    private static final byte[] readPalette(final InputStream in, final int count) throws IOException {
        final int byteCount = checkedArraySize(count, 4);
        final byte[] array = new byte[byteCount];
        final int read = in.read(array, 0, byteCount);
        if (read != byteCount) {
            throw new IOException(new StringBuffer().append("Eror while reading pallete: expecting ").append(byteCount).append(" bytes, got ").append(read).toString());
        }
        // BGRX entries become RGBA with full alpha
        for (int i = 0; i < byteCount; i += 4) {
            array[i + 3] = -1;
            final byte blue = array[i];
            array[i] = array[i + 2];
            array[i + 2] = blue;
        }
        return array;
    }
    
    /**
     * The first row in the stream goes to the last array row; a short read reports its line
     * counted from the start of the stream.
     */
    private static final void readScanlines(final InputStream in, final byte[] data, final int rowBytes, final int rows) throws IOException {
        for (int i = rows - 1; i >= 0; --i) {
            final int read = in.read(data, i * rowBytes, rowBytes);
            if (read != rowBytes) {
                throw new IOException(new StringBuffer().append("Eror while reading image data: expecting ").append(rowBytes).append(" bytes, got ").append(read).append(" at line ").append(rows - i - 1).append("/").append(rows).toString());
            }
        }
    }
}
