/*
 * The constructor opens the document on the server and rejects file types other than 1 and 2. It
 * then reads the normalized page size, downloads page 0's 2D data in pieces, parses it into a
 * display list and, for type 1, also decodes a raster image. Any exception after the open closes
 * the document again. The offset and scale live in the shared OverlayInfo, and each setter changes
 * them and then asks the bean to redraw. paint and getBounds apply the same mapping: overlay point
 * times scale plus offset.
 */
package com.melsanor.vuebean;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.hit.DisplayList;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.core.Authorization;
import com.melsanor.core.DocID;
import com.melsanor.core.OverlayInfo;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.VueRemoteException;
import com.melsanor.model.RemoteServerControl;
import com.melsanor.util.Messages;
import com.melsanor.vueconnection.ServerControl;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A document laid over a bean's page: its first page, opened on the server and loaded whole,
 * drawn at its offset and scale (page = overlay * scale + offset).
 */
public class Overlay
{
    private final VueBean m_bean;
    private final OverlayInfo m_info;
    private final PAN_CtlRange m_size;
    private final DisplayList m_list;
    /**
     * Decoded raster of the page, set only for type 1 documents; otherwise null is passed to
     * drawPage.
     */
    private Image m_image;

    Overlay(VueBean bean, ServerControl control, String url, DocID doc, Authorization authorization)
        throws FileNotFoundException, UnsupportedFormatException
    {
        m_bean = bean;
        DocID opened;
        try
        {
            opened = control.fileOpen(doc, authorization, null);
        }
        catch (VueRemoteException e)
        {
            // A failed open is reported as a missing file; nothing is open yet, so nothing is
            // closed.
            Messages.debugMsg("Cannot open overlay " + url, e);
            throw new FileNotFoundException(url);
        }
        // Set before the try so that close, which reads m_info.docID, works in the catches below.
        m_info = new OverlayInfo(url, opened);
        try
        {
            PAN_CtlFileInfo file = (PAN_CtlFileInfo) control.exec("fileGetInfo", opened, null);
            if (file.getType() != 1 && file.getType() != 2)
                throw new UnsupportedFormatException(url);
            m_size = new PAN_CtlRange(file.getPageSize()).normalize();
            RemoteServerControl remote = new RemoteServerControl(control, opened);
            int length = remote.fileGet2DModelSize(0);
            byte[] data = new byte[length];
            // Asks each time for the rest of the data: a length of 1000 answered with 600 and then
            // 400 bytes ends with n = 1000, while an empty answer before that throws rather than
            // looping without progress.
            for (int n = 0, part; n < length; n += part)
            {
                byte[] bytes = remote.fileGet2DModelData(0, n, length - n);
                part = bytes.length;
                if (part == 0)
                    throw new IOException("Page data of " + url + " ends at " + n);
                System.arraycopy(bytes, 0, data, n, part);
            }
            m_list = PageReader.read(data, length);
            if (file.getType() == 1)
                m_image = ImageIO.read(new ByteArrayInputStream(
                    (byte[]) remote.exec("fileGet2DImage", new Object[] {new Integer(0)})));
        }
        catch (UnsupportedFormatException e)
        {
            // A format rejection is passed on unchanged after the opened document is closed.
            close(control);
            throw e;
        }
        catch (Exception e)
        {
            close(control);
            // Any other exception, such as the IOException above, becomes a format error carrying
            // its text.
            throw new UnsupportedFormatException(url + ": " + e);
        }
    }

    void close(ServerControl control)
    {
        try
        {
            control.fileClose(m_info.docID);
        }
        catch (VueRemoteException e)
        {
            // Close failures are only logged, so close does not pass on a VueRemoteException.
            Messages.debugMsg("Cannot close overlay " + m_info.url, e);
        }
    }

    /** The overlay's document, offset and scale. */
    public OverlayInfo getOverlayInfo()
    {
        return m_info;
    }

    public double getXOffset()
    {
        return m_info.xOffset;
    }

    public double getYOffset()
    {
        return m_info.yOffset;
    }

    public double getXScale()
    {
        return m_info.xScale;
    }

    public void setOffset(double x, double y)
    {
        m_info.xOffset = x;
        m_info.yOffset = y;
        m_bean.redraw();
    }

    /** Scales the overlay evenly. */
    public void setScale(double scale)
    {
        m_info.xScale = m_info.yScale = scale;
        m_bean.redraw();
    }

    /** Moves and stretches the overlay's page onto range (page coordinates). */
    public void setBounds(PAN_CtlRange range)
    {
        PAN_CtlRange r = new PAN_CtlRange(range).normalize();
        // For a page size of 10..110 in x and a range of 50..250, xScale is 200 / 100 = 2 and
        // xOffset is 50 - 10 * 2 = 30, so the corners 10 and 110 land on 50 and 250.
        m_info.xScale = r.getWidth() / m_size.getWidth();
        m_info.yScale = r.getHeight() / m_size.getHeight();
        m_info.xOffset = r.getMinX() - m_size.getMinX() * m_info.xScale;
        m_info.yOffset = r.getMinY() - m_size.getMinY() * m_info.yScale;
        m_bean.redraw();
    }

    /** The overlay's page on the page. */
    PAN_CtlRange getBounds()
    {
        return new PAN_CtlRange(m_size.getMinX() * m_info.xScale + m_info.xOffset,
            m_size.getMinY() * m_info.yScale + m_info.yOffset, m_size.getMaxX() * m_info.xScale
                + m_info.xOffset, m_size.getMaxY() * m_info.yScale + m_info.yOffset).normalize();
    }

    void paint(Graphics2D g, AffineTransform pageToDevice, RenderContext context, ImageObserver observer)
    {
        AffineTransform at = new AffineTransform(pageToDevice);
        // Translating and then scaling the copy maps an overlay point p to pageToDevice(p * scale
        // + offset), as getBounds does, and leaves the caller's transform unchanged.
        at.translate(m_info.xOffset, m_info.yOffset);
        at.scale(m_info.xScale, m_info.yScale);
        VueBean.drawPage(g, at, m_size, m_image, m_list, context, observer);
    }
}
