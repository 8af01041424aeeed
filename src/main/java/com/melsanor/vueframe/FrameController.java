package com.melsanor.vueframe;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.common.PrintOptions;
import com.melsanor.common.PrintProperties;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.User;
import com.melsanor.core.VueRemoteException;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupImpl;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.markup.MarkupLayerSetHandler;
import com.melsanor.vueframe.markup.UserViewSerializer;

import java.awt.FileDialog;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The document side of a frame: opening and printing documents in its active view, and the
 * collaboration of its active bean (enable, start, invite, join, leave).
 */
public class FrameController {
    private final VueFrame m_frame;

    public FrameController(VueFrame frame) {
        m_frame = frame;
    }

    public void openDocument(DocID docID) {
        openDocument(docID, true);
    }

    public void openDocument(DocID docID, boolean inJob) {
        openDocument(docID, inJob, false);
    }

    public void openDocument(DocID docID, boolean inJob, boolean exitCompare) {
        openDocument(docID, inJob, exitCompare, false);
    }

    /**
     * Opens docID (nothing when null) in the frame's active bean.
     * @param inJob open in a job of the bean's job group (the bean shows the opening state),
     *        else at once on this thread
     * @param exitCompare leave the compare view first, else the document replaces the file of the
     *        compare side that is active
     * @param closeChildren close the child frames first
     */
    public void openDocument(DocID docID, boolean inJob, boolean exitCompare, boolean closeChildren) {
        // The compare exit and closing the children happen even when docID is null.
        if (exitCompare)
            m_frame.exitCompareMode();
        if (closeChildren)
            m_frame.disposeChildFrames();
        if (docID == null)
            return;
        VueBean bean = m_frame.getActiveVueBean();
        if (inJob) {
            // Set before the task is queued, so the bean shows the opening state until the job
            // runs.
            bean.setState("STATE_OPENING", "CLIENT_IDLE");
            bean.getRootJobGroup().add(new OpenArchiveTask(m_frame, "Open document", docID, bean));
        } else {
            // Blocks the calling thread until the file is set.
            bean.setFile(docID);
        }
    }

    public PageRenderer createPageRenderer(VueBean bean, PrintProperties props) {
        return new PageRenderer(bean, props);
    }

    /** Prints the current page of the active bean. */
    public void print(PrintProperties props) {
        print(createPageRenderer(m_frame.getActiveVueBean(), props));
    }

    /** Prints the selected area of the options on the current page of the active bean. */
    public void printArea(PrintProperties props) {
        // Changed on a copy, so the caller's properties keep their area.
        PrintProperties area = new PrintProperties(props);
        area.getOptions().setArea(PrintOptions.AREA_SELECTED);
        print(area);
    }

    /** Prints every page of each document, opened in a bean of its own. */
    public void printDocuments(DocID[] docs, PrintProperties props) {
        for (int i = 0; i < docs.length; i++) {
            VueBean bean = new VueBean(m_frame.getFormat());
            m_frame.attachBeanInternal(bean, false);
            try {
                bean.setFile(docs[i]);
                // A document that reports no pages still prints one page: 0 gives 1.
                int pages = Math.max(bean.getFileInfo().getPagesNumber(), 1);
                PageRenderer renderer = createPageRenderer(bean, props);
                // Pages are numbered from 1.
                for (int page = 1; page <= pages; page++) {
                    renderer.setPage(page);
                    print(renderer);
                }
            } finally {
                // Runs even when opening or printing fails, so no bean of this loop stays
                // registered or alive.
                m_frame.unregisterRmbTrigger(bean.getClientArea());
                bean.destroy();
            }
        }
    }

    private void print(PageRenderer renderer) {
        try {
            renderer.print(PrinterJob.getPrinterJob());
        } catch (PrinterException e) {
            // Only logged, so printing goes on with the next page. Other exceptions leave the
            // loop, and the finally still runs.
            Messages.error("Printing failed", e);
        }
    }

    /**
     * Takes the active bean into collaboration (in a child frame, as a child of the parent
     * frame's bean) or out of it.
     */
    public void enableCollaboration(boolean on) {
        attachClbBean(on, null);
    }

    /** As enableCollaboration; a child frame's bean takes the id (null: a new one it tells the others). */
    public void attachClbBean(boolean on, ClbBeanID id) {
        VueBean bean = m_frame.getActiveVueBean();
        CollaborationBean clb = bean.getCollaborationBean();
        if (!on) {
            if (clb != null) {
                clb.dispose();
                bean.setCollaborationBean(null);
            }
            return;
        }
        // Already in collaboration: nothing changes, and id is not used.
        if (clb != null)
            return;
        VueFrame parent = m_frame.getParentFrame();
        // In a top-level frame the bean has no parent collaboration bean.
        CollaborationBean parentClb = parent == null ? null : parent.getActiveVueBean().getCollaborationBean();
        try {
            bean.setCollaborationBean(new CollaborationBean(bean, m_frame.getCollaborationBroadcaster(), parentClb, id));
        } catch (VueRemoteException e) {
            // On failure the bean stays without a collaboration bean.
            Messages.error("Cannot enable collaboration", e);
        }
    }

    private CollaborationBean getCollaborationBean() {
        return m_frame.getActiveVueBean().getCollaborationBean();
    }

    /**
     * Starts a session (owner not used). When secure, joiners give the value of property as
     * password; the message goes with the invitations when notify; options and permissions are
     * not used.
     */
    public CollaborationSessionInfo initSession(Object owner, String name, User[] users, boolean notify, String message,
            int[] options, Property property, boolean secure, boolean[] permissions) {
        try {
            // The password is passed only when secure and a property is given; the message only
            // when notify.
            return getCollaborationBean().initSession(name, secure && property != null ? property.getValue() : null,
                    users, notify ? message : null);
        } catch (VueRemoteException e) {
            Messages.error("Cannot start a collaboration session", e);
            return null;
        }
    }

    public void inviteUsers(User[] users) {
        try {
            getCollaborationBean().inviteUsers(users);
        } catch (VueRemoteException e) {
            Messages.error("Cannot invite users", e);
        }
    }

    /** Joins the session; null when refused (wrong id or password). */
    public CollaborationSessionInfo joinSession(CollaborationSessionID id, String password, boolean readOnly, int mode) {
        try {
            return getCollaborationBean().joinSession(id, password, readOnly, mode);
        } catch (VueRemoteException e) {
            Messages.error("Cannot join the collaboration session", e);
            return null;
        }
    }

    public void leaveSession() throws VueRemoteException {
        // Unlike the other session calls, errors go to the caller instead of being logged.
        getCollaborationBean().leaveSession();
    }

    //
    //  Markups of the active bean: files beside its document on the server (VueBean), or local
    //  files imported and exported
    //

    /** Keeps the frame's layer sets and user views in the markups of a bean entering markup mode. */
    public void attachMarkupBean(MarkupBean bean) {
        bean.setUserDataSerializer("UserLayerset", new MarkupLayerSetHandler(m_frame));
        bean.setUserDataSerializer("UserViews", new UserViewSerializer());
    }

    /** True when the active bean has its document open. */
    public boolean isReady() {
        VueBean bean = m_frame.getActiveVueBean();
        return bean != null && bean.getDocID() != null;
    }

    /** True when the active view is a document view with its document open. */
    public boolean isMarkupEnabled() {
        return m_frame.getActiveView() instanceof VueInternalFrame && isReady();
    }

    /** Starts an empty markup, named by the user, that becomes the active one. */
    public void newMarkup(VueBean bean) {
        bean.setMarkupModeEnabled(true);
        Markup markup = bean.getMarkupBean().createMarkup();
        markup.setParameters(bean.getFileInfo().getInsertion());
        String name = bean.getMarkupBean().getAuthorName();
        // Numbers from 2 until the name is free: with "Ann" and "Ann (2)" taken, the name is "Ann
        // (3)".
        for (int i = 2; isNameUsed(bean, name); i++)
            name = bean.getMarkupBean().getAuthorName() + " (" + i + ")";
        markup.setName(name);
        markupsOpened(bean);
    }

    /** Tells the markups changed, and the action mode again: actions enable only with an active layer. */
    private static void markupsOpened(VueBean bean) {
        bean.getMarkupBean().notifyMarkupChanged();
        // Setting the mode to itself makes the actions check for an active layer again.
        bean.getMarkupBean().setActionMode(bean.getMarkupBean().getActionMode());
    }

    /** True when an open markup or one of the document's markups has the name. */
    private static boolean isNameUsed(VueBean bean, String name) {
        Markup[] open = bean.getMarkupBean().getMarkups();
        for (int i = 0; i < open.length; i++)
            if (name.equals(open[i].getName()))
                return true;
        Property markups = bean.getMarkupProperty();
        // Without a markup property only the open markups count.
        Property[] records = markups == null ? new Property[0] : markups.getChildrenWithName("Markup");
        for (int i = 0; i < records.length; i++)
            if (name.equals(MarkupUtil.getDocumentName(records[i])))
                return true;
        return false;
    }

    /**
     * Opens markups in the active bean: records of the document's markups, or Property("IMPORT",
     * path) for a local file; the one named as active becomes the active markup. None: a new
     * markup. replace: the markups open now are closed first.
     */
    public void openMarkupFiles(Property[] markups, Property active, boolean replace) {
        VueBean bean = m_frame.getActiveVueBean();
        if (replace)
            bean.getMarkupBean().clearAll();
        // Checked after replace, so an empty array clears the open markups and then starts a new
        // one.
        if (markups.length == 0) {
            newMarkup(bean);
            return;
        }
        bean.setMarkupModeEnabled(true);
        Markup activeMarkup = null;
        for (int i = 0; i < markups.length; i++) {
            Markup markup = readMarkup(bean, markups[i]);
            if (markup == null)
                continue;
            bean.getMarkupBean().addMarkup(markup);
            // Matched by document name. When several share that name, the last one opened wins.
            if (active != null && markup.getName().equals(MarkupUtil.getDocumentName(active)))
                activeMarkup = markup;
        }
        if (activeMarkup != null)
            bean.getMarkupBean().setActiveMarkup(activeMarkup);
        markupsOpened(bean);
    }

    /**
     * The markup a record names, read; null (logged) when it cannot be read. A record with a
     * CSI_DocID names a markup file picked in the document store.
     */
    private static Markup readMarkup(VueBean bean, Property record) {
        String picked = record.getSinglePropertyValue("CSI_DocID");
        boolean foreign = "IMPORT".equals(record.getName()) || picked != null;
        // A foreign markup is named after the file part of its path or picked id.
        String name = foreign ? new File(picked != null ? picked : record.getValue()).getName()
                : MarkupUtil.getDocumentName(record);
        try {
            InputStream in;
            if (foreign) {
                in = picked != null ? bean.getMarkupBean().getInputStream(new DocID(picked))
                        : new FileInputStream(record.getValue());
                // The extension is dropped: "notes.mrk" gives "notes". A name such as ".mrk", with
                // its only dot at 0, is kept whole.
                name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            } else {
                // A record without a document name reads as nothing.
                byte[] data = name == null ? null : bean.openMarkup(name);
                if (data == null)
                    return null;
                in = new ByteArrayInputStream(data);
            }
            MarkupImpl markup = new MarkupImpl(bean.getMarkupBean());
            try {
                markup.load(in);
            } finally {
                // Closed even when loading fails.
                in.close();
            }
            // A foreign markup keeps no record and is never read-only.
            markup.setProperty(foreign ? null : record);
            markup.setName(name);
            markup.setReadOnly(!foreign && MarkupUtil.getFlag(record, "DocReadOnly"));
            return markup;
        } catch (IOException e) {
            Messages.error("Cannot read the markup " + name, e);
            return null;
        }
    }

    /**
     * In a collaboration session: the record becomes the markup (sessionMarkup: the session's own
     * markup), else its layers join the active markup.
     */
    public void replaceMarkup(Property markup, boolean sessionMarkup) {
        VueBean bean = m_frame.getActiveVueBean();
        Markup active = bean.getMarkupBean().getActiveMarkup();
        // With no active markup, or for the session's markup, the record replaces all open
        // markups.
        if (sessionMarkup || active == null) {
            openMarkupFiles(new Property[] {markup}, markup, true);
            return;
        }
        Markup read = readMarkup(bean, markup);
        if (read == null)
            return;
        MarkupLayer[] layers = read.getLayers();
        for (int i = 0; i < layers.length; i++)
            bean.getMarkupBean().copyLayer(active, layers[i]);
        bean.getMarkupBean().notifyMarkupChanged();
        bean.redraw();
    }

    /** Opens again the markups of a history entry (null slots are left out). */
    public void restoreProperties(Property[] markups, boolean replace) {
        // Null slots are dropped. When all are null nothing opens, not even the new markup an
        // empty array would give.
        Vector found = new Vector();
        for (int i = 0; i < markups.length; i++)
            if (markups[i] != null)
                found.addElement(markups[i]);
        Property[] records = new Property[found.size()];
        found.copyInto(records);
        if (records.length > 0)
            openMarkupFiles(records, null, replace);
    }

    /** Stores the markup under its own name; false when it was not stored. */
    public boolean saveMarkupFile(VueBean bean, Markup markup) {
        return bean.saveMarkup(markup, markup.getName()) != null;
    }

    /**
     * Stores the markup under the name of target when that is a markup record, else under a name
     * the user gives; false when cancelled or not stored.
     */
    public boolean saveMarkupAs(VueBean bean, Markup markup, Property target) {
        String name = target != null && "Markup".equals(target.getName()) ? MarkupUtil.getDocumentName(target) : null;
        if (name == null)
            name = GUIFactory.createOptionPane().showInputDialog(bean, Resources.loadDialogString("SAVEAS"),
                    Resources.loadDialogString("SAVE_AS"), 3);
        // A cancelled or blank name stores nothing. The name is trimmed: "  a " is stored as "a".
        return name != null && name.trim().length() > 0 && bean.saveMarkup(markup, name.trim()) != null;
    }

    /** Writes the markup to a local file the user picks (the counterpart of import). */
    public boolean exportMarkup(VueBean bean, Markup markup) {
        FileDialog dialog = new FileDialog(m_frame.getOwnerFrame(),
                Resources.getText(Resources.loadFrameString("FILE_EXPORT_MARKUP")), FileDialog.SAVE);
        dialog.setFile(markup.getName() + ".mrk");
        // show returns once the user closes the modal dialog.
        dialog.show();
        String file = dialog.getFile();
        String folder = dialog.getDirectory();
        dialog.dispose();
        // A null file means the user cancelled.
        if (file == null)
            return false;
        try {
            OutputStream out = new FileOutputStream(new File(folder, file));
            try {
                ((MarkupImpl) markup).save(out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Messages.error("Cannot export the markup " + markup.getName(), e);
            return false;
        }
    }

    /**
     * Stores the markups of the active bean that have changes and can be changed (all of them
     * when all); new markups under their own names.
     */
    public void saveMarkup(boolean all) {
        VueBean bean = m_frame.getActiveVueBean();
        if (bean == null || !bean.isMarkupModeEnabled())
            return;
        Markup[] markups = bean.getMarkupBean().getMarkups();
        for (int i = 0; i < markups.length; i++)
            if ((all || markups[i].isModified()) && !markups[i].isReadOnly())
                saveMarkupFile(bean, markups[i]);
    }

    /**
     * Has the server create or change a symbol library (fileProcessSymbolLibrary on the document
     * of bean, the active bean when null), its upload:// files sent first; false when it failed.
     */
    public boolean processSymbolLibrary(SymbolLibraryRequest request, VueBean bean) {
        if (bean == null)
            bean = m_frame.getActiveVueBean();
        String[] files = request.getFiles();
        try {
            for (int i = 0; files != null && i < files.length; i++)
                if (files[i].startsWith("upload://"))
                    bean.upload(files[i].substring(9));
            bean.getServerControl().exec("fileProcessSymbolLibrary", bean.getDocID(), new Object[] {request});
            return true;
        } catch (Exception e) {
            Messages.error("Symbol library " + request.getLibraryName() + " not changed", e);
            return false;
        }
    }

    /** Leaves markup mode in the active bean, storing the changed markups first unless discard. */
    public void closeMarkups(boolean discard) {
        if (!discard)
            saveMarkup(false);
        m_frame.getActiveVueBean().setMarkupModeEnabled(false);
    }
}
