// Stand-in for the document server's controller: the object HostLocator creates with "init"; its public methods are the remote methods.
package com.melsanor.stub;

import com.melsanor.core.Authorization;
import com.melsanor.core.DocID;
import com.melsanor.core.ObjectID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.SessionID;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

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
            m_server.m_users.remove(user);
        }
        m_server.removeSession(session);
    }

    /** All entries of the user's profile (entries null), or the values of the given entries, null where it has none. */
    public WIN_INIENTRY[] sessionReadProfile(SessionID id, WIN_INIENTRY[] entries) throws Exception {
        Profile profile = readProfile(session(id));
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
     * DocID's own name, else the file name (made unique in the session).
     */
    public DocID fileOpen(SessionID id, DocID doc, Authorization authorization, String title, WIN_INIENTRY[] modified) throws Exception {
        Session session = session(id);
        writeProfile(session, modified);
        File file = m_server.resolve(doc);
        String name = title != null && title.length() > 0 ? title : doc.getDocName() != null ? doc.getDocName() : file.getName();
        return session.open(doc, file, name).getDocID();
    }

    /** Polled while async calls run; their results go out with the reply. */
    public void getPartialResults(SessionID id, Object first, Object second) throws VueRemoteException {
        session(id);
    }

    /** Opens the document's file once more, as a new document. */
    public DocID fileClone(SessionID id, DocID doc) throws VueRemoteException {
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

    public void clbUnregisterUser(SessionID id, UserID user) throws VueRemoteException {
        session(id);
        m_server.m_users.remove(user);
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
