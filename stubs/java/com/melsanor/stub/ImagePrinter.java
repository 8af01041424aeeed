/*
 * Registers one print service with javax.print that draws each page of a java.awt.print Pageable
 * onto a white image and saves it as a numbered PNG in the folder last given to install.
 */
package com.melsanor.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for the machine's printer, for machines without a print service: a java.awt.print
 * job (PrinterJob spools a Pageable to a service that is not the platform's) prints each page
 * as a PNG file, 72 pixels an inch, "page-N.png" in the folder given to install.
 */
public class ImagePrinter implements PrintService {
    private static ImagePrinter s_printer;
    private File m_folder;
    private int m_pages;

    /** Registers the printer with javax.print once and lets it print into the folder; returns it. */
    public static synchronized ImagePrinter install(File folder) {
        if (s_printer == null) {
            s_printer = new ImagePrinter();
            PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
                public PrintService getDefaultPrintService() {
                    return s_printer;
                }

                public PrintService[] getPrintServices() {
                    return new PrintService[] {s_printer};
                }

                public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                    return flavor == null || s_printer.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
                }

                public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                    return new MultiDocPrintService[0];
                }
            });
        }
        synchronized (s_printer) {
            s_printer.m_folder = folder;
            s_printer.m_pages = 0;
        }
        return s_printer;
    }

    /** Draws the pages of the Pageable of the document into image files. */
    synchronized void print(Doc doc) throws PrintException {
        try {
            Pageable pages = (Pageable) doc.getPrintData();
            for (int i = 0; pages.getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < pages.getNumberOfPages(); i++) {
                PageFormat format = pages.getPageFormat(i);
                BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth()), (int) Math.ceil(format.getHeight()),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.setColor(Color.black);
                int done = pages.getPrintable(i).print(g, format, i);
                g.dispose();
                if (done == Printable.NO_SUCH_PAGE)
                    break;
                ImageIO.write(image, "png", new File(m_folder, "page-" + ++m_pages + ".png"));
            }
        }
        catch (Exception e) {
            throw new PrintException(e);
        }
    }

    public String getName() {
        return "Image printer";
    }

    public DocPrintJob createPrintJob() {
        return new DocPrintJob() {
            public PrintService getPrintService() {
                return ImagePrinter.this;
            }

            public PrintJobAttributeSet getAttributes() {
                return new HashPrintJobAttributeSet();
            }

            // Listeners are dropped, so no print job events such as completion or failure reach
            // them, whereas a platform print job reports those events.
            public void addPrintJobListener(PrintJobListener listener) {
            }

            public void removePrintJobListener(PrintJobListener listener) {
            }

            public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
            }

            public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
            }

            // The request attributes are ignored, so a number of copies or other settings asked
            // for make no difference here, unlike a platform printer, which applies them.
            public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                ImagePrinter.this.print(doc);
            }
        };
    }

    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet();
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return null;
    }

    /** It prints what java.awt.print hands to a service: pageables and printables. */
    public DocFlavor[] getSupportedDocFlavors() {
        return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals(flavor) || DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[0];
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }
}
