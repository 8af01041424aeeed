package com.melsanor.vuebean;

import com.melsanor.cmf.RenderContext;
import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.common.BackgroundColorConfiguration;
import com.melsanor.common.Configuration;
import com.melsanor.cmf.hit.DisplayList;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.core.Authorization;
import com.melsanor.core.AuthorizationException;
import com.melsanor.core.ConvertOptions;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.Property;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.VueRemoteException;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.job.JobGroup;
import com.melsanor.jvue2d.EDADesignInfo;
import com.melsanor.jvue2d.impl.StringPool;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupImpl;
import com.melsanor.model.ColumnOwner;
import com.melsanor.model.RemoteFileState;
import com.melsanor.model.RemoteSession;
import com.melsanor.model.Vec2DModel;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;
import com.melsanor.view.ViewContainer;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vuebean.event.VueViewListener;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The viewer of one document, which it opens on the server (setFile) and loads page by page
 * through a RemoteSession. It shows the page in its client area: 2D pages from their CMF display
 * list, images from the picture the server makes, both in the view range (world units, y up)
 * turned by its rotation and flip. It hands the mouse to its tool manager's layers and tells the
 * listeners of its broadcaster what happens: file events (kind 1) 4 opened, 12 file info,
 * 11 the URL of the document a link came from, 1 ready, 17 page changed, 8 page shown,
 * 9 loading progress, 6 closed, 16 failed; view events (2) 3003 view
 * range, 3020 rotation or flip, 3026 image option, 3011 and 3012 painted (the Graphics),
 * 3032 client area replaced, 3050/3053/3054 links; state events (4) 9000 state text, 9002 error,
 * 9004 DMS error.
 */
public class VueBean extends ScrolledComponent implements RMBTrigger
{
    private String m_user;
    private ServerControl m_control;
    private String m_dms;
    private VueEventBroadcaster m_broadcaster;
    private Profile m_profile;
    private JobGroup m_jobs;
    private final VueBeanController m_controller = new VueBeanController(this);
    private final VueMouseToolManager m_tools = new VueMouseToolManager(this);
    private final PanController m_links = new PanController(this);
    private boolean m_heavy;
    /**
     * The resource key of the state the bean is in; setState changes it.
     */
    private String m_state = "CLIENT_IDLE";
    private Cursor m_cursor;
    private CollaborationBean m_collaboration;
    private final MarkupBean m_markup = new MarkupBean(this);
    private boolean m_markupMode, m_markupShown = true;
    /** The markup property of the document (fileGetMarkups), null until asked for. */
    private Property m_markups;
    /** The GL view of the 3D model shown, or null; m_area2D the client area it replaced. */
    private Vue3DView m_3d;
    private Component m_area2D;

    /** The document as asked for, and as the server opened it. */
    private DocID m_request, m_doc;
    private PAN_CtlFileInfo m_info;
    private RemoteSession m_session;
    /** From 1. */
    private int m_page;
    private ColumnOwner m_model;
    /** The design info of an ECAD document, once read. */
    private EDADesignInfo m_design;
    private DisplayList m_list;
    /**
     * The loaded length the display list was last read from. 0 forces the next read.
     */
    private int m_listLength;
    private Image m_image;
    private final RenderContext m_context = new RenderContext();
    private final Vector m_overlays = new Vector();
    /** The compare bean showing this one, or null. */
    CompareVueBean m_compare;

    /** The range asked to be shown (world units, sorted); the view holds it at its centre. */
    private PAN_CtlRange m_extents;
    /**
     * The view ranges shown, kept for going back; the 3D controller pushes onto it too.
     */
    private final Stack m_extentsStack = new Stack();
    /**
     * Always 0 to 359 (see setRotate).
     */
    private int m_rotate;
    /**
     * Bit 1 mirrors left to right, bit 2 turns upside down.
     */
    private int m_flip;

    /**
     * @param format the display format the frame asks for ("AUTO"); pages always come as CMF
     *        display lists here
     */
    public VueBean(String format)
    {
        // The format is not kept: pages are always read as CMF display lists.
        setBackground(Color.white);
        installClientArea(new ClientArea(this));
    }

    private void installClientArea(Component area)
    {
        // The mouse listeners move from the old area to the new one, so only the area shown gets
        // the mouse.
        Component old = getClientArea();
        if (old != null)
        {
            old.removeMouseListener(m_tools.getDispatchingMouseListener());
            old.removeMouseMotionListener(m_tools.getDispatchingMouseMotionListener());
            old.removeMouseListener(m_links);
            old.removeMouseMotionListener(m_links);
        }
        area.addMouseListener(m_tools.getDispatchingMouseListener());
        area.addMouseMotionListener(m_tools.getDispatchingMouseMotionListener());
        area.addMouseListener(m_links);
        area.addMouseMotionListener(m_links);
        setClientArea(area);
        // The first area, installed by the constructor, needs no new layout and sends no event. A
        // replaced area is passed with 3032 so listeners can let go of it.
        if (old != null)
        {
            redoLayout();
            notifyVueEvent(2, 3032, old);
        }
    }

    /** Paints the bean's view into its client area. */
    static void paintClientArea(VueBean bean, Graphics gc)
    {
        Dimension d = bean.getClientArea().getSize();
        // The background is always filled, also without a document.
        gc.setColor(bean.getBackground());
        gc.fillRect(0, 0, d.width, d.height);
        // A 3D page is drawn by its GL view, not here. A 2D view also needs a range set (hasView).
        if (bean.getFileInfo() != null && bean.hasView() && !bean.is3dPage())
        {
            // Drawing uses a copy of the Graphics, so transform and composite changes do not reach
            // gc.
            Graphics2D g = (Graphics2D) gc.create();
            try
            {
                bean.paintView(g, bean.viewTransform(), 3, bean.getClientArea());
                if (bean.isMarkupModeEnabled() && bean.isMarkupVisible())
                    bean.getMarkupBean().paint(g);
            }
            finally
            {
                g.dispose();
            }
        }
        // The painted events always come, after the page and markups, with the caller's Graphics.
        bean.notifyVueEvent(2, 3011, gc);
        bean.notifyVueEvent(2, 3012, gc);
    }

    /**
     * Paints the page (and its overlays) with the page-to-device transform at.
     * @param viewState RenderOptions view state: 3 shows a compare bean's differences
     */
    void paintView(Graphics2D g, AffineTransform at, int viewState, ImageObserver observer)
    {
        paintPage(g, at, null, observer);
    }

    /** Paints the page, all in color and half transparent when color is not null. */
    void paintPage(Graphics2D g, AffineTransform at, Color color, ImageObserver observer)
    {
        Image image;
        DisplayList list;
        // The page data and context are taken under the lock, and the drawing is done after it is
        // released.
        synchronized (this)
        {
            if (m_info == null)
                return;
            image = m_image;
            list = getDisplayList();
            m_context.setBackground(getBackground());
            m_context.setOverrideColor(color);
        }
        // The half-transparent composite stays on g for the overlays too.
        if (color != null)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        drawPage(g, at, getPageSize(), image, list, m_context, observer);
        Overlay[] overlays = getOverlays();
        for (int i = 0; i < overlays.length; i++)
            overlays[i].paint(g, at, m_context, observer);
    }

    /** Draws a page's picture into size (its page range) and its display list, page to device by at. */
    static void drawPage(Graphics2D g, AffineTransform at, PAN_CtlRange size, Image image, DisplayList list,
        RenderContext context, ImageObserver observer)
    {
        // An image not yet loaded may report -1. It is then skipped, and the observer hears when
        // it comes.
        int w = image == null ? 0 : image.getWidth(observer), h = image == null ? 0 : image.getHeight(observer);
        if (w > 0 && h > 0)
        {
            AffineTransform t = new AffineTransform(at);
            // The image's top-left corner goes to the page's (minX, maxY). The negative y scale is
            // because image rows run down while world y runs up. For example, a page 200 units
            // wide drawn from a 1000-pixel image gives 0.2 units per pixel.
            t.translate(size.getMinX(), size.getMaxY());
            t.scale(size.getWidth() / w, -size.getHeight() / h);
            g.drawImage(image, t, observer);
        }
        if (list != null)
        {
            // The display list draws through a CGraphics2D over a copy of g, which is disposed in
            // finally.
            CGraphics2D cg = Graphics2DFactory.createGraphics2D(g.create());
            try
            {
                cg.setTransform(new Transform2D(at));
                list.paint(cg, context, null);
            }
            catch (IOException e)
            {
                Messages.error("Cannot paint the page", e);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is set again, so the painting thread still sees it.
                Thread.currentThread().interrupt();
            }
            finally
            {
                cg.dispose();
            }
        }
    }

    /** The display list of the page data loaded so far, read again when more came in. */
    private synchronized DisplayList getDisplayList()
    {
        if (m_model instanceof Vec2DModel)
        {
            Vec2DModel model = (Vec2DModel) m_model;
            int length = model.getLoadedLength();
            // The list is read again only when more data arrived. m_listLength changes only after
            // a good read, so a failed read is tried again at the next paint.
            if (length != m_listLength && length > 0)
            {
                try
                {
                    m_list = PageReader.read(model.getData(), length);
                    m_listLength = length;
                }
                catch (IOException e)
                {
                    Messages.error("Bad page data", e);
                }
            }
        }
        // Null for a 3D model, or before any page data has arrived.
        return m_list;
    }

    /** Draws what options.getSource() selects (world) into options.getDestination() (device), turned and flipped as options say. */
    public void renderOntoGraphics(Graphics g, RenderOptions options)
    {
        if (getFileInfo() == null || is3dPage())
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            // Nothing is drawn outside the destination.
            g2.clip(options.getDestination().toRectangle());
            paintView(g2, transform(options.getSource(), options.getDestination(), options.getRotate(),
                options.getFlip()), options.getViewState(), options.getComponent());
        }
        finally
        {
            g2.dispose();
        }
    }

    /** Maps src (world, y up) into the middle of dst (device, y down) at the largest scale that shows all of src. */
    static AffineTransform transform(PAN_CtlRange src, PAN_CtlRange dst, int rotate, int flip)
    {
        // Points pass these steps in reverse order. The centre of src moves to the origin, the
        // flip applies, the rotation turns it in y-up space (counter-clockwise as seen), the scale
        // negates y, and the result is moved to the centre of dst. For example, src (0,0)-(100,50)
        // into dst (0,0)-(200,200) gives s = 2, and world (100,50) maps to device (200,50).
        AffineTransform at = AffineTransform.getTranslateInstance((dst.getMinX() + dst.getMaxX()) / 2,
            (dst.getMinY() + dst.getMaxY()) / 2);
        double s = fitScale(src, dst, rotate);
        at.scale(s, -s);
        at.rotate(Math.toRadians(rotate));
        at.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1);
        at.translate(-(src.getMinX() + src.getMaxX()) / 2, -(src.getMinY() + src.getMaxY()) / 2);
        return at;
    }

    /** Device units per world unit when src is fitted into dst; an empty axis of src does not count. */
    static double fitScale(PAN_CtlRange src, PAN_CtlRange dst, int rotate)
    {
        // At 90 or 270 degrees the width of src lies along the height of dst, so the two are
        // swapped. An angle that is not a multiple of 90 counts as unturned.
        boolean turned = rotate % 180 != 0;
        double w = turned ? src.getHeight() : src.getWidth(), h = turned ? src.getWidth() : src.getHeight();
        // An axis of zero size counts as fitting any scale instead of dividing by zero. When both
        // axes are empty the scale is 1. For example, src 100×0 into dst 200×100 gives 2.
        double s = Math.min(w > 0 ? dst.getWidth() / w : Double.MAX_VALUE, h > 0 ? dst.getHeight() / h : Double.MAX_VALUE);
        return s == Double.MAX_VALUE ? 1 : s;
    }

    /** The client area as a range of pixel centres, less a pixel each side so lines on a page's edge show. */
    private PAN_CtlRange clientRange()
    {
        Dimension d = getClientArea().getSize();
        // For example, a 400×300 area gives (1.5,1.5)-(398.5,298.5). The minimum of 2.5 keeps the
        // range from turning inside out on a tiny area.
        return new PAN_CtlRange(1.5, 1.5, Math.max(d.width - 1.5, 2.5), Math.max(d.height - 1.5, 2.5));
    }

    /** True once a view range was set. */
    synchronized boolean hasView()
    {
        return m_extents != null;
    }

    private synchronized AffineTransform viewTransform()
    {
        return transform(m_extents, clientRange(), m_rotate, m_flip);
    }

    //
    //	Document
    //

    /**
     * Opens the document (closing the one shown; an upload:// document is sent to the server
     * first) and shows its first page (a document with a parent was reached by a link from it:
     * file event 11 tells the parent's URL); a document the server opens only with an authorization is
     * opened with the user's answer to the controller's handler; a failure is told to the state listeners (9002 with a
     * VueErrorState, or 9004 with a DMSRemoteException) and the file listeners (16).
     */
    public void setFile(DocID doc)
    {
        // The document shown before is closed first, with its file event 6.
        closeFile();
        setState("STATE_OPENING", null);
        DocID opened = null;
        try
        {
            if (doc.getOriginalUrl().startsWith("upload://"))
                upload(doc.getOriginalUrl().substring(9));
            try
            {
                opened = m_control.fileOpen(doc, null, doc.getDocName());
            }
            catch (AuthorizationException e)
            {
                // There is one retry with the user's answer. With no answer the original exception
                // goes on, and a second refusal goes to the catch below.
                Authorization answer = getController().authorize(e);
                if (answer == null)
                    throw e;
                opened = m_control.fileOpen(doc, answer, doc.getDocName());
            }
            // The info is fetched before any field is set, so a failure here leaves m_doc null and
            // the catch closes only the server document.
            PAN_CtlFileInfo info = (PAN_CtlFileInfo) m_control.exec("fileGetInfo", opened, null);
            synchronized (this)
            {
                // All four fields are set under one lock, so readers see the old document or the
                // new one, not a mix.
                m_request = doc;
                m_doc = opened;
                m_info = info;
                m_session = new RemoteSession(this, m_control, opened, null);
            }
            // a 3D page is shown (4, 1) once its model is in: setModel
            if (!is3dPage())
                notifyVueEvent(1, 4, opened);
            notifyVueEvent(1, 12, info);
            if (doc.getParent() != null)
                notifyVueEvent(1, 11, doc.getParent().getOriginalUrl());
            showPage(1, false);
            showWhole();
            // the first page shown is a page change too (17): listeners built for the file's UI mode (12) take it then
            if (!is3dPage())
            {
                notifyVueEvent(1, 17, new Integer(1));
                notifyVueEvent(1, 1, info);
            }
        }
        catch (Exception e)
        {
            Messages.error("Cannot open " + doc, e);
            // closeFile when the fields were set, else only the server document opened, if any.
            if (m_doc != null)
                closeFile();
            else if (opened != null)
                close(opened);
            if (e instanceof DMSRemoteException)
                notifyVueEvent(4, 9004, e);
            else
                notifyVueEvent(4, 9002, new VueErrorState(new String[] {reason(e, doc), doc.getOriginalUrl()}, e));
            // Event 16 is always sent after the state event.
            notifyVueEvent(1, 16, null);
        }
        finally
        {
            // Back to idle only while the bean is still in STATE_OPENING.
            setState("CLIENT_IDLE", "STATE_OPENING");
        }
    }

    /**
     * The frame's error key for a failed open: ERROR_SERVER when the connection failed, the
     * server's reason when the frame has a message for it, else FILE_NOTFOUND or FILE_ERROR.
     */
    private String reason(Exception e, DocID doc)
    {
        // A connection failure arrives with an IOException as its cause.
        if (e.getCause() instanceof IOException)
            return "ERROR_SERVER";
        if (e instanceof AuthorizationException)
            return "FILE_ACCESS_DENIED";
        // The server's message is used as the key only when the frame has a string for it.
        if (e instanceof VueRemoteException && Resources.loadFrameString(e.getMessage()) != null)
            return e.getMessage();
        // The server is asked whether the document exists only when the failure was not
        // FileNotFoundException.
        return e instanceof FileNotFoundException || !m_control.fileExist(doc) ? "FILE_NOTFOUND" : "FILE_ERROR";
    }

    /**
     * Sends the local file to the server (as upload://path) unless the server has it with the
     * same size and a date not older.
     */
    public void upload(String path) throws IOException, VueRemoteException
    {
        File file = new File(path);
        if (!file.isFile())
            throw new FileNotFoundException(path);
        PAN_CtlFileInfo local = new PAN_CtlFileInfo();
        local.fileName = path;
        local.fileSize = file.length();
        // Milliseconds are cut to whole seconds.
        local.date = (int) (file.lastModified() / 1000);
        PAN_CtlFileInfo cached = m_control.sessionPrepareUpload(local);
        // The upload is skipped when the server has the same size and a date no older than the
        // local file's.
        if (cached != null && cached.getFileSize() == local.fileSize && cached.getDate() >= local.date)
            return;
        InputStream in = new FileInputStream(file);
        OutputStream out = m_control.sessionUpload(local);
        try
        {
            byte[] buffer = new byte[65536];
            // read gives -1 at the end of the file, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                out.write(buffer, 0, n);
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    /** Opens the document again at the page shown (after the server session was lost). */
    void reopen()
    {
        // These are taken before setFile, whose closeFile resets them.
        DocID doc = m_request;
        int page = m_page;
        synchronized (this)
        {
            // Dropping the lost session first means closeFile neither disposes it nor closes the
            // document on the server, and sends no event 6.
            m_session = null;
            m_doc = null;
        }
        if (doc != null)
        {
            setFile(doc);
            // When reopening failed, m_session is null and the page is left alone. Page 1 was
            // already shown by setFile.
            if (m_session != null && page != 1)
                setPage(page);
        }
    }

    private void closeFile()
    {
        RemoteSession session;
        DocID doc;
        synchronized (this)
        {
            // The fields are taken and cleared under the lock. Disposing and the server close
            // happen after it.
            session = m_session;
            doc = m_doc;
            m_session = null;
            m_doc = null;
            m_info = null;
            m_model = null;
            m_design = null;
            m_list = null;
            m_image = null;
            m_extents = null;
            m_markups = null;
            m_page = 0;
        }
        // Markup mode ends (event 12001), the GL view goes, the link tracker stops and the
        // overlays are closed on the server.
        setMarkupModeEnabled(false);
        set3DView(null);
        m_links.stop();
        Overlay[] overlays = getOverlays();
        for (int i = 0; i < overlays.length; i++)
            removeOverlay(overlays[i]);
        // Event 6 is sent only when a document was open.
        if (session != null)
        {
            session.dispose();
            close(doc);
            notifyVueEvent(1, 6, doc);
        }
        redraw();
    }

    private void close(DocID doc)
    {
        try
        {
            m_control.fileClose(doc);
        }
        catch (VueRemoteException e)
        {
            Messages.debugMsg("Cannot close " + doc, e);
        }
    }

    /** Ends its collaboration and closes the document; the bean is not used any more. */
    public void destroy()
    {
        CollaborationBean collaboration = m_collaboration;
        // This is cleared before dispose, so getCollaborationBean gives null while the
        // collaboration ends.
        m_collaboration = null;
        if (collaboration != null)
            collaboration.dispose();
        closeFile();
        m_tools.reset();
    }

    /** Starts loading the page (from 1), anew from the server when reload. */
    private void showPage(int page, boolean reload) throws VueRemoteException
    {
        RemoteSession session = m_session;
        synchronized (this)
        {
            // The previous page's data is dropped before loading, so paints in between do not show
            // it.
            m_page = page;
            m_model = null;
            m_list = null;
            m_listLength = 0;
            m_image = null;
        }
        // The server counts pages from 0, the bean from 1.
        session.setPage(page - 1, reload);
        RemoteFileState state = session.getFileState();
        m_context.setPage(page - 1);
        m_context.setLayers(0, state.getLayersState());
        m_context.setLinks(state.getLinks());
        m_links.stop();
        // The link tracker runs only on pages with links.
        if (getLinks().length > 0)
            m_links.start();
        // Image pages (type 1) get their picture by a separate request.
        if (getFileType() == 1)
            loadImage(session, page);
    }

    /** Shows the whole page, forgetting the view ranges shown before. */
    private void showWhole()
    {
        m_extentsStack.removeAllElements();
        // The page range becomes the only entry on the stack. Without a page size, setViewExtents
        // does nothing and the stack stays empty.
        setViewExtents(getPageSize());
    }

    /** Fetches the picture of an image page in a job (state STATE_REFRESHING meanwhile). */
    private void loadImage(final RemoteSession session, final int page)
    {
        setState("STATE_REFRESHING", null);
        // Runs in the bean's job group, which must be set before an image page is shown.
        m_jobs.add(new Runnable()
        {
            public void run()
            {
                try
                {
                    Image image = ImageIO.read(new ByteArrayInputStream((byte[]) session.getRemoteControl().exec(
                        "fileGet2DImage", new Object[] {new Integer(page - 1)})));
                    synchronized (VueBean.this)
                    {
                        // The picture is dropped when another document or page was shown
                        // meanwhile.
                        if (session == m_session && page == m_page)
                            m_image = image;
                    }
                    redraw();
                }
                catch (IOException e)
                {
                    Messages.error("Bad picture of page " + page, e);
                }
                catch (VueRemoteException e)
                {
                    // A failure of a session already replaced is not reported.
                    if (session == m_session)
                        m_controller.notifyAndRestoreDoc(e);
                }
                finally
                {
                    // Back to idle only while the bean is still in STATE_REFRESHING.
                    setState("CLIENT_IDLE", "STATE_REFRESHING");
                }
            }
        });
    }

    /**
     * Takes the model the session built for the page (on the session's thread; null drops it); a
     * 3D model, marked with the compare shown, shows the page (file events 4, 1).
     */
    public void setModel(ColumnOwner model)
    {
        synchronized (this)
        {
            m_model = model;
            m_listLength = 0;
            m_list = null;
            // Wakes waitModel.
            notifyAll();
        }
        set3DView(model instanceof VueModel ? (VueModel) model : null);
        redraw();
        if (model instanceof VueModel)
        {
            // Compare marks go on before events 4 and 1, so their listeners see a marked model.
            m_controller.get3DController().markCompare();
            // A new model starts with an empty stack; the extents set next push into it.
            m_extentsStack.removeAllElements();
            notifyVueEvent(1, 4, getDocID());
            notifyVueEvent(1, 1, getFileInfo());
        }
    }

    /** Shows the GL view of the 3D model, or for null the 2D client area again; a view replaced is disposed. */
    private void set3DView(VueModel model)
    {
        Vue3DView old = m_3d;
        // The same model keeps its view.
        if (old != null && old.getModel() == model)
            return;
        // The 2D area is remembered only when leaving 2D, so a 3D-to-3D switch keeps the original
        // one.
        if (old == null)
            m_area2D = getClientArea();
        // The new view is built before the old one is disposed.
        m_3d = model == null ? null : new Vue3DView(this, model, m_heavy);
        if (old != null)
            old.dispose();
        // Nothing is installed when going from 2D to 2D.
        if (m_3d != null || old != null)
            installClientArea(m_3d == null ? m_area2D : m_3d.getArea());
    }

    /** The GL view of the 3D page shown, null on other pages. */
    public ViewContainer getViewContainer()
    {
        return m_3d;
    }

    /** The RenderOptions view state the view is drawn in: 3 (differences) while it shows a 3D compare, else 0. */
    public int getCompareMode()
    {
        CompareVueBean compare = m_compare;
        return compare != null && compare.is3DMode() ? 3 : 0;
    }

    /** The model of the page: a Vec2DModel, or a 3D model (com.melsanor.jvue3d.VueModel). */
    synchronized ColumnOwner getModel()
    {
        return m_model;
    }

    /** The model of the page, waiting (at most 10 s) while the page of the open document loads. */
    synchronized ColumnOwner waitModel() throws InterruptedException
    {
        // This waits at most 10 s, checking at least every 500 ms and on notifyAll. It stops early
        // when the document is closed, and gives null on timeout.
        for (long end = System.currentTimeMillis() + 10000; m_model == null && m_session != null
            && System.currentTimeMillis() < end;)
            wait(500);
        return m_model;
    }

    /** Loads the page again from the server (force: anew, not from the page cache). */
    public void regenerate(boolean force)
    {
        RemoteSession session = m_session;
        // Without a document there is nothing to load.
        if (session == null)
            return;
        try
        {
            showPage(m_page, force);
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
        // The area is repainted even after a failure.
        redraw();
    }

    /** The result of a call of the document on the server, null (logged) when it failed or no document is open. */
    Object call(String method, Object[] args)
    {
        // A local copy, so a close between the check and the call does not make it null.
        RemoteSession session = m_session;
        if (session == null)
            return null;
        try
        {
            return session.getRemoteControl().exec(method, args);
        }
        catch (VueRemoteException e)
        {
            Messages.error(method + " failed", e);
            return null;
        }
    }

    synchronized RemoteFileState getFileState()
    {
        return m_session == null ? null : m_session.getFileState();
    }

    /** The document as the server opened it, null when none. */
    public synchronized DocID getDocID()
    {
        return m_doc;
    }

    /** The URL (or path) of the document, null when none. */
    public synchronized String getFile()
    {
        return m_doc == null ? null : m_doc.getOriginalUrl();
    }

    public synchronized PAN_CtlFileInfo getFileInfo()
    {
        return m_info;
    }

    /** 1 raster image, 2 drawing or model (PAN_CtlFileInfo), 0 without a document. */
    public int getFileType()
    {
        PAN_CtlFileInfo info = getFileInfo();
        return info == null ? 0 : info.getType();
    }

    public int getPageHints()
    {
        PAN_CtlFileInfo info = getFileInfo();
        return info == null ? 0 : info.getHints();
    }

    /** A 3D model page: a drawing with hint 0x100000. */
    public boolean is3dPage()
    {
        return getFileType() == 2 && (getPageHints() & 0x100000) != 0;
    }

    /** An electronic design page: a drawing with hint 0x80000. */
    public boolean isEcadPage()
    {
        return getFileType() == 2 && (getPageHints() & 0x80000) != 0;
    }

    /** The designs of an ECAD document, their pages, parts and nets (read once); null for other documents. */
    public synchronized EDADesignInfo getEDADesignInfo()
    {
        // The design info is asked for only for an ECAD page, and only while none is known. The
        // server call runs under the bean's lock.
        byte[] data = (m_design == null && isEcadPage()) ? (byte[]) call("fileGetDesignInfo", null) : null;
        try
        {
            // When the data cannot be read, m_design stays null and the next call asks again.
            if (data != null)
                m_design = new StringPool(new ConvertedInputStream(new ByteArrayInputStream(data), true), true);
        }
        catch (IOException e)
        {
            Messages.error("Bad design info", e);
        }
        return m_design;
    }

    /** The page shown, from 1. */
    public synchronized int getPage()
    {
        return m_page;
    }

    /** Shows the page (from 1) whole; file event 17 tells it. */
    public void setPage(int page)
    {
        // Without a document, nothing happens.
        if (m_session == null)
            return;
        try
        {
            showPage(page, false);
            showWhole();
            if (!is3dPage())
            {
                notifyVueEvent(1, 17, new Integer(page));
                // the page is shown (8): the page items and the status bar's page field follow it
                notifyVueEvent(1, 8, new Integer(page));
            }
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    /** The page's range in world units (the server's, unsorted as it sent it). */
    public PAN_CtlRange getPageSize()
    {
        PAN_CtlFileInfo info = getFileInfo();
        // A copy, so callers may change it.
        return info == null || info.getPageSize() == null ? null : new PAN_CtlRange(info.getPageSize());
    }

    /** The page's range together with those of its overlays (sorted). */
    public PAN_CtlRange getPageSizeEx()
    {
        PAN_CtlRange range = getPageSize();
        if (range == null)
            return null;
        // The range is sorted before the overlays' bounds are added.
        range.normalize();
        Overlay[] overlays = getOverlays();
        for (int i = 0; i < overlays.length; i++)
            range.add(overlays[i].getBounds());
        return range;
    }

    /** Shows model space (1), paper space (0) or the drawing's choice (-1), then the page whole. */
    public void setTileMode(int mode)
    {
        // The order matters: the new mode changes the page size, so the info is read before the
        // reload, and the whole-page view uses the new size.
        call("fileSetTileMode", new Object[] {new Integer(mode)});
        readFileInfo();
        regenerate(true);
        showWhole();
    }

    /** Takes the document's info from the server again, its page size changed (file event 12). */
    private void readFileInfo()
    {
        PAN_CtlFileInfo info = (PAN_CtlFileInfo) call("fileGetInfo", null);
        if (info != null)
        {
            synchronized (this)
            {
                m_info = info;
            }
            notifyVueEvent(1, 12, info);
        }
    }

    /** The links of the page's document, null when none are known. */
    PAN_LINK[] getLinks()
    {
        return m_context.getLinks();
    }

    /** The entities of the page under the snap point (page coordinates), or null. */
    Pan2DHitInfo[] hitTest(PAN_Snap snap) throws IOException, InterruptedException
    {
        DisplayList list = getDisplayList();
        return list == null ? null : list.hitTest(snap, m_context);
    }

    //
    //	View
    //

    /** The range shown (world units, sorted), null without a document. */
    public PAN_CtlRange getViewExtents()
    {
        // On a 3D page the camera holds the range.
        if (m_3d != null)
            return m_controller.get3DController().getViewExtents(null);
        AffineTransform at;
        synchronized (this)
        {
            if (m_extents == null)
                return null;
            at = viewTransform();
        }
        // The range shown, not m_extents: the client area's shape widens one axis. For example,
        // extents (0,0)-(100,100) in a client range 200 wide and 100 high show (-50,0)-(150,100).
        return clientToWorld(clientRange(), at);
    }

    /** Shows range (its centre in the middle, all of it), keeps it on the extents stack; view event 3003. */
    public void setViewExtents(PAN_CtlRange range)
    {
        if (range == null)
            return;
        if (m_3d != null)
            m_controller.get3DController().setViewExtents(range);
        else
        {
            synchronized (this)
            {
                // The view keeps a sorted copy, and the stack gets another copy.
                m_extents = new PAN_CtlRange(range).normalize();
                m_extentsStack.push(new PAN_CtlRange(m_extents));
            }
            redraw();
        }
        // The event carries the caller's range as given.
        notifyVueEvent(2, 3003, range);
    }

    /** The view ranges set, the current one on top. */
    public Stack getExtentsStack()
    {
        // The live stack, not a copy.
        return m_extentsStack;
    }

    /** Moves the view onto range without keeping it on the extents stack; view event 3003. */
    public void panTo(PAN_CtlRange range)
    {
        synchronized (this)
        {
            // Unlike setViewExtents, nothing is pushed.
            m_extents = new PAN_CtlRange(range).normalize();
        }
        redraw();
        notifyVueEvent(2, 3003, range);
    }

    /** Centres the view on the point (world). */
    public void panTo(PAN_CtlPoint center)
    {
        PAN_CtlRange range = getViewExtents();
        if (range != null)
            panTo(range.moveTo(center));
    }

    /** Turns a range of the client area into the range of the view it shows (world, sorted). */
    public void computeViewExtents(PAN_CtlRange range)
    {
        clientToWorld(range);
    }

    /**
     * The zoom in percent: for an image, screen pixels per 100 image pixels; else 100 when the
     * whole page just fits the client area.
     */
    public double getZoom()
    {
        PAN_CtlRange page = getPageSize();
        if (page == null || m_extents == null)
            return 100;
        // For an image, s is screen pixels per image pixel. Otherwise the zoom compares s with the
        // whole-page fit. For example, a page that fits at 0.5 and is viewed at 1.0 gives 200.
        double s = fitScale(m_extents, clientRange(), m_rotate);
        return 100 * (getFileType() == 1 ? s : s / fitScale(page, clientRange(), m_rotate));
    }

    /** Zooms to the percentage (getZoom) about the centre of the view. */
    public void setZoom(double zoom)
    {
        PAN_CtlRange page = getPageSize(), c = clientRange();
        // Ignored without a page, without a view range, or for a zoom of 0 or less.
        if (page == null || m_extents == null || zoom <= 0)
            return;
        double s = (getFileType() == 1 ? 1 : fitScale(page, c, m_rotate)) * zoom / 100;
        // The half-sizes of the world range shown at scale s. For example, an image at zoom 200 in
        // a client range 400 wide gives w = 100, so the view is 200 image pixels wide.
        double w = c.getWidth() / s / 2, h = c.getHeight() / s / 2;
        // When turned, the client's width lies along world y, so the two are swapped.
        if (m_rotate % 180 != 0)
        {
            double t = w;
            w = h;
            h = t;
        }
        PAN_CtlPoint m = m_extents.center();
        setViewExtents(new PAN_CtlRange(m.x - w, m.y - h, m.x + w, m.y + h));
    }

    /** The view's rotation in degrees counter-clockwise (0, 90, 180, 270). */
    public int getRotate()
    {
        return m_rotate;
    }

    public void setRotate(int degrees)
    {
        // Any angle is brought to 0 to 359. For example, -90 gives 270 and 450 gives 90.
        m_rotate = (degrees % 360 + 360) % 360;
        redraw();
        notifyVueEvent(2, 3020, new Integer(m_rotate));
    }

    /** 0 none, 1 mirrored left to right, 2 upside down, 3 both. */
    public int getFlip()
    {
        return m_flip;
    }

    public void setFlip(int flip)
    {
        m_flip = flip;
        redraw();
        // The same event as a rotation, carrying the flip.
        notifyVueEvent(2, 3020, new Integer(flip));
    }

    /** Turns a world point into a client point, in place. */
    public PAN_CtlPoint worldToClient(PAN_CtlPoint p)
    {
        Point2D q = viewTransform().transform(new Point2D.Double(p.x, p.y), null);
        p.x = q.getX();
        p.y = q.getY();
        return p;
    }

    /** Turns a world range into the client range showing it (sorted), in place. */
    public PAN_CtlRange worldToClient(PAN_CtlRange range)
    {
        worldToClient(range.min);
        worldToClient(range.max);
        // Rotation, flip and the y inversion can swap corners, so the range is sorted again.
        return range.normalize();
    }

    /** Turns a client point into a world point, in place. */
    public PAN_CtlPoint clientToWorld(PAN_CtlPoint p)
    {
        // The point is mapped as an empty range. z is kept.
        PAN_CtlRange r = clientToWorld(new PAN_CtlRange(p, p), viewTransform());
        return p.setPoint(r.min.x, r.min.y, p.z);
    }

    /** Turns a client range into the world range it shows (sorted), in place. */
    public PAN_CtlRange clientToWorld(PAN_CtlRange range)
    {
        return clientToWorld(range, viewTransform());
    }

    private static PAN_CtlRange clientToWorld(PAN_CtlRange range, AffineTransform at)
    {
        try
        {
            AffineTransform inverse = at.createInverse();
            Point2D a = inverse.transform(new Point2D.Double(range.min.x, range.min.y), null);
            Point2D b = inverse.transform(new Point2D.Double(range.max.x, range.max.y), null);
            range.min.setPoint(a.getX(), a.getY(), range.min.z);
            range.max.setPoint(b.getX(), b.getY(), range.max.z);
        }
        catch (NoninvertibleTransformException e)
        {
            // The range is then left as given, only sorted.
            Messages.debugMsg("No view to map " + range, e);
        }
        return range.normalize();
    }

    /** How the view is drawn now: the page, the view range into the client area, rotation and flip. */
    public RenderOptions getRenderOptions()
    {
        RenderOptions options = new RenderOptions();
        options.setPageSize(getPageSize());
        // The range actually shown, not the one asked for.
        options.setSource(getViewExtents());
        options.setDestination(clientRange());
        options.setRotate(m_rotate);
        options.setFlip(m_flip);
        options.setComponent(getClientArea());
        return options;
    }

    /** The size of the client area at (0, 0). */
    public Rectangle getClientRect()
    {
        return new Rectangle(getClientArea().getSize());
    }

    /** The client area's bounds in the bean. */
    public Rectangle getClientRectEx()
    {
        return getClientArea().getBounds();
    }

    public VueMouseToolManager getMouseToolManager()
    {
        return m_tools;
    }

    /** Repaints the client area (and that of a compare bean showing this one). */
    public void redraw()
    {
        getClientArea().repaint();
        CompareVueBean compare = m_compare;
        if (compare != null)
            compare.redraw();
    }

    /** The bean as the viewer of its view. */
    public VueBean getViewer()
    {
        return this;
    }

    /** Makes the view the one the user works in: it takes the keyboard and is drawn anew. */
    public void setActive(boolean active)
    {
        if (active)
        {
            getClientArea().requestFocus();
            redraw();
        }
    }

    /** The cursor of the client area while idle. */
    public void setClientCursor(Cursor cursor)
    {
        m_cursor = cursor;
        getClientArea().setCursor(cursor);
    }

    Cursor getClientCursor()
    {
        return m_cursor;
    }

    /**
     * Enters state (a resource key: CLIENT_IDLE, STATE_OPENING, STATE_STREAMING,
     * STATE_REFRESHING...) when the bean is in replaced, or always when replaced is null; the
     * state listeners get event 9000 with it and the client area shows the wait cursor while not idle.
     */
    public void setState(String state, String replaced)
    {
        synchronized (this)
        {
            // The state stays when it is already current, or when replaced is given and the bean
            // is not in it. For example, the end of an image load does not end STATE_OPENING.
            if (state.equals(m_state) || replaced != null && !replaced.equals(m_state))
                return;
            m_state = state;
        }
        // The cursor and the event follow outside the lock. The idle cursor is the one the link
        // tracker gives.
        getClientArea().setCursor("CLIENT_IDLE".equals(state) ? m_links.getIdleCursor() : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        notifyVueEvent(4, 9000, state);
    }

    /**
     * Tells the broadcaster's listeners of an event of the bean (kinds and ids: see the class);
     * loading progress (1, 9) also repaints.
     */
    public void notifyVueEvent(int kind, int id, Object param)
    {
        if (kind == 1 && id == 9)
            redraw();
        // Read once. Events are dropped while no broadcaster is set.
        VueEventBroadcaster broadcaster = m_broadcaster;
        if (broadcaster != null)
            broadcaster.notifyListeners(new VueEvent(kind, id, this, param));
    }

    public void addViewListener(VueViewListener listener)
    {
        m_broadcaster.addViewListener(listener);
    }

    public void removeViewListener(VueViewListener listener)
    {
        m_broadcaster.removeViewListener(listener);
    }

    //
    //	Settings
    //

    public VueBeanController getController()
    {
        return m_controller;
    }

    public void setServerControl(ServerControl control)
    {
        m_control = control;
    }

    public ServerControl getServerControl()
    {
        return m_control;
    }

    public void setVueEventBroadcaster(VueEventBroadcaster broadcaster)
    {
        m_broadcaster = broadcaster;
    }

    public VueEventBroadcaster getVueEventBroadcaster()
    {
        return m_broadcaster;
    }

    /** Takes the profile, and from it the background of drawings (Options BACKGROUND_COLOR1). */
    public void setProfile(Profile profile)
    {
        m_profile = profile;
        BackgroundColorConfiguration colors = new BackgroundColorConfiguration();
        colors.setProfile(profile);
        // Color 1 is the background of drawings.
        setBackground(colors.getColor(1));
    }

    public Profile getProfile()
    {
        return m_profile;
    }

    /** The group the bean's jobs (and those of its actions) run in. */
    public void setRootJobGroup(JobGroup group)
    {
        m_jobs = group;
    }

    public JobGroup getRootJobGroup()
    {
        return m_jobs;
    }

    /** The name of the session's user. */
    public void setUser(String user)
    {
        m_user = user;
    }

    /** The user name, as it may lead the path of an upload:// document. */
    public String getUserStr()
    {
        return m_user;
    }

    /** The DMS the frame's documents come from (applet parameter DMS). */
    /** The bean's collaboration (FrameController.enableCollaboration), null without one. */
    public CollaborationBean getCollaborationBean()
    {
        return m_collaboration;
    }

    public void setCollaborationBean(CollaborationBean collaboration)
    {
        m_collaboration = collaboration;
    }

    public void setDMS(String dms)
    {
        m_dms = dms;
    }

    public String getDMS()
    {
        return m_dms;
    }

    /** Pages always come as CMF display lists here, so EMF data is never asked for. */
    public void setEMFEnabled(Boolean enabled)
    {
    }

    /** Draws in a heavyweight (AWT Canvas) client area when true, for a heavyweight frame. */
    public void setClientAreaToHeavyWeight(boolean heavy)
    {
        // The same setting keeps the current area.
        if (heavy == m_heavy)
            return;
        m_heavy = heavy;
        installClientArea(heavy ? new Canvas()
        {
            // AWT's default update clears the canvas before paint. paintClientArea fills the
            // background itself, so update paints directly.
            public void update(Graphics g)
            {
                paint(g);
            }

            public void paint(Graphics g)
            {
                paintClientArea(VueBean.this, g);
            }
        } : (Component) new ClientArea(this));
    }

    public boolean isClientAreaHeavyWeight()
    {
        return m_heavy;
    }

    //
    //	RMBTrigger: popup menu "VIEW" on the client area
    //

    public String getContextName(Component comp)
    {
        // There is no popup menu without a document.
        return getFileInfo() == null ? null : "VIEW";
    }

    public Component getPopupComponent(int index)
    {
        return getClientArea();
    }

    public int getNumContexts()
    {
        return 1;
    }

    //
    //	Document state on the server
    //

    public PAN_LAYER[] getLayersState()
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? null : state.getLayersState();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return null;
        }
    }

    /** Sets the layers' states (on, thawed) and draws the page with them (layer table 0 of its records). */
    public void setLayersState(PAN_LAYER[] layers)
    {
        RemoteFileState state = getFileState();
        if (state == null)
            return;
        try
        {
            state.setLayersState(layers);
            // The layers are read back from the server, so drawing uses the state it holds.
            m_context.setLayers(0, state.getLayersState());
            redraw();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    public PAN_XREF[] getXRefsState()
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? null : state.getXRefsState();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return null;
        }
    }

    /** Loads or unloads the external references (state 1/0) and loads the page again. */
    public void setXRefsState(PAN_XREF[] xrefs)
    {
        RemoteFileState state = getFileState();
        if (state == null)
            return;
        try
        {
            state.setXRefsState(xrefs);
            regenerate(true);
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    public PAN_BLOCK[] getBlocksNames()
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? null : state.getBlocksNames();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return null;
        }
    }

    /** The block shown, 0 the drawing itself. */
    public int getBlock()
    {
        RemoteFileState state = getFileState();
        try
        {
            // -1 without a document or when the call failed.
            return state == null ? -1 : state.getBlock();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return -1;
        }
    }

    /** Shows the block (-1 the drawing) as the page, whole. */
    public void setBlock(int block)
    {
        RemoteFileState state = getFileState();
        if (state == null)
            return;
        try
        {
            state.setBlock(block);
            // A block has its own page size, so the info is fetched again before the page reloads
            // and is shown whole.
            PAN_CtlFileInfo info = (PAN_CtlFileInfo) m_control.exec("fileGetInfo", m_doc, null);
            synchronized (this)
            {
                m_info = info;
            }
            notifyVueEvent(1, 12, info);
            showPage(m_page, true);
            showWhole();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    public PAN_VIEW[] getViewNames()
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? null : state.getViewNames();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return null;
        }
    }

    /** The named view set last, or the whole page. */
    public PAN_VIEW getView()
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? null : state.getView();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return null;
        }
    }

    /** Shows the named view (in viewport index): the page loads again, its size as seen through the view, and shows the view's range. */
    public void setView(PAN_VIEW view, int viewport)
    {
        RemoteFileState state = getFileState();
        if (state == null)
            return;
        try
        {
            state.setView(view, viewport);
            // The order matters: the page reloads through the view, then the new size is read,
            // then the view's range is shown.
            regenerate(true);
            // the page seen through the view's matrix has a size of its own: the zoom and the fits take it
            readFileInfo();
            PAN_VIEW shown = state.getView();
            if (shown != null && shown.getMin() != null)
                setViewExtents(new PAN_CtlRange(shown.getMin(), shown.getMax()));
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    /** An image option: mode 0 contrast, 1 anti-alias, 2 invert. */
    public long getImageEx(int mode)
    {
        RemoteFileState state = getFileState();
        try
        {
            return state == null ? 0 : state.getImageEx(mode);
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
            return 0;
        }
    }

    /** Sets an image option and draws the image with it; view event 3026 {Integer mode, Long value}. */
    public void setImageEx(int mode, long value)
    {
        RemoteFileState state = getFileState();
        if (state == null)
            return;
        try
        {
            state.setImageEx(mode, value);
            // before its first page is shown (file event 4), the page loads with the option anyway
            if (getFileType() == 1 && m_page > 0)
                loadImage(m_session, m_page);
            notifyVueEvent(2, 3026, new Object[] {new Integer(mode), new Long(value)});
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    public PAN_BOOKMARK[] getBookmarks()
    {
        return (PAN_BOOKMARK[]) call("fileGetBookmarks", null);
    }

    /** The resources (referenced files, fonts) of the document and whether each was found. */
    public PAN_RESOURCEINFO[] getResourceInfoState()
    {
        return (PAN_RESOURCEINFO[]) call("fileGetResourceInfoState", null);
    }

    /** The texts of the page, null when it has none. */
    public String[] getStrings()
    {
        // The server counts pages from 0.
        return (String[]) call("fileGetStrings", new Object[] {new Integer(m_page - 1)});
    }

    /** The server's report (mode GET_ENTITY_INFO, GET_BLOCK_ATTRIBUTE or LIST_ENTITIES) on what lies in range. */
    public String getDrawingInfo(String mode, PAN_CtlRange range)
    {
        return (String) call("fileGetDrawingInfo", new Object[] {mode, range});
    }

    /** The formats the document can be converted to. */
    public PAN_Format[] getConvertFormats()
    {
        return (PAN_Format[]) call("fileGetConvertFormats", null);
    }

    /** Converts the document on the server as the options say; options.getCancelable() can stop it. */
    public void convert(ConvertOptions options)
    {
        try
        {
            m_control.execCancelable(0, "fileConvert", m_doc, new Object[] {options}, options.getCancelable());
        }
        catch (VueRemoteException e)
        {
            // The server's failure reaches the caller as an unchecked exception with its message.
            throw new IllegalStateException("Conversion failed: " + e.getMessage());
        }
    }

    /** Finds the next occurrence of the search's text: the page is fetched again with the server's highlight on it; the search with the count found. */
    public PAN_CtlSearchInfo search(PAN_CtlSearchInfo info)
    {
        PAN_CtlSearchInfo found = (PAN_CtlSearchInfo) call("fileSearch", new Object[] {info, new Integer(m_page - 1)});
        if (found != null)
            info.setNumOccurences(found.getNumOccurences());
        regenerate(true);
        // The view shows the occurrence found: view event 3003 (the search dialog and Find Next read the count then).
        notifyVueEvent(2, 3003, getViewExtents());
        return info;
    }

    /**
     * Takes the display options: the server gets them (text, fonts, dimensions, references...)
     * and draws the page anew; fills, line styles, line weights, force to black and the background
     * of drawings also apply here.
     */
    public void setConfiguration(Configuration configuration)
    {
        try
        {
            // A failure to write the profile does not stop the local settings below.
            m_control.sessionWriteProfile(configuration.getProfile());
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
        m_context.setFillEnabled(configuration.isFillingEnabled());
        m_context.setLineStyleEnabled(configuration.isLinestyleEnabled());
        m_context.setLineWidthEnabled(configuration.isLineWeightEnabled());
        m_context.setMonochrome(configuration.isForceToBlackEnabled());
        setBackground(configuration.getBackColorConfiguration().getColor(1));
        regenerate(true);
    }

    /** The value of the document's property on the server (a symbol's data...), null when none. */
    public Object getPropertyObject(Property property)
    {
        return call("fileGetPropertyObject", new Object[] {property});
    }

    public Property getProperty(String name)
    {
        return m_controller.getProperty(name);
    }

    public Property[] getProperties(String[] names)
    {
        return m_controller.getProperties(names);
    }

    /** The number of documents in the document (an archive or a mail with attachments). */
    public int getMultiContentSize()
    {
        Integer size = (Integer) call("fileGetMultiContentSize", null);
        // When the call fails, the document counts as a single document.
        return size == null ? 1 : size.intValue();
    }

    /** The document shown of those in the document, from 1. */
    public int getMultiContentIndex()
    {
        Integer index = (Integer) call("fileGetMultiContentIndex", null);
        return index == null ? 1 : index.intValue();
    }

    /** Shows another document (from 1) of those in the document, at its first page. */
    public void setMultiContentIndex(int index)
    {
        call("fileSetMultiContentIndex", new Object[] {new Integer(index)});
        PAN_CtlFileInfo info = (PAN_CtlFileInfo) call("fileGetInfo", null);
        // Without new info the page is left as it was.
        if (info == null)
            return;
        synchronized (this)
        {
            m_info = info;
        }
        notifyVueEvent(1, 12, info);
        try
        {
            showPage(1, true);
            showWhole();
        }
        catch (VueRemoteException e)
        {
            m_controller.notifyAndRestoreDoc(e);
        }
    }

    //
    //	Markups: files beside the document on the server (fileGetMarkups, fileOpenMarkup,
    //	fileSaveMarkup, fileDeleteMarkup)
    //

    /** The markup engine drawing over the view; it takes the markup layer of the mouse tools. */
    public MarkupBean getMarkupBean()
    {
        return m_markup;
    }

    /** True while markups are open in the view. */
    public boolean isMarkupModeEnabled()
    {
        return m_markupMode;
    }

    /**
     * Enters markup mode (markup event 12000, on which the frame attaches the markup bean; it then
     * selects, or does nothing while markups are hidden) or leaves it: the markups close (12001).
     */
    public void setMarkupModeEnabled(boolean on)
    {
        if (on == m_markupMode)
            return;
        if (on)
        {
            m_markupMode = true;
            // The frame attaches the markup bean on 12000, before its mode is set.
            notifyVueEvent(3, 12000, m_markup);
            // 'S' when markups are shown, 'D' when hidden.
            m_markup.setActionMode(m_markupShown ? 'S' : 'D');
        }
        else
        {
            // The markups are cleared and the mode set to 'N' before the flag drops and 12001 is
            // sent.
            m_markup.clearAll();
            m_markup.setActionMode('N');
            m_markupMode = false;
            notifyVueEvent(3, 12001, m_markup);
        }
        redraw();
    }

    public boolean isMarkupVisible()
    {
        return m_markupShown;
    }

    /** Shows or hides the markups (the caller sets the markup bean's mode 'S' or 'D'). */
    public void setMarkupVisible(boolean visible)
    {
        m_markupShown = visible;
        redraw();
    }

    /** The markup property of the document, fetched when none is known yet. */
    public Property getMarkupProperty()
    {
        Property p = m_markups;
        // The property known is used; it is fetched only when none is.
        return p != null ? p : getMarkupProperty(true, false);
    }

    /** The markup property fetched anew, with the previous revisions of the markups when allRevisions. */
    public Property getMarkupProperty(boolean allRevisions)
    {
        return getMarkupProperty(true, allRevisions);
    }

    /**
     * The markup property of the document ("Markup" records with CSI_DocName..., "GUI/Display"
     * columns, "CSI_" flags): fetched anew when fetch, else the one known (null when none).
     */
    public Property getMarkupProperty(boolean fetch, boolean allRevisions)
    {
        if (fetch)
            m_markups = (Property) call("fileGetMarkups", new Object[] {Boolean.valueOf(allRevisions)});
        return m_markups;
    }

    /** The data of the document's markup of that name (a markup file), null when it cannot be had. */
    public byte[] openMarkup(String name)
    {
        return (byte[]) call("fileOpenMarkup", new Object[] {name});
    }

    /**
     * Stores the markup beside the document under name; it then has that name and the record the
     * server gives back, and the document's markups are fetched again. The record, or null when
     * the markup was not stored.
     */
    public Property saveMarkup(Markup markup, String name)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ((MarkupImpl) markup).save(out);
        }
        catch (IOException e)
        {
            Messages.error("Cannot write the markup " + name, e);
            return null;
        }
        Property record = (Property) call("fileSaveMarkup", new Object[] {name, out.toByteArray()});
        // The markup takes the name, the record and its unmodified state only when the server
        // stored it.
        if (record != null)
        {
            getMarkupProperty(true, false);
            markup.setName(name);
            markup.setProperty(record);
            markup.setModified(false);
        }
        return record;
    }

    /** Deletes the markup of the record on the server, then fetches the document's markups again; false when it was not deleted. */
    public boolean deleteMarkup(Property markup)
    {
        // The server finds the markup by its CSI_DocName. The list is fetched again even when
        // nothing was deleted.
        Object deleted = call("fileDeleteMarkup", new Object[] {markup.getSinglePropertyValue("CSI_DocName")});
        getMarkupProperty(true, false);
        return Boolean.TRUE.equals(deleted);
    }

    /**
     * The records of the shown markups as the server keeps them, for a conversion that draws them;
     * markups with changes, or never stored, are stored first.
     */
    public Property[] uploadMarkups()
    {
        Markup[] markups = m_markup.getMarkups();
        Vector records = new Vector();
        for (int i = 0; i < markups.length; i++)
        {
            Markup m = markups[i];
            // Only visible markups are included. A stored, unchanged one gives its record as it
            // is. Others are saved under their own name and count only when that succeeded, since
            // saving sets the record.
            if (m.isVisible() && (m.getProperty() != null && !m.isModified() || saveMarkup(m, m.getName()) != null))
                records.addElement(m.getProperty());
        }
        Property[] result = new Property[records.size()];
        records.copyInto(result);
        return result;
    }

    //
    //	Overlays
    //

    /** The documents laid over the page, in the order they were added. */
    public Overlay[] getOverlays()
    {
        // The copy is made under the vector's lock, so it is taken whole.
        synchronized (m_overlays)
        {
            Overlay[] overlays = new Overlay[m_overlays.size()];
            m_overlays.copyInto(overlays);
            return overlays;
        }
    }

    /** Opens a document (an image or drawing) on the server and lays its first page over the page. */
    public void addOverlay(String url, DocID doc, Authorization authorization)
        throws FileNotFoundException, UnsupportedFormatException
    {
        // The Overlay constructor opens the document, so a failure throws before anything is
        // added.
        m_overlays.addElement(new Overlay(this, m_control, url, doc, authorization));
        redraw();
    }

    public void removeOverlay(Overlay overlay)
    {
        // The overlay is closed on the server only when it was in the list.
        if (m_overlays.removeElement(overlay))
            overlay.close(m_control);
        redraw();
    }
}
