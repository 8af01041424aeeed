// Stand-in for a client session the document server keeps: its user, authorizations and open documents.
package com.melsanor.stub;

import com.melsanor.core.Authorization;
import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/** One open session of a user. */
public class Session {
    private final SessionID m_id;
    private final String m_user;
    /** The authorization the client set for the session. */
    Authorization m_authorization;
    /** DMS index -> authorization the client set for documents of that DMS. */
    final Hashtable m_dmsAuthorizations = new Hashtable();
    /** The client's HOST/OS/JAVA entries (sessionRevise). */
    WIN_INIENTRY[] m_system;
    private final Vector m_documents = new Vector();

    Session(SessionID id, String user) {
        m_id = id;
        m_user = user;
    }

    public SessionID getID() {
        return m_id;
    }

    public String getUser() {
        return m_user;
    }

    /** The open documents, in opening order. */
    public synchronized Document[] getDocuments() {
        Document[] documents = new Document[m_documents.size()];
        m_documents.copyInto(documents);
        return documents;
    }

    /** The open document the DocID (as answered by fileOpen or fileClone) names, or null. */
    public synchronized Document getDocument(DocID doc) {
        for (int i = 0; doc != null && i < m_documents.size(); i++) {
            DocID open = ((Document) m_documents.elementAt(i)).getDocID();
            if (open.getDocName().equals(doc.getDocName()) && DocID.toDocIDString(open).equals(DocID.toDocIDString(doc))) {
                return (Document) m_documents.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the document under the given name, made unique among the session's documents: "a.png", "a.png (2)";
     * fails with the reason FILE_FORMAT_NOT_SUPPORTED for a format this server does not open.
     */
    synchronized Document open(DocID doc, File file, String name) throws Exception {
        Document document = new Document(doc, file);
        if (!document.isKnown()) {
            throw new VueRemoteException("FILE_FORMAT_NOT_SUPPORTED");
        }
        String unique = name;
        for (int n = 2; hasName(unique); n++) {
            unique = name + " (" + n + ")";
        }
        doc.setDocName(unique);
        m_documents.addElement(document);
        return document;
    }

    private boolean hasName(String name) {
        for (int i = 0; i < m_documents.size(); i++) {
            if (name.equals(((Document) m_documents.elementAt(i)).getDocID().getDocName())) {
                return true;
            }
        }
        return false;
    }

    /** Puts the document in the place of the open one (another content of it). */
    synchronized void replace(Document open, Document document) {
        m_documents.setElementAt(document, m_documents.indexOf(open));
    }

    synchronized void close(Document document) {
        m_documents.removeElement(document);
    }
}
