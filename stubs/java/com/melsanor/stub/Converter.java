// Stand-in for the document server's conversions: a 2D page or a 3D view as an image file (ImageIO), a drawing as DXF.
package com.melsanor.stub;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.core.ConvertOptions;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.VueRemoteException;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The formats a document converts to, by id: 0 PNG, 1 JPEG, 2 BMP, 3 GIF images (ConvertOptions2D:
 * its area of the page, or the 3D view, fitted in width x height), and 4 DXF for a drawing or a
 * board. The output goes to the file the options name.
 */
public class Converter {
    private static final String[] IMAGES = {"png", "jpg", "bmp", "gif"};

    static PAN_Format[] getFormats(Document document) {
        boolean dxf = !document.isImage() && !document.is3D();
        PAN_Format[] formats = new PAN_Format[IMAGES.length + (dxf ? 1 : 0)];
        for (int i = 0; i < IMAGES.length; i++) {
            formats[i] = new PAN_Format(i, IMAGES[i].toUpperCase() + " image", IMAGES[i], true);
        }
        if (dxf) {
            formats[IMAGES.length] = new PAN_Format(IMAGES.length, "DXF drawing", "dxf", false);
        }
        return formats;
    }

    static void convert(Document document, ConvertOptions options) throws Exception {
        int id = options.getFormat().getID();
        File file = new File(options.getFileName());
        if (options.isRendition() || id < 0 || id >= getFormats(document).length) {
            throw new VueRemoteException("No conversion to " + options.getFormat().getDescription());
        }
        if (id == IMAGES.length) {
            writeDxf(document.getDrawing(), file);
            return;
        }
        ConvertOptions2D area = (ConvertOptions2D) options;
        if (area.getWidth() <= 0 || area.getHeight() <= 0) {
            throw new VueRemoteException("No image size");
        }
        BufferedImage image = document.is3D() ? document.getModel3D().capture(area) : page(document, area);
        if (!ImageIO.write(image, IMAGES[id], file)) {
            throw new VueRemoteException("Cannot write " + file);
        }
    }

    /** The input range (else the page) fitted in the image: an image document's pixels (row 0 at the top of the page), a drawing's page drawn by cmf's painter. */
    private static BufferedImage page(Document document, ConvertOptions2D options) throws Exception {
        BufferedImage image = new BufferedImage(options.getWidth(), options.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        PAN_CtlRange range = options.getInputRange();
        if (document.isImage()) {
            BufferedImage source = document.getImage();
            range = range == null ? new PAN_CtlRange(0, 0, source.getWidth(), source.getHeight()) : new PAN_CtlRange(range).normalize();
            AffineTransform at = fit(range, image.getWidth(), image.getHeight());
            at.translate(0, source.getHeight());
            at.scale(1, -1);
            g.drawImage(source, at, null);
        }
        else {
            double[] e = document.getExtents();
            range = range == null ? new PAN_CtlRange(e[0], e[1], e[2], e[3]) : new PAN_CtlRange(range).normalize();
            byte[] page = document.getPage();
            CGraphics2D cg = Graphics2DFactory.createGraphics2D(g);
            cg.setTransform(new Transform2D(fit(range, image.getWidth(), image.getHeight())));
            PageReader.read(page, page.length).paint(cg, new RenderContext(), null);
        }
        g.dispose();
        return image;
    }

    /** The transform that shows the range centred in a w x h image, as large as fits between its outer pixels' centres, so lines on its edges show (y up). */
    static AffineTransform fit(PAN_CtlRange r, int w, int h) {
        double s = Math.min((w - 1) / r.width(), (h - 1) / r.height());
        s = Double.isInfinite(s) || Double.isNaN(s) ? 1 : s;
        AffineTransform at = new AffineTransform();
        at.translate(w / 2.0, h / 2.0);
        at.scale(s, -s);
        at.translate(-(r.min.x + r.max.x) / 2, -(r.min.y + r.max.y) / 2);
        return at;
    }

    /** The drawing's LTYPE, LAYER and VIEW tables, blocks and model space entities, each record with the groups read. */
    private static void writeDxf(Drawing d, File file) throws IOException {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            pair(out, 0, "SECTION");
            pair(out, 2, "TABLES");
            String[] tables = {"LTYPE", "LAYER", "VIEW"};
            Vector[] entries = {d.m_lineTypes, d.m_layers, d.m_views};
            for (int i = 0; i < tables.length; i++) {
                pair(out, 0, "TABLE");
                pair(out, 2, tables[i]);
                records(out, entries[i]);
                pair(out, 0, "ENDTAB");
            }
            pair(out, 0, "ENDSEC");
            pair(out, 0, "SECTION");
            pair(out, 2, "BLOCKS");
            for (int i = 0; i < d.m_blocks.size(); i++) {
                Drawing.Entity block = (Drawing.Entity) d.m_blocks.elementAt(i);
                record(out, block);
                records(out, block.m_children);
                pair(out, 0, "ENDBLK");
            }
            pair(out, 0, "ENDSEC");
            pair(out, 0, "SECTION");
            pair(out, 2, "ENTITIES");
            records(out, d.m_entities);
            pair(out, 0, "ENDSEC");
            pair(out, 0, "EOF");
        }
        finally {
            out.close();
        }
    }

    /** The records; an INSERT's attributes follow it, closed by SEQEND. */
    private static void records(PrintWriter out, Vector records) {
        for (int i = 0; i < records.size(); i++) {
            Drawing.Entity e = (Drawing.Entity) records.elementAt(i);
            record(out, e);
            if (e.m_type.equals("INSERT") && e.m_children != null) {
                records(out, e.m_children);
                pair(out, 0, "SEQEND");
            }
        }
    }

    private static void record(PrintWriter out, Drawing.Entity e) {
        pair(out, 0, e.m_type);
        for (int i = 0; i < e.m_codes.size(); i++) {
            pair(out, ((Integer) e.m_codes.elementAt(i)).intValue(), (String) e.m_values.elementAt(i));
        }
    }

    private static void pair(PrintWriter out, int code, String value) {
        out.print(code + "\r\n" + value + "\r\n");
    }
}
