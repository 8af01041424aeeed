// Stand-in for the document server's controller: the object HostLocator creates with "init"; its public methods are the remote methods.
package com.melsanor.stub;

import com.melsanor.core.Authorization;
import com.melsanor.core.AuthorizationException;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.ConvertOptions;
import com.melsanor.core.DocID;
import com.melsanor.core.EntityListData;
import com.melsanor.core.GUIElement;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.ObjectID;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.SessionID;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Remote methods of a client connection (see stubs/README.md). The calls ServerControl makes
 * pass the SessionID first, and the document calls the DocID next. Document methods of later
 * work go here, or in a class this one extends.
 */
public class Controller {
    private final StubServer m_server;

    public Controller(StubServer server) {
        m_server = server;
    }

    public String getHost(Integer type) {
        return getHost(type, null, null);
    }

    /** The address of this server for the transport type (0 RMI, 1 HTTP, 2 socket); "" when it has none. */
    public String getHost(Integer type, String targetHost, String userName) {
        String address = m_server.getAddress(type.intValue());
        if (address.length() == 0) {
            m_server.getDispatcher().setLastError(SessionID.NULLID, "No transport of type " + type + " on this server");
        }
        return address;
    }

    public Boolean serverGetState() {
        return Boolean.valueOf(m_server.isStarted());
    }

    public String sessionGetLastError(SessionID id) {
        return m_server.getDispatcher().getLastError(id);
    }

    /** Opens a session for the user; "user_id" takes up that user's session id while it is open. */
    public SessionID sessionOpen(String name) {
        String user = name;
        int sep = name.lastIndexOf('_');
        if (sep > 0) {
            try {
                Session old = m_server.getSession(new SessionID(Long.parseLong(name.substring(sep + 1))));
                user = name.substring(0, sep);
                if (old != null && old.getUser().equals(user)) {
                    return old.getID();
                }
            }
            catch (NumberFormatException e) {
                // the name has no session id
            }
        }
        return m_server.newSession(user).getID();
    }

    public Boolean sessionGetState(SessionID id) {
        return Boolean.valueOf(m_server.getSession(id) != null);
    }

    /** Keeps the modified profile entries, closes the documents and the collaboration user, ends the session. */
    public void sessionClose(SessionID id, UserID user, WIN_INIENTRY[] modified, DocID[] open) throws Exception {
        Session session = session(id);
        writeProfile(session, modified);
        Document[] documents = session.getDocuments();
        for (int i = 0; i < documents.length; i++) {
            session.close(documents[i]);
        }
        if (user != null) {
            m_server.m_collaboration.leave(id.getClbSessionID(), user);
            m_server.m_users.remove(user);
        }
        m_server.removeSession(session);
    }

    /**
     * All entries of the user's profile (entries null), or the values of the given entries, null
     * where it has none; section RunTime holds BuildInfo, the date this server's classes were built
     * (no SerialNumber: it has no licence); HELP FILE_en, unless the profile sets it, is the address
     * of the help page the program ships.
     */
    public WIN_INIENTRY[] sessionReadProfile(SessionID id, WIN_INIENTRY[] entries) throws Exception {
        Profile profile = readProfile(session(id));
        long built = StubServer.class.getResource("StubServer.class").openConnection().getLastModified();
        profile.addString("RunTime", "BuildInfo", "stand-in: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(built)));
        URL help = Controller.class.getResource("/com/melsanor/vueframe/resources/help.html");
        if (help != null && profile.getString("HELP", "FILE_en", null) == null) {
            profile.add(new WIN_INIENTRY("HELP", "FILE_en", help.toString()));
        }
        if (entries == null) {
            profile.setModified(true);
            return profile.getModifiedSections();
        }
        WIN_INIENTRY[] result = new WIN_INIENTRY[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String section = entries[i].getSection();
            String key = entries[i].getKey();
            result[i] = new WIN_INIENTRY(section, key, profile.getString(section, key, null));
        }
        return result;
    }

    public void sessionWriteProfile(SessionID id, WIN_INIENTRY[] entries) throws Exception {
        writeProfile(session(id), entries);
    }

    /** Keeps the client's system entries. This server has no licence to give: null. */
    public byte[][] sessionRevise(SessionID id, WIN_INIENTRY[] system, byte[] publicKey) throws VueRemoteException {
        session(id).m_system = system;
        return null;
    }

    public void setAuthorization(SessionID id, Authorization authorization) throws VueRemoteException {
        session(id).m_authorization = authorization;
    }

    public void setAuthorization(SessionID id, DocID doc, Authorization authorization) throws VueRemoteException {
        Session session = session(id);
        if (doc != null && doc.isDMS()) {
            session.m_dmsAuthorizations.put(doc.getDMSIndex(), authorization);
        }
        else {
            session.m_authorization = authorization;
        }
    }

    /** The DMS cookie held for the document's DMS (user.dms_index of the authorization set for it), or null. */
    public String getAuthorization(SessionID id, DocID doc) throws VueRemoteException {
        Session session = session(id);
        Authorization authorization = doc == null || !doc.isDMS() ? null : (Authorization) session.m_dmsAuthorizations.get(doc.getDMSIndex());
        if (authorization == null || authorization.getCookie() == null) {
            return null;
        }
        String name = "user.dms_" + doc.getDMSIndex() + "=";
        String[] cookies = authorization.getCookie().split(";");
        for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].trim().startsWith(name)) {
                return cookies[i].trim().substring(name.length());
            }
        }
        return null;
    }

    /** The gzipped UI definition of that name in the ui folder, or null. */
    public byte[] sessionGetUI(SessionID id, String name) throws Exception {
        session(id);
        File file = name == null ? null : new File(m_server.m_ui, new File(name).getName());
        if (file == null || !file.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(Files.readAllBytes(file.toPath()));
        out.close();
        return bytes.toByteArray();
    }

    public Boolean fileExists(SessionID id, DocID doc, Authorization authorization) throws VueRemoteException {
        session(id);
        try {
            m_server.resolve(doc);
            return Boolean.TRUE;
        }
        catch (VueRemoteException e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Opens a file of the documents folder; answers the DocID named by the title, else the
     * DocID's own name, else the file name (made unique in the session). A protected file is
     * refused without its authorization (checkAuthorization).
     */
    public DocID fileOpen(SessionID id, DocID doc, Authorization authorization, String title, WIN_INIENTRY[] modified) throws Exception {
        Session session = session(id);
        writeProfile(session, modified);
        File file = m_server.resolve(doc);
        checkAuthorization(file, authorization);
        String name = title != null && title.length() > 0 ? title : doc.getDocName() != null ? doc.getDocName() : file.getName();
        return session.open(doc, file, name).getDocID();
    }

    /**
     * Refuses a protected file (one with a file ".<name>.auth" beside it, "id=value" lines) unless
     * the authorization's cookies ("id=value; ...") or entries hold each value: with the form of
     * its ids (text fields labelled by the dialog string of the id in upper case, hidden for
     * "password"), or a password request when "password" is its only id.
     */
    private static void checkAuthorization(File file, Authorization authorization) throws IOException, AuthorizationException {
        File auth = new File(file.getParentFile(), "." + file.getName() + ".auth");
        if (!auth.isFile()) {
            return;
        }
        Hashtable given = new Hashtable();
        String[] cookies = authorization == null || authorization.getCookie() == null ? new String[0] : authorization.getCookie().split(";");
        for (int i = 0; i < cookies.length; i++) {
            int eq = cookies[i].indexOf('=');
            if (eq > 0) {
                given.put(cookies[i].substring(0, eq).trim(), cookies[i].substring(eq + 1).trim());
            }
        }
        Property[] entries = authorization == null ? null : authorization.getEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] != null && entries[i].getValue() != null) {
                given.put(entries[i].getName(), entries[i].getValue());
            }
        }
        Vector form = new Vector();
        boolean granted = true;
        List lines = Files.readAllLines(auth.toPath());
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                String key = line.substring(0, eq).trim();
                granted &= line.substring(eq + 1).trim().equals(given.get(key));
                form.addElement(new GUIElement(key, key.toUpperCase(), "", null, true, key.equals("password"), false));
            }
        }
        if (!granted) {
            GUIElement[] elements = new GUIElement[form.size()];
            form.copyInto(elements);
            boolean password = elements.length == 1 && elements[0].getName().equals("password");
            throw new AuthorizationException("Authorization needed to open " + file.getName(), password ? null : elements);
        }
    }

    /** Polled while async calls run; their results go out with the reply. */
    public void getPartialResults(SessionID id, Object first, Object second) throws VueRemoteException {
        session(id);
    }

    /** Opens the document's file once more, as a new document. */
    public DocID fileClone(SessionID id, DocID doc) throws Exception {
        Session session = session(id);
        Document document = document(session, doc);
        DocID open = document.getDocID();
        DocID clone = new DocID(open.getOriginalUrl(), open.getDMSIndex(), open.getDMSDocID());
        clone.setFlags(open.getFlags());
        return session.open(clone, document.getFile(), open.getDocName()).getDocID();
    }

    public void fileClose(SessionID id, DocID doc) throws VueRemoteException {
        Session session = session(id);
        session.close(document(session, doc));
    }

    /** The documents folder as a tree under the root "/"; paths are what fileOpen takes. */
    public RemoteFileData sessionGetServerFiles(SessionID id, RemoteFileData request) throws VueRemoteException {
        session(id);
        RemoteFile root = new RemoteFile(File.separator, true, 0, m_server.getDocumentsFolder().lastModified());
        root.setChildren(list(m_server.getDocumentsFolder(), root.getPath()));
        RemoteFileData data = new RemoteFileData();
        data.setRemoteFiles(new RemoteFile[] { root });
        return data;
    }

    private RemoteFile[] list(File folder, String path) {
        String[] names = folder.list();
        Arrays.sort(names);
        Vector files = new Vector();
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            if (!names[i].startsWith(".")) {
                RemoteFile remote = new RemoteFile(new File(path, names[i]).getPath(), file.isDirectory(), file.length(), file.lastModified());
                if (file.isDirectory()) {
                    remote.setChildren(list(file, remote.getPath()));
                }
                files.addElement(remote);
            }
        }
        RemoteFile[] result = new RemoteFile[files.size()];
        files.copyInto(result);
        return result;
    }

    /** A remote input stream (RemoteInputStream) over the document's file. */
    public ObjectID sessionFileDownload(SessionID id, DocID doc) throws Exception {
        session(id);
        return m_server.getDispatcher().register(new FileInput(m_server.resolve(doc)));
    }

    /** What the server holds where an upload of that client file goes: its path, name, size and date (seconds). */
    public PAN_CtlFileInfo sessionGetFileCacheInfo(SessionID id, PAN_CtlFileInfo info) throws VueRemoteException {
        session(id);
        File file = m_server.uploadTarget(info.getFileName());
        PAN_CtlFileInfo cached = new PAN_CtlFileInfo();
        cached.type = info.type;
        cached.fileName = File.separator + file.getName();
        cached.docName = file.getName();
        if (file.isFile()) {
            cached.fileSize = file.length();
            cached.date = (int) (file.lastModified() / 1000);
        }
        return cached;
    }

    /** A remote output stream (RemoteOutputStream) writing the upload of that client file into the documents folder. */
    public ObjectID sessionGetServerOutputStream(SessionID id, PAN_CtlFileInfo info) throws Exception {
        session(id);
        return m_server.getDispatcher().register(new FileOutput(m_server.uploadTarget(info.getFileName())));
    }

    public byte[] sessionDownloadServerFile(SessionID id, String serverFile, Object[] entries) throws Exception {
        session(id);
        return Files.readAllBytes(m_server.resolve(new DocID(serverFile)).toPath());
    }

    /** This server has no native library to give. */
    public byte[] fileGetOpenGLLibrary(SessionID id, String library, String version, String universalVersion, String javaVersion)
        throws VueRemoteException {
        session(id);
        return null;
    }

    /** Registers the collaboration user, with a new id when it has none (-1). */
    public User clbRegisterUser(SessionID id, User user, Boolean register) throws VueRemoteException {
        session(id);
        User registered = user;
        if (user.getID().getID() == -1) {
            registered = new User(m_server.newUserID(), user.getName());
            registered.setInetAddress(user.getInetAddress());
        }
        registered.setLoggedOn(true);
        m_server.m_users.put(registered.getID(), registered);
        return registered;
    }

    /** Takes the user out of its collaboration session and forgets it. */
    public void clbUnregisterUser(SessionID id, UserID user) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.leave(id.getClbSessionID(), user);
        m_server.m_users.remove(user);
    }

    /** Starts a collaboration session with the user as host and controller; joiners give the password (null or "": none). */
    public CollaborationSessionInfo clbInitSession(SessionID id, UserID user, String name, String password, User[] invited,
        String message) throws VueRemoteException {
        session(id);
        CollaborationSessionInfo info = m_server.m_collaboration.create(registered(user), name, password);
        m_server.m_collaboration.invite(info.getID(), user, invited, message, m_server.m_users);
        return info;
    }

    /** Invites registered users (by id, or by name where the id is -1) to the caller's session (that of the SessionID). */
    public void clbInviteUsers(SessionID id, UserID user, User[] users, String message) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.invite(id.getClbSessionID(), user, users, message, m_server.m_users);
    }

    /** Joins the session (as observer when asked); null when there is no such session or the password is wrong. */
    public CollaborationSessionInfo clbJoinSession(SessionID id, UserID user, CollaborationSessionID clbSession, String password,
        Boolean observer) throws VueRemoteException {
        session(id);
        return m_server.m_collaboration.join(clbSession, registered(user), password, observer.booleanValue());
    }

    public void clbLeaveSession(SessionID id, UserID user) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.leave(id.getClbSessionID(), user);
    }

    /** The users and the state (checkpoint) of the caller's session; null when the user is not in it. */
    public CollaborationSessionInfo clbGetSessionInfo(SessionID id, UserID user) throws VueRemoteException {
        session(id);
        return m_server.m_collaboration.info(id.getClbSessionID(), user);
    }

    /** Makes the user "to" controller of the caller's session; "by" must be its host or controller. */
    public void clbGrantControl(SessionID id, UserID by, UserID to) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.grantControl(id.getClbSessionID(), by, to);
    }

    /** Makes the user "to" host of the caller's session; "by" must be its host. */
    public void clbAssignHost(SessionID id, UserID by, UserID to) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.assignHost(id.getClbSessionID(), by, to);
    }

    /** Passes the user's events to the others of the caller's session and keeps them as its state. */
    public void clbPostRemoteEvents(SessionID id, UserID user, RemoteEvent[] events) throws VueRemoteException {
        session(id);
        m_server.m_collaboration.post(id.getClbSessionID(), user, events);
    }

    /** The events waiting for the user (others' changes, session news, invitations), null when none. */
    public RemoteEvent[] clbGetRemoteEvents(SessionID id, UserID user) throws VueRemoteException {
        session(id);
        return m_server.m_collaboration.drain(user);
    }

    private User registered(UserID user) throws VueRemoteException {
        User registered = (User) m_server.m_users.get(user);
        if (registered == null) {
            throw new VueRemoteException("No collaboration user " + user);
        }
        return registered;
    }

    /**
     * The document's kind (1 image, 2 drawing (hint 1: it answers fileGetDrawingInfo; 0x200000: a 3D drawing) or 3D model: hint 0x100000), names, size, date
     * (seconds), its pages (an image's frames, else one), its page size (pixels, the drawing's or the model's extents), colour
     * depth and units (0 pixels, 3 unknown).
     */
    public PAN_CtlFileInfo fileGetInfo(SessionID id, DocID doc) throws Exception {
        Document document = document(session(id), doc);
        PAN_CtlFileInfo info = new PAN_CtlFileInfo();
        info.fileName = document.getDocID().getRemoteName();
        info.docName = document.getDocID().getDocName();
        info.fileSize = document.getFile().length();
        info.date = (int) (document.getFile().lastModified() / 1000);
        info.pagesNumber = document.getPages();
        info.description = document.getFormat().toUpperCase() + (document.isImage() ? " image" : " drawing");
        if (document.isImage()) {
            BufferedImage image = document.getImage();
            info.type = 1;
            info.colorDepth = image.getColorModel().getPixelSize();
            info.pageSize = new PAN_CtlRange(0, 0, image.getWidth(), image.getHeight());
            info.insertion.units = 0;
        }
        else if (document.is3D()) {
            double[] e = document.getModel3D().getBox();
            info.type = 2;
            info.hints = 0x100000;
            info.description = document.getFile().isDirectory() ? "STL folder" : "STL model";
            info.pageSize = new PAN_CtlRange(e[0], e[1], e[2], e[3], e[4], e[5]);
            info.insertion.units = 3;
        }
        else {
            double[] e = document.getExtents();
            info.type = 2;
            info.hints = document.getFormat().equals("brd") ? 0x80000 : document.getDrawing().is3D() ? 0x200001 : 1;
            info.pageSize = new PAN_CtlRange(e[0], e[1], e[2], e[3]);
            info.insertion.units = 3;
        }
        info.coordinates = new PAN_CtlRange(info.pageSize);
        return info;
    }

    /** The size of the page container (cmf.model.PageReader) of the page. */
    public Integer fileGet2DModelSize(SessionID id, DocID doc, Integer page) throws Exception {
        return new Integer(page2D(id, doc, page).length);
    }

    /** At most length bytes of the page container from start on. */
    public byte[] fileGet2DModelData(SessionID id, DocID doc, Integer page, Integer start, Integer length) throws Exception {
        byte[] data = page2D(id, doc, page);
        return Arrays.copyOfRange(data, start.intValue(), Math.min(data.length, start.intValue() + length.intValue()));
    }

    private byte[] page2D(SessionID id, DocID doc, Integer page) throws Exception {
        Document document = document(session(id), doc);
        if (page.intValue() < 0 || page.intValue() >= document.getPages()) {
            throw new VueRemoteException("No page " + page);
        }
        return document.getPage();
    }

    /** The image of an image document's page as PNG, with the contrast (mode 0) and invert (mode 2) set by fileSetImageEx. */
    public byte[] fileGet2DImage(SessionID id, DocID doc, Integer page) throws Exception {
        Document document = document(session(id), doc);
        if (page.intValue() < 0 || page.intValue() >= document.getPages()) {
            throw new VueRemoteException("No page " + page);
        }
        BufferedImage source = document.getImage(page.intValue());
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        long contrast = fileGetImageEx(id, doc, new Integer(0)).longValue();
        boolean invert = fileGetImageEx(id, doc, new Integer(2)).longValue() != 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = source.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    long v = 128 + ((argb >> shift & 0xFF) - 128) * (100 + contrast) / 100;
                    v = Math.max(0, Math.min(255, v));
                    argb = argb & ~(0xFF << shift) | (int) (invert ? 255 - v : v) << shift;
                }
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The image option of the mode (0 contrast, 1 anti-alias, 2 invert) last set, 0 when never set. */
    public Long fileGetImageEx(SessionID id, DocID doc, Integer mode) throws VueRemoteException {
        Long value = (Long) document(session(id), doc).m_imageModes.get(mode);
        return value == null ? new Long(0) : value;
    }

    public void fileSetImageEx(SessionID id, DocID doc, Integer mode, Long value) throws VueRemoteException {
        document(session(id), doc).m_imageModes.put(mode, value);
    }

    /** One viewport holding the LAYER table with the states set by the client. */
    public PAN_VIEWPORT[] fileGetViewportsState(SessionID id, DocID doc) throws Exception {
        PAN_VIEWPORT viewport = new PAN_VIEWPORT();
        viewport.setLayers(document(session(id), doc).getLayers());
        return new PAN_VIEWPORT[] {viewport};
    }

    public void fileSetViewportsState(SessionID id, DocID doc, PAN_VIEWPORT[] viewports) throws Exception {
        if (viewports != null && viewports.length > 0) {
            document(session(id), doc).setLayers(viewports[0].getLayers());
        }
    }

    /** Takes the layers' states, matched by name. */
    public void fileSetLayersState(SessionID id, DocID doc, PAN_LAYER[] layers) throws Exception {
        document(session(id), doc).setLayers(layers);
    }

    public PAN_XREF[] fileGetXRefsState(SessionID id, DocID doc) throws Exception {
        return document(session(id), doc).getXRefs();
    }

    public void fileSetXRefsState(SessionID id, DocID doc, PAN_XREF[] xrefs) throws Exception {
        document(session(id), doc).setXRefs(xrefs);
    }

    /** The blocks a user can show (names not starting with '*'), numbered from 1 in file order (BlockSelectDialog entry n). */
    public PAN_BLOCK[] fileGetBlocksNames(SessionID id, DocID doc) throws Exception {
        Vector blocks = document(session(id), doc).getDrawing().getNamedBlocks();
        PAN_BLOCK[] names = new PAN_BLOCK[blocks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new PAN_BLOCK(i + 1, ((Drawing.Entity) blocks.elementAt(i)).get(2));
        }
        return names;
    }

    /** The block the page shows, 0 for the drawing (as the client counts: blocks from 1). */
    public Integer fileGetBlock(SessionID id, DocID doc) throws VueRemoteException {
        return new Integer(Math.max(document(session(id), doc).getBlock(), 0));
    }

    /** Shows that block (-1 or 0 the drawing) as the page from now on. */
    public void fileSetBlock(SessionID id, DocID doc, Integer block) throws Exception {
        document(session(id), doc).setBlock(block.intValue());
    }

    /** The VIEW table: each view's name and the rectangle of its centre (10, 20), width (41) and height (40). */
    public PAN_VIEW[] fileGetViewsNames(SessionID id, DocID doc) throws Exception {
        Vector table = document(session(id), doc).getDrawing().m_views;
        PAN_VIEW[] views = new PAN_VIEW[table.size()];
        for (int i = 0; i < views.length; i++) {
            Drawing.Entity v = (Drawing.Entity) table.elementAt(i);
            double w = v.get(41, 0) / 2;
            double h = v.get(40, 0) / 2;
            views[i] = new PAN_VIEW(i, v.get(2), new PAN_CtlPoint(v.get(10, 0) - w, v.get(20, 0) - h), new PAN_CtlPoint(v.get(10, 0) + w,
                v.get(20, 0) + h));
        }
        return views;
    }

    /** The view last set, else the whole page (id -1, no name); a view with a matrix spans the whole page seen through it. */
    public PAN_VIEW fileGetView(SessionID id, DocID doc) throws Exception {
        Document document = document(session(id), doc);
        PAN_VIEW set = document.m_view;
        if (set != null && set.getViewMatrix() == null) {
            return set;
        }
        double[] e = document.getExtents();
        PAN_VIEW view = new PAN_VIEW(set == null ? -1 : set.getID(), set == null ? "" : set.getName(), new PAN_CtlPoint(e[0], e[1]),
            new PAN_CtlPoint(e[2], e[3]));
        view.setViewMatrix(set == null ? null : set.getViewMatrix());
        return view;
    }

    public void fileSetView(SessionID id, DocID doc, PAN_VIEW view, Integer viewport) throws VueRemoteException {
        document(session(id), doc).m_view = view;
    }

    /** The LTYPE table: name, description (3) and dash lengths (49). */
    public PAN_CtlLineStyle[] fileGetLineStyleTable(SessionID id, DocID doc) throws Exception {
        Vector table = document(session(id), doc).getDrawing().m_lineTypes;
        PAN_CtlLineStyle[] styles = new PAN_CtlLineStyle[table.size()];
        for (int i = 0; i < styles.length; i++) {
            Drawing.Entity t = (Drawing.Entity) table.elementAt(i);
            Vector dashes = new Vector();
            for (int j = 0; j < t.m_codes.size(); j++) {
                if (((Integer) t.m_codes.elementAt(j)).intValue() == 49) {
                    dashes.addElement(t.m_values.elementAt(j));
                }
            }
            double[] pattern = new double[dashes.size()];
            for (int j = 0; j < pattern.length; j++) {
                pattern[j] = Double.parseDouble((String) dashes.elementAt(j));
            }
            styles[i] = new PAN_CtlLineStyle(i, t.get(2), t.get(3), pattern);
        }
        return styles;
    }

    /** The links of the page (DrawingQueries.getLinks: entities with PE_URL extended data). */
    public PAN_LINK[] fileGetLinks(SessionID id, DocID doc) throws Exception {
        return DrawingQueries.getLinks(document(session(id), doc));
    }

    /** None of the documents this server opens is a spreadsheet: null. */
    public int[][] fileGetSpreadSheetDimensions(SessionID id, DocID doc) throws VueRemoteException {
        document(session(id), doc);
        return null;
    }

    /** Keeps the mode bits; onlyVisible is not used. */
    public void fileEnableModes(SessionID id, DocID doc, Integer modes, Boolean onlyVisible) throws VueRemoteException {
        document(session(id), doc).m_modes = modes.intValue();
    }

    public void fileAddEntityHighlight(SessionID id, DocID doc, PAN_CtlShowEntity[] entities) throws VueRemoteException {
        Vector highlights = document(session(id), doc).m_highlights;
        for (int i = 0; i < entities.length; i++) {
            highlights.removeElement(entities[i]);
            highlights.addElement(entities[i]);
        }
    }

    public void fileRemoveEntityHighlight(SessionID id, DocID doc, PAN_CtlShowEntity[] entities) throws VueRemoteException {
        Vector highlights = document(session(id), doc).m_highlights;
        for (int i = 0; i < entities.length; i++) {
            highlights.removeElement(entities[i]);
        }
    }

    public void fileClearEntityHighlight(SessionID id, DocID doc) throws VueRemoteException {
        document(session(id), doc).m_highlights.removeAllElements();
    }

    /** The entity definitions of a 3D model (Model3D.getDefinitions) or a board (Board.getDefinitions). */
    public byte[] fileGetEntityDefinitions(SessionID id, DocID doc) throws Exception {
        Document document = document(session(id), doc);
        return document.is3D() ? document.getModel3D().getDefinitions() : document.getBoard().getDefinitions();
    }

    /** The next part of each entity list asked for (Board.getList); a board has page 0 only. */
    public EntityListData[] fileGetEntityLists(SessionID id, DocID doc, EntityListData[] lists, Integer page, Integer options) throws Exception {
        Board board = document(session(id), doc).getBoard();
        if (page.intValue() != 0) {
            throw new VueRemoteException("No page " + page);
        }
        EntityListData[] parts = new EntityListData[lists.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = board.getList(lists[i]);
        }
        return parts;
    }

    /** The design info of a board (Board.getDesignInfo). */
    public byte[] fileGetDesignInfo(SessionID id, DocID doc) throws Exception {
        return document(session(id), doc).getBoard().getDesignInfo();
    }

    /** Shows or hides entity types of a board: values[i] of types[i] holds Boolean VISIBILITY. */
    public void fileSetEntityAttributes(SessionID id, DocID doc, String[] types, Hashtable[] values) throws Exception {
        document(session(id), doc).setTypeAttributes(types, values);
    }

    /**
     * The document's markup property: "GUI/Display" columns, the CSI_Allow flags and one record
     * "Markup" (CSI_DocName, CSI_DocDate, CSI_DocReadOnly) per markup file; no revisions are kept.
     */
    public Property fileGetMarkups(SessionID id, DocID doc, Boolean allRevisions) throws Exception {
        Vector children = new Vector();
        children.addElement(new Property("GUI", new Property[] {new Property("Display", new Property[] {
            new Property("CSI_DocName", "24"), new Property("CSI_DocDate", "16")})}));
        String[] flags = {"AllowDelete", "AllowImport", "AllowBrowse", "AllowNewLayers", "AllowModifyLayers"};
        for (int i = 0; i < flags.length; i++) {
            children.addElement(new Property("CSI_" + flags[i], "true"));
        }
        File[] files = document(session(id), doc).getMarkupFolder().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".mrk")) {
                    children.addElement(markupRecord(files[i]));
                }
            }
        }
        Property[] all = new Property[children.size()];
        children.copyInto(all);
        return new Property("Markups", all);
    }

    private static Property markupRecord(File file) throws IOException {
        String name = file.getName();
        return new Property("Markup", new Property[] {new Property("CSI_DocName", name.substring(0, name.length() - 4)),
            new Property("CSI_UserName", Files.getOwner(file.toPath()).getName()),
            new Property("CSI_DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()))),
            new Property("CSI_DocReadOnly", String.valueOf(!file.canWrite()))});
    }

    /** The bytes of the document's markup file of that name. */
    public byte[] fileOpenMarkup(SessionID id, DocID doc, String name) throws Exception {
        File file = document(session(id), doc).getMarkupFile(name);
        if (!file.isFile()) {
            throw new VueRemoteException("No markup " + name);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** Stores the markup file of that name (replacing one there); its record. */
    public Property fileSaveMarkup(SessionID id, DocID doc, String name, byte[] data) throws Exception {
        File file = document(session(id), doc).getMarkupFile(name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return markupRecord(file);
    }

    /** Deletes the markup file of that name; false when there was none. */
    public Boolean fileDeleteMarkup(SessionID id, DocID doc, String name) throws Exception {
        return Boolean.valueOf(document(session(id), doc).getMarkupFile(name).delete());
    }

    /** The model tree of a 3D document (Model3D.getTree); page 0 only. */
    public byte[] fileGet3DTree(SessionID id, DocID doc, Integer page, Integer options) throws Exception {
        return model3D(id, doc, page).getTree();
    }

    /** The geometry records the requests ask for (Model3D.getModelData); the mesh, topology and detail arguments are not used. */
    public byte[] fileGet3DModelData(SessionID id, DocID doc, Integer page, ModelDataRequest[] requests, Boolean mesh, Boolean topology,
        Byte detail) throws Exception {
        return model3D(id, doc, page).getModelData(requests);
    }

    private Model3D model3D(SessionID id, DocID doc, Integer page) throws Exception {
        page0(page);
        return document(session(id), doc).getModel3D();
    }

    private static void page0(Integer page) throws VueRemoteException {
        if (page.intValue() != 0) {
            throw new VueRemoteException("No page " + page);
        }
    }

    /** The attribute tables of the entities, in the order asked (Model3D.getAttributes). */
    public byte[] fileGet3DEntityAttributes(SessionID id, DocID doc, int[] ids) throws Exception {
        return document(session(id), doc).getModel3D().getAttributes(ids);
    }

    /** The pairs of entities of the two sets at most distance apart, with their nearest points (Model3D.getCollisions). */
    public Vec3DCollision[] fileGet3DCollisions(SessionID id, DocID doc, PAN_CtlEntityHeader[] first, PAN_CtlEntityHeader[] second,
        Double distance, Boolean includeSelf, Boolean firstOnly) throws Exception {
        return document(session(id), doc).getModel3D().getCollisions(first, second, distance.doubleValue(), includeSelf.booleanValue(),
            firstOnly.booleanValue());
    }

    /** Adds the other document's model to the tree for comparing (Model3D.compare); null when it is no 3D model. */
    public PAN_CtlCompareFile fileCompare3D(SessionID id, DocID doc, PAN_CtlCompareFile file) throws Exception {
        return document(session(id), doc).getModel3D().compare(file, m_server.resolve(file.getDocID()));
    }

    public void fileEndCompare3D(SessionID id, DocID doc) throws Exception {
        document(session(id), doc).getModel3D().endCompare();
    }

    /** Adds the other document's model under the model (Model3D.importModel); null when it is no 3D model. */
    public PAN_CtlImportFile fileImport3D(SessionID id, DocID doc, PAN_CtlImportFile file) throws Exception {
        return document(session(id), doc).getModel3D().importModel(file, m_server.resolve(file.getDocID()));
    }

    /** The document's property asked for (DocumentProperties.get), null when there is none. */
    public Property fileGetProperty(SessionID id, DocID doc, Property request) throws Exception {
        return DocumentProperties.get(m_server, document(session(id), doc), request);
    }

    /** The properties of those names, null for each there is none of. */
    public Property[] fileGetProperties(SessionID id, DocID doc, String[] names) throws Exception {
        Property[] properties = new Property[names.length];
        for (int i = 0; i < names.length; i++) {
            properties[i] = fileGetProperty(id, doc, new Property(names[i]));
        }
        return properties;
    }

    /** The data a property names (DocumentProperties.getObject: a symbol's metafile), or null. */
    public Object fileGetPropertyObject(SessionID id, DocID doc, Property request) throws Exception {
        document(session(id), doc);
        return DocumentProperties.getObject(m_server, request);
    }

    /** Makes or changes a symbol library (DocumentProperties.processLibrary). */
    public Object fileProcessSymbolLibrary(SessionID id, DocID doc, SymbolLibraryRequest request) throws Exception {
        document(session(id), doc);
        DocumentProperties.processLibrary(m_server, request);
        return null;
    }

    /** Where the resource is in the documents folder (DrawingQueries.resolve). */
    public PAN_RESOURCEINFO fileResolveResource(SessionID id, DocID doc, PAN_RESOURCEINFO info, String base) throws Exception {
        return DrawingQueries.resolve(m_server, document(session(id), doc), info, base);
    }

    /** The files the document refers to and whether each is found. */
    public PAN_RESOURCEINFO[] fileGetResourceInfoState(SessionID id, DocID doc) throws Exception {
        return DrawingQueries.getResources(m_server, document(session(id), doc));
    }

    /** Drops the page and model data kept for the document; they are read again when asked for. */
    public void fileReleaseData(SessionID id, DocID doc, PAN_CtlReleaseData data) throws Exception {
        document(session(id), doc).release();
    }

    /** Shows paper space (0) or model space (1; -1 the drawing's choice, model space) from now on. */
    public void fileSetTileMode(SessionID id, DocID doc, Integer mode) throws Exception {
        document(session(id), doc).setTileMode(mode.intValue());
    }

    public PAN_BOOKMARK[] fileGetBookmarks(SessionID id, DocID doc) throws Exception {
        return DrawingQueries.getBookmarks(document(session(id), doc));
    }

    public String[] fileGetStrings(SessionID id, DocID doc, Integer page) throws Exception {
        page0(page);
        return DrawingQueries.getStrings(document(session(id), doc));
    }

    public String fileGetDrawingInfo(SessionID id, DocID doc, String mode, PAN_CtlRange range) throws Exception {
        return DrawingQueries.getDrawingInfo(document(session(id), doc), mode, range);
    }

    public PAN_CtlSearchInfo fileSearch(SessionID id, DocID doc, PAN_CtlSearchInfo info, Integer page) throws Exception {
        page0(page);
        return DrawingQueries.search(document(session(id), doc), info);
    }

    public PAN_Format[] fileGetConvertFormats(SessionID id, DocID doc) throws Exception {
        return Converter.getFormats(document(session(id), doc));
    }

    /** Writes the conversion to the file the options name (Converter.convert). */
    public void fileConvert(SessionID id, DocID doc, ConvertOptions options) throws Exception {
        Converter.convert(document(session(id), doc), options);
    }

    /** The contents of the document: a ZIP file's member files, else 1. */
    public Integer fileGetMultiContentSize(SessionID id, DocID doc) throws Exception {
        Document document = document(session(id), doc);
        return new Integer(document.m_archive != null ? Archive.size(document.m_archive) : 1);
    }

    /** The content shown, from 1. */
    public Integer fileGetMultiContentIndex(SessionID id, DocID doc) throws Exception {
        return new Integer(document(session(id), doc).m_content);
    }

    /** Shows that content (from 1) of the document, with a view state of its own, from now on. */
    public void fileSetMultiContentIndex(SessionID id, DocID doc, Integer index) throws Exception {
        Session session = session(id);
        Document document = document(session, doc);
        if (index.intValue() < 1 || index.intValue() > fileGetMultiContentSize(id, doc).intValue()) {
            throw new VueRemoteException("No content " + index);
        }
        if (document.m_archive != null) {
            session.replace(document, new Document(document.getDocID(), document.m_archive, index.intValue()));
        }
    }

    /** The open session of that id; fails when there is none. */
    protected Session session(SessionID id) throws VueRemoteException {
        Session session = m_server.getSession(id);
        if (session == null) {
            throw new VueRemoteException("No open session " + id);
        }
        return session;
    }

    /** The session's open document the DocID names; fails when it is not open. */
    protected Document document(Session session, DocID doc) throws VueRemoteException {
        Document document = session.getDocument(doc);
        if (document == null) {
            throw new VueRemoteException("Document not open: " + doc);
        }
        return document;
    }

    private File profileFile(Session session) {
        return new File(m_server.m_profiles, session.getUser().replaceAll("[^A-Za-z0-9._-]", "_") + ".ini");
    }

    /** The user's ini file: [section] lines and key=value lines. */
    private Profile readProfile(Session session) throws IOException {
        Profile profile = new Profile();
        File file = profileFile(session);
        if (!file.isFile()) {
            return profile;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        String section = "";
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1);
            }
            else if (eq > 0 && !line.startsWith(";")) {
                profile.add(new WIN_INIENTRY(section, line.substring(0, eq), line.substring(eq + 1)));
            }
        }
        in.close();
        return profile;
    }

    /** Merges the entries into the user's ini file; section RunTime is this server's own and is not kept. */
    private void writeProfile(Session session, WIN_INIENTRY[] entries) throws IOException {
        if (entries == null || entries.length == 0) {
            return;
        }
        synchronized (m_server) {
            Profile profile = readProfile(session);
            profile.add(entries);
            profile.setModified(true);
            WIN_INIENTRY[] all = profile.getModifiedSections();
            File file = profileFile(session);
            file.getParentFile().mkdirs();
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            String section = null;
            for (int i = 0; i < all.length; i++) {
                if (all[i].getSection().equalsIgnoreCase("RunTime")) {
                    continue;
                }
                if (!all[i].getSection().equalsIgnoreCase(section)) {
                    section = all[i].getSection();
                    out.println("[" + section + "]");
                }
                out.println(all[i].getKey() + "=" + all[i].getValue());
            }
            out.close();
        }
    }
}
