/*
 * Prints the sample drawing through the print-area dialog into an image-writing printer, checks
 * the resulting page, and checks that the print preview's zoom-in doubles its page range. Each
 * test calls open, which waits until the bean has view extents, and close disposes the viewer
 * after every test. The print test installs ImagePrinter on a temporary folder before opening the
 * viewer, so the printed page can be read back from page-1.png in that folder. assertFramed and
 * red then inspect the page pixel by pixel.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertTrue;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue.Viewer;
import com.melsanor.stub.ImagePrinter;
import com.melsanor.vueaction.dialogs.PrintAreaCallback;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.PreviewInternalFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/** Printing the sample drawing through java.awt.print, and zooming its print preview. */
public class PrintJobsTest {
    /**
     * Assigned by open in each test and closed by close after it.
     */
    private Viewer viewer;

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void open(String file) throws Exception {
        viewer = Viewer.open(file);
        final VueBean bean = viewer.bean();
        // Later steps act on the laid-out view, and getViewExtents stays null until the drawing is
        // ready, so this wait must come first.
        Ui.waitFor(() -> bean.getViewExtents() != null);
    }

    @Test(timeout = 60000)
    public void printOkPrintsThePageOnThePrinter() throws Exception {
        // ImagePrinter is installed on this folder before the viewer starts, so the printed page
        // is written into it.
        final File pages = Files.createTempDirectory("printed").toFile();
        ImagePrinter.install(pages);
        open("sample.dxf");
        // Choice 0 of the preview/print action brings up the print-area dialog, which is then
        // found with Ui.window and confirmed with its button 0.
        Ui.click(Ui.item(viewer.frame(), VueActionPreviewPrint.class, 0));
        VueBasicDialog d = (VueBasicDialog) Ui.window(PrintAreaCallback.class);
        Ui.press(d, 0);
        final File page = new File(pages, "page-1.png");
        // Waiting on a non-zero length keeps ImageIO from reading a file that has not been written
        // yet; viewer.idle then lets the viewer's pending work finish before the read.
        Ui.waitFor(() -> page.length() > 0);
        viewer.idle();
        BufferedImage image = ImageIO.read(page);
        // A pixel counts as drawn when its RGB, with alpha masked off, is anything but pure white;
        // both loops stop at the first such pixel.
        boolean drawn = false;
        for (int y = 0; y < image.getHeight() && !drawn; y++)
            for (int x = 0; x < image.getWidth() && !drawn; x++)
                drawn = (image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
        assertTrue(drawn);
        assertFramed(image);
    }

    /** The red walls on the drawing's extents show whole on all four sides. */
    private static void assertFramed(BufferedImage image) {
        // box holds minX, minY, maxX and maxY of the red pixels, started inverted as (width,
        // height, -1, -1) so that the first red pixel sets all four.
        int[] box = { image.getWidth(), image.getHeight(), -1, -1 };
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (red(image, x, y))
                    box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
        // counts[side] counts red pixels within one pixel of an edge: even sides compare x with
        // the left (0) or right (2) edge, odd sides compare y with the top (1) or bottom (3) edge.
        int[] counts = new int[4];
        for (int x = box[0]; x <= box[2]; x++)
            for (int y = box[1]; y <= box[3]; y++)
                for (int side = 0; side < 4; side++)
                    if (red(image, x, y) && Math.abs((side % 2 == 0 ? x : y) - box[side]) <= 1)
                        counts[side]++;
        // A side passes only when more than half its length is red; for example, a box 200 pixels
        // tall needs over 100 red pixels along its left edge, so a wall cut off at the page border
        // fails.
        for (int side = 0; side < 4; side++)
            assertTrue("side " + side, counts[side] > (side % 2 == 0 ? box[3] - box[1] : box[2] - box[0]) / 2);
    }

    private static boolean red(BufferedImage image, int x, int y) {
        int c = image.getRGB(x, y);
        // Red is a band rather than one exact colour: a red channel above 150 with green and blue
        // both below 100, so shaded or blended red pixels still count.
        return (c >> 16 & 0xFF) > 150 && (c >> 8 & 0xFF) < 100 && (c & 0xFF) < 100;
    }

    @Test(timeout = 60000)
    public void previewZoomInDoublesTheSheets() throws Exception {
        open("sample.dxf");
        // Choice 1 opens the print preview, and the wait below covers the time until the preview
        // becomes the active view.
        Ui.clickAndWait(Ui.item(viewer.frame(), VueActionPreviewPrint.class, 1));
        Ui.waitFor(() -> viewer.frame().getActiveView() instanceof PreviewInternalFrame);
        final PreviewInternalFrame preview = (PreviewInternalFrame) viewer.frame().getActiveView();
        // The page range width before zooming is the base for the doubling check.
        final double width = preview.getPageRange().width();
        Ui.clickAndWait(Ui.tool(viewer.frame(), VueActionPreviewZoom.class, 0));
        // Zooming in must make the page range twice as wide within one millionth of the base; for
        // example, a base of 50 must reach 100 ± 0.00005.
        Ui.waitFor(() -> Math.abs(preview.getPageRange().width() - 2 * width) < 1e-6 * width);
    }
}
