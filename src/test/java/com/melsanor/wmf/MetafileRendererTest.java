/*
 * Builds a small Windows metafile from 16-bit words, loads it with MetafileLoader and draws it
 * into a gray 100-pixel-high image whose whole area is the target frame. The tests then check
 * single pixels, or a 3x3 neighbourhood through dark, for line, rectangle, fill and background
 * colours.
 */
package com.melsanor.wmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics2d.Graphics2DFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MetafileRendererTest {
    private static final PAN_CtlRange Y_DOWN_PAGE = new PAN_CtlRange(0, 100, 100, 0);

    /** A line from (10,10) to (90,10), a pen record the loader skips, a rectangle (20,30)-(80,90). */
    private static byte[] metafile(boolean placeable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (placeable) {
            words(out, new int[] {0xCDD7, 0x9AC6, 0, 0, 0, 100, 100, 1440, 0, 0, 0});
        }
        // Each record's first word is its length in words, e.g. 5 for the two-point records, and
        // the rectangle's (20,30)-(80,90) is written last coordinate first.
        words(out, new int[] {1, 9, 0x300, 0, 0, 0, 0, 0, 0});
        words(out, new int[] {5, 0, 0x0214, 10, 10});
        words(out, new int[] {5, 0, 0x0213, 10, 90});
        words(out, new int[] {8, 0, 0x02FA, 0, 1, 0, 0xFF, 0});
        words(out, new int[] {7, 0, 0x041B, 90, 80, 30, 20});
        words(out, new int[] {3, 0, 0});
        return out.toByteArray();
    }

    private static void words(ByteArrayOutputStream out, int[] words) {
        for (int i = 0; i < words.length; i++) {
            // Writes each word little-endian; write keeps only the low 8 bits, so 0xCDD7 becomes
            // 0xD7 then 0xCD.
            out.write(words[i]);
            out.write(words[i] >> 8);
        }
    }

    private static BufferedImage render(byte[] wmf, PAN_CtlRange page, int width, boolean fill, boolean isotropic) {
        BufferedImage image = new BufferedImage(width, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.gray);
        g.fillRect(0, 0, width, 100);
        MetafileLoader.load(wmf, page).draw(Graphics2DFactory.createGraphics2D(g),
            new PAN_CtlRange(0, 0, width, 100), Color.blue, fill, isotropic);
        g.dispose();
        return image;
    }

    /** True when a pixel at most one away from (x, y) is near black. */
    private static boolean dark(BufferedImage image, int x, int y) {
        for (int i = 0; i < 9; i++) {
            // i % 3 - 1 and i / 3 - 1 give offsets -1 to 1, so i = 0 reads (x-1, y-1); only y is
            // clamped to the image's 0..99 rows.
            Color c = new Color(image.getRGB(x + i % 3 - 1, Math.max(0, Math.min(99, y + i / 3 - 1))));
            // Gray sums to 384, blue to 255 and white to 765, so none of the other colours pass
            // the 200 threshold.
            if (c.getRed() + c.getGreen() + c.getBlue() < 200) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawsLineAndRectangleWithDefaultPenAndBrush() {
        BufferedImage image = render(metafile(true), Y_DOWN_PAGE, 100, false, true);
        assertTrue(dark(image, 50, 10));
        assertTrue(dark(image, 20, 60));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 60));
        assertEquals(Color.gray.getRGB(), image.getRGB(5, 50));
    }

    @Test
    public void flipsWhenThePageYAxisGrows() {
        BufferedImage image = render(metafile(true), new PAN_CtlRange(0, 0, 100, 100), 100, false, true);
        // With the y bounds swapped, the line at y 10 lands on row 90.
        assertTrue(dark(image, 15, 90));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 20));
    }

    @Test
    public void isotropicPictureIsCentredOnTheFilledBackground() {
        BufferedImage image = render(metafile(true), Y_DOWN_PAGE, 200, true, true);
        // A 100-wide picture centred in 200 spans x 50 to 150, so x 55 lies before the line's
        // start at 60 and shows the blue fill.
        assertEquals(Color.blue.getRGB(), image.getRGB(55, 10));
        assertTrue(dark(image, 100, 10));
        assertEquals(Color.white.getRGB(), image.getRGB(100, 60));
    }

    @Test
    public void withoutPlaceableHeaderTheDrawnExtentFillsTheFrame() {
        BufferedImage image = render(metafile(false), Y_DOWN_PAGE, 100, false, false);
        // The drawn extent 10..90 stretches to 0..100, so y 10 maps to 0, y 60 to 62 and x 20 to
        // 12.
        assertTrue(dark(image, 50, 0));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 62));
        assertTrue(dark(image, 12, 62));
    }
}
